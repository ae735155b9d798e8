/*
 * Renders one recommended question: its text, an optional answer excerpt, view and answer counts,
 * and its group name. Tapping the row opens the question's url.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendAnswer;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_recommend_item)
public class RecommendAnswerItemHolder extends TalentHolder<RecommendAnswer.Question> {

    public TextView groupNameView;
    public TextView viewNumView;
    public TextView answerNumView;
    public TextView contentView;
    public TextView answerContentView;

    public RecommendAnswerItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        contentView = findView(R.id.tv_content);
        answerContentView = findView(R.id.tv_contanswer_contentent);
        viewNumView = findView(R.id.tv_view_num);
        answerNumView = findView(R.id.tv_answer_num);
        groupNameView = findView(R.id.tv_group_name);
    }

    @Override
    public void bindData() {
        // The listener is set again on each bind. It reads data at click time, so it follows
        // whichever item is currently bound to this holder.
        itemView.setOnClickListener((v)->{
            this.onItemClick(v);
        });
        contentView.setText(String.valueOf(data.content));
        // GONE drops the excerpt's space when it is empty. The group name below is made INVISIBLE
        // instead and keeps its space.
        answerContentView.setVisibility(TextUtils.isEmpty(data.answer_content) ? View.GONE : View.VISIBLE);
        answerContentView.setText(String.valueOf(data.answer_content));
        // Counts are shown as their String.valueOf text, without formatting.
        viewNumView.setText(String.valueOf(data.view_num));
        answerNumView.setText(String.valueOf(data.answer_num));
        groupNameView.setVisibility(TextUtils.isEmpty(data.group_name) ? View.INVISIBLE : View.VISIBLE);
        groupNameView.setText(String.valueOf(data.group_name));
    }




    /**
     * Opens the url of the currently bound question.
     */
    private void onItemClick(View v){
        AppUrlUtils.openUrlAsPush(itemView.getContext(),data.url,false);
    }

}
