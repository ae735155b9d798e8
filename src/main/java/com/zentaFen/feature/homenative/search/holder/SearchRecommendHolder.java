/*
 * Renders a titled recommendation section whose entries sit in a nested two-column vertical grid.
 * injectViews builds the grid and one adapter per holder, with SearchRecommendItemHolder as its
 * only registered row type. render then only swaps the title and hands the section's list to that
 * same adapter, so rebinding reuses the grid instead of recreating it.
 */
package com.zentaFen.feature.homenative.search.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.SearchBusinessBean;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.activity_search_recommend)
public class SearchRecommendHolder extends TalentSupportHolder<SearchBusinessBean> {

    public TextView titleView;
    public Context context;
    public RecyclerView recyclerView;

    public TalentSupportAdapter adapter;

    public SearchRecommendHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        this.context = itemView.getContext();
        titleView = (TextView) findView(R.id.tvTitle);
        recyclerView = (RecyclerView) findView(R.id.rvRecommend);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TalentSupportAdapter();
        adapter.registerHolder(SearchRecommendItemHolder.class);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void render() {
        titleView.setText(data.title);
        // The adapter is created in injectViews, so this check only matters if render runs before
        // the views are injected.
        if (adapter != null) {
            adapter.setData(data.list);
        }
    }
}
