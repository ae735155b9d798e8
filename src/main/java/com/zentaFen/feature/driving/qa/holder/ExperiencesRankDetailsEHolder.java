/*
 * Shows a ranking as a nested list of ExperienceRankHolder rows, where a tap on any row opens the
 * ranking's single url.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.ExperiencesRankDetails;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;

@HolderRes(R.layout.item_group_experience_rank_details)
public class ExperiencesRankDetailsEHolder extends TalentHolder<ExperiencesRankDetails> {
    public RecyclerView recyclerView;

    public ExperiencesRankDetailsEHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        recyclerView = findView(R.id.rv_list);
    }

    @Override
    public void bindData() {
        // A fresh adapter is built on every bind, so the nested list always starts from the rank
        // list bound now.
        TalentAdapter adapter = new TalentAdapter();
        adapter.register(ExperienceRankHolder.class);
        recyclerView.setAdapter(adapter);
        adapter.setData(this.data.list);
        adapter.setOnItemClickListener((v, info) -> onItemClick(v, info));
    }

    /**
     * Ignores which row was tapped; every row leads to the same url.
     */
    public final void onItemClick(View v, TalentHolderInfo info) {
        AppUrlUtils.openUrlAsPush(itemView.getContext(), this.data.url, false);
    }
}
