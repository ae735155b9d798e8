/*
 * Binds a full-width row holding a horizontal list of recommendation items. injectViews builds the
 * inner RecyclerView with a horizontal LinearLayoutManager and one adapter registered for two item
 * holder types. render hands that adapter twoList when it has entries and list otherwise.
 */
package com.zentaFen.feature.circle.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.DiscoveryRecommendListBean;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_discovery_recommend)
public class DiscoveryRecommendHolder extends TalentSupportHolder<DiscoveryRecommendListBean> {

    public Context context;

    public RecyclerView recyclerView;

    public DiscoveryRecommendHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        context = itemView.getContext();

        recyclerView = (RecyclerView) findView(R.id.rvRecommend);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(DiscoveryRecommendItemHolder.class);
        adapter.register(DiscoveryRecommendTwoItemHolder.class);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void render() {
        // span the full width when placed in a staggered grid
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager
                    .LayoutParams) itemView
                    .getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        // The adapter set in injectViews is reused on every render and only its list is replaced,
        // so the inner RecyclerView keeps its layout manager across rebinds.
        TalentSupportAdapter adapter = (TalentSupportAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // A non-empty twoList wins; a null or empty one falls back to list. For example, a
            // twoList of 0 items with a list of 4 shows the 4.
            if (data.twoList != null && !data.twoList.isEmpty()) {
                adapter.setList(data.twoList);
            } else {
                adapter.setList(data.list);
            }
        }
    }
}
