/*
 * Grid row of assistant functions: injectViews builds an inner RecyclerView with one adapter for
 * AssistantBottomItemHolder cells, and each render swaps in a GridLayoutManager sized to the data
 * before handing the list to that adapter.
 */
package com.zentaFen.feature.home.index.holder;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.home.bean.AssistantBottomFunction;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 助手首页 Holder 格子部分
 */
@HolderRes(R.layout.assistant_bottom_item)
public class AssistantBottomHolder extends TalentSupportHolder<AssistantBottomFunction> {

    public RecyclerView recyclerView;

    public AssistantBottomHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        recyclerView = findView(R.id.rvBottom);
        // No item animator and no nested scrolling, so updates do not animate and the outer list
        // handles scrolling.
        recyclerView.setItemAnimator(null);
        recyclerView.setNestedScrollingEnabled(false);
        int count = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), count, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(AssistantBottomItemHolder.class);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void render() {
        // Columns equal the item count clamped to 1..4: two items give two columns, seven give
        // four, and an empty list still gives one, since a grid needs at least one span.
        int count = Math.min(data.list.size(), 4);
        count = Math.max(count, 1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), count, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        ((TalentSupportAdapter) recyclerView.getAdapter()).setData(data.list);
    }
}
