package com.zentaFen.feature.homenative.search.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.SearchHotBean;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * The hot keywords section: a title over a two-column grid of keywords.
 */
@HolderRes(R.layout.item_search_hot)
public class SearchHotHolder extends TalentSupportHolder<SearchHotBean> {

    public TextView titleView;
    public RecyclerView recyclerView;
    public TalentSupportAdapter adapter;

    public SearchHotHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.tvTitle);
        recyclerView = findView(R.id.rvHot);
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        adapter = new TalentSupportAdapter();
        adapter.registerHolder(SearchHotItemHolder.class);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void render() {
        titleView.setText(data.title);
        adapter.setData(data.list);
    }
}
