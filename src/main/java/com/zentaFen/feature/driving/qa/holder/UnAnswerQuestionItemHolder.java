/*
 * Shows one unanswered question: its content, a relative time derived from update_time, and a "my
 * answer" button that opens the question's url; unlike the topic row, only that button is
 * clickable.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.UnAnswerQuestionDetails;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_unanswer_question)
public class UnAnswerQuestionItemHolder extends TalentHolder<UnAnswerQuestionDetails.Question> {

    public TextView contentText,timeText,myAnswerText;

    public UnAnswerQuestionItemHolder(View itemView) {
        super(itemView);
    }

    private void openUrl(View view)
    {
        AppUrlUtils.openUrlAsPush(itemView.getContext(), data.url, false);
    }

    @Override
    public void initViews() {
        super.initViews();
        contentText= (TextView) findView(R.id.tv_unanswer_question);
        timeText= (TextView) findView(R.id.tv_unanswer_question_time);
        myAnswerText= (TextView) findView(R.id.tv_my_answer);
    }

    @Override
    public void bindData() {
        contentText.setText(String.valueOf(data.content));
        // update_time is first converted to a timestamp by the common DateUtils, then formatted
        // for display by the app's own DateUtils.
        timeText.setText(com.zentaFen.util.DateUtils.formatSocialTimestamp(DateUtils.toTimestamp(data.update_time)));
        myAnswerText.setOnClickListener(view -> openUrl(view));
    }


}
