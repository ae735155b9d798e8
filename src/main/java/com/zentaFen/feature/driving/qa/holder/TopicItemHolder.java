/*
 * Binds one hot question to a row: the content, answer content, view count, answer count and
 * category name texts, with a click on the whole row opening the question's url.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.Questions;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_topic_item)
public class TopicItemHolder extends TalentHolder<Questions.Question> {

    public TextView contentText,answerContentText,viewNumText,answerNumText,navigationText;
    public TopicItemHolder(View view) {
        super(view);
    }

    private void openUrl(View view)
    {
        // Reads data when clicked, so a recycled row opens the url of the item bound most
        // recently.
        AppUrlUtils.openUrlAsPush(itemView.getContext(), data.url, false);
    }

    @Override
    public void initViews() {
        contentText= (TextView) findView(R.id.tv_content);
        answerContentText= (TextView) findView(R.id.tv_contanswer_contentent);
        viewNumText= (TextView) findView(R.id.tv_view_num);
        answerNumText= (TextView) findView(R.id.tv_answer_num);
        navigationText= (TextView) findView(R.id.tv_navigation);
    }

    @Override
    public void bindData() {
        itemView.setOnClickListener((view -> openUrl(view)));
        // String.valueOf turns numbers into text and a null object field into the text "null".
        contentText.setText(String.valueOf(data.content));
        answerContentText.setText(String.valueOf(data.answer_content));
        viewNumText.setText(String.valueOf(data.view_num));
        answerNumText.setText(String.valueOf(data.answer_num));
        // data.category must be non-null because its name is read directly.
        navigationText.setText(String.valueOf(data.category.name));
    }


}
