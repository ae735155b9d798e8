/*
 * Lays assistant tips out with a FlowLayoutManager inside a nested list and sizes that list to the
 * height the layout manager reports. render pushes the tips to the adapter and registers
 * updateHeight as the height listener, so each reported height becomes the list's layout height.
 */
package com.zentaFen.feature.home.index.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.home.bean.AssistantContentList;
import com.zentaFen.view.layoutManage.FlowLayoutManager;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.assistant_content_item)
public class AssistantContentListHolder extends TalentSupportHolder<AssistantContentList> {

    public RecyclerView contentList;

    public AssistantContentListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        contentList = findView(R.id.rvContent);
        contentList.setItemAnimator(null);
        contentList.setNestedScrollingEnabled(false);
        contentList.setLayoutManager(new FlowLayoutManager());

        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(AssistantContentListItemHolder.class);
        contentList.setAdapter(adapter);
    }

    @Override
    public void render() {
        // Null tips leave the adapter's previous items in place.
        if (data.tips != null && contentList.getAdapter() != null) {
            ((TalentSupportAdapter) contentList.getAdapter()).setData(data.tips);
        }

        FlowLayoutManager flowLayoutManager = ((FlowLayoutManager) contentList.getLayoutManager());
        if (flowLayoutManager != null) {
            // Registered on every render, after the tips are handed to the adapter.
            flowLayoutManager.setOnHeightChangedListener(height -> updateHeight(height));
        }
    }

    public final void updateHeight(int height) {
        ViewGroup.LayoutParams layoutParams = contentList.getLayoutParams();
        // Zero or negative heights are ignored; setLayoutParams is still called, which asks for a
        // new layout with the old height.
        if (height > 0) {
            layoutParams.height = height;
        }
        contentList.setLayoutParams(layoutParams);
    }
}
