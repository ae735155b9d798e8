/*
 * Shows a POI recommendation card: a horizontal strip of recommendation tabs above a vertical list
 * of goods, both taken from the same MineLoginDataPOI. initView builds a separate layout manager
 * and adapter for each list, and onBindData replaces the contents of both lists on every bind. A
 * tap on the city text opens a MinePOIDialog.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.dialog.MinePOIDialog;
import com.zentaFen.feature.mine.model.MineLoginDataPOI;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_common_poi)
public class MineLoginPOIHolderNew extends TalentSupportHolder<MineLoginDataPOI> implements View.OnClickListener {
    private ImageView locationIcon;
    private TextView byText;
    private TextView recommendText;
    private TextView cityText;
    private RecyclerView titleList;
    private RecyclerView detailList;

    public MineLoginPOIHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        locationIcon = findView(R.id.iv_poi_location);
        byText = findView(R.id.tv_by);
        recommendText = findView(R.id.tv_recommend);
        cityText = findView(R.id.tv_city);
        cityText.setOnClickListener(this);
        titleList = findView(R.id.rv_poi_title);
        detailList = findView(R.id.rv_poi_details);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        // The tab strip scrolls sideways, and each tab is drawn by MineLoginPOITitleHolderNew.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleList.setLayoutManager(linearLayoutManager);
        TalentSupportAdapter titleAdapter = new TalentSupportAdapter();
        titleAdapter.registerHolder(MineLoginPOITitleHolderNew.class);
        titleList.setAdapter(titleAdapter);

        // A LayoutManager can be attached to only one RecyclerView, so the detail list needs its
        // own vertical manager.
        LinearLayoutManager detailLayoutManager = new LinearLayoutManager(itemView.getContext());
        detailList.setLayoutManager(detailLayoutManager);
        TalentSupportAdapter detailAdapter = new TalentSupportAdapter();
        detailAdapter.registerHolder(MineLoginPOIItemHolderNew.class);
        detailList.setAdapter(detailAdapter);
    }

    @Override
    public void onBindData() {
        if (data == null) return;

            // Both adapters are refilled on every bind, so the strip always matches
            // recommendationTabs and the detail list always shows goodList. articleList is never
            // used here.
            TalentSupportAdapter adapter = (TalentSupportAdapter) titleList.getAdapter();
            adapter.setData(data.recommendationTabs);
            TalentSupportAdapter adapter2 = (TalentSupportAdapter) detailList.getAdapter();
            adapter2.setData(data.goodList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_city) {
            // A new dialog is created on each tap of the city text, using the tapped view's
            // context.
            new MinePOIDialog(v.getContext()).show();
        }
    }

}
