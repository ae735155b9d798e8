/*
 * Renders an unanswered-question group: bindData fills a nested RecyclerView with the group's
 * questions, each shown by UnAnswerQuestionItemHolder, and wires the "more" area to open the
 * group's url.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.UnAnswerQuestionDetails;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_unanswer_question_details)
public class UnAnswerQuestionDetailsHolder extends TalentHolder<UnAnswerQuestionDetails> {

    public LinearLayout moreLayout;
    public RecyclerView listView;



    public UnAnswerQuestionDetailsHolder(View itemView) {
        super(itemView);
    }

    private void openUrl(View view)
    {
        AppUrlUtils.openUrlAsPush(itemView.getContext(), data.url, false);
    }

    @Override
    public void initViews() {
        super.initViews();
        listView= (RecyclerView) findView(R.id.rv_list);
        listView.setFocusableInTouchMode(false);
        moreLayout= (LinearLayout) findView(R.id.ll_more);
    }

    @Override
    public void bindData() {
        // A fresh adapter on every bind replaces whatever the recycled row held before, so the
        // nested list always shows only data.list.
        TalentAdapter adapter=new TalentAdapter();
        adapter.register(UnAnswerQuestionItemHolder.class);

        listView.setAdapter(adapter);
        adapter.setData(data.list);

        // The click reads data at click time, so it follows the latest bound group.
        moreLayout.setOnClickListener(view -> openUrl(view));
    }



}
