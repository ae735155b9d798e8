/*
 * Renders one list row that holds a nested two-column staggered grid of goods. injectViews builds
 * the inner RecyclerView and its adapter, and render later feeds data.list into that same adapter.
 * The adapter registers two holder kinds, so ordinary and special items can sit in one grid.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataGood;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 热销产品item
 */
@HolderRes(R.layout.fragment_mine_login_item_common_poi_good)
public class MineLoginPOIItemHolderNewA extends TalentSupportHolder<MineLoginDataGood> {

    public RecyclerView goodsRecyclerView;


    public MineLoginPOIItemHolderNewA(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        goodsRecyclerView = findView(R.id.rv_poi_good);
        // Two spans laid out vertically give the two-column waterfall grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        goodsRecyclerView.setLayoutManager(layoutManager);
        // The inner grid takes no part in nested scrolling with the outer list.
        goodsRecyclerView.setNestedScrollingEnabled(false);

        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(MineLoginPOIItemHolderNew.class);
        adapter.register(MineLoginPOIItemSpecialHolderNew.class);
        goodsRecyclerView.setAdapter(adapter);

    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }

        // setItems replaces the inner grid's items each time the row is rendered with new data.
        if (goodsRecyclerView.getAdapter() != null) {
            ((TalentSupportAdapter) goodsRecyclerView.getAdapter()).setItems(data.list);
        }

    }

}
