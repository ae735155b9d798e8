/*
 * Shows a Questions entry as a nested list with one TopicItemHolder row per element of its
 * questions list.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.Questions;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_topic)
public class SubTopicHolder extends TalentHolder<Questions> {

    public RecyclerView listView;

    public SubTopicHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = findView(R.id.rv_list);
    }

    @Override
    public void bindData() {
        // Each bind builds a fresh adapter and gives it data.questions, so no rows carry over from
        // the item previously bound to this holder.
        TalentAdapter adapter = new TalentAdapter();
        adapter.registerHolder(TopicItemHolder.class);
        listView.setAdapter(adapter);
        adapter.setData(data.questions);
    }
}
