/*
 * Shows one vertical list of POI entries, each drawn by MineLoginPOIItemHolderNew, for a
 * MineLoginDataPOI. initView sets up the list and its adapter once, and onBindData chooses which
 * of the data's two lists to show.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataPOI;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_common_poi_details)
public class MineLoginPOIDetailsHolderNew extends TalentSupportHolder<MineLoginDataPOI> {
    private RecyclerView detailList;

    public MineLoginPOIDetailsHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        detailList = findView(R.id.rv_poi_details);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        detailList.setLayoutManager(linearLayoutManager);
        TalentSupportAdapter detailAdapter = new TalentSupportAdapter();
        detailAdapter.registerHolder(MineLoginPOIItemHolderNew.class);
        detailList.setAdapter(detailAdapter);
    }

    @Override
    public void onBindData() {
        if (data == null) return;

        // goodList takes priority, and articleList is used only when goodList is empty. goodList
        // must be non-null, and so must articleList whenever goodList is empty. When both lists
        // are empty, setData is not called, so the adapter keeps its previous rows.
        if (!data.goodList.isEmpty()) {
                TalentSupportAdapter adapter = (TalentSupportAdapter) detailList.getAdapter();
                adapter.setData(data.goodList);
        } else if (!data.articleList.isEmpty()) {
                TalentSupportAdapter adapter = (TalentSupportAdapter) detailList.getAdapter();
                adapter.setData(data.articleList);
        }
    }

}
