/*
 * Shows one feedback entry as clickable text: its title is displayed and a tap opens the entry's
 * content field as a URL.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoFeedbackItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_feedback_new)
public class CSFeedbackHolder extends TalentSupportHolder<CSInfoFeedbackItem> {

    public TextView feedbackTv;

    public CSFeedbackHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void injectViews() {
        feedbackTv = findView(R.id.feedbackTv);
        // Only the text view is clickable, not the whole row, and the plain view context is passed
        // to openUrlIfValid. The listener reads data at tap time, so it follows whichever entry is
        // bound.
        feedbackTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                AppUrlUtils.openUrlIfValid(view.getContext(), data.content, false);
            }
        });
    }

    @Override
    public void render() {
        feedbackTv.setText(data.title);
    }
}
