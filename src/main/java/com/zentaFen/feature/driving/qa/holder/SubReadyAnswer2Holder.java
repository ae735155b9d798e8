/*
 * Shows a WaitAnswerList as a nested list whose rows are drawn by ReadyAnswer2ItemHolder.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.WaitAnswerList;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_ready_answer2)
public class SubReadyAnswer2Holder extends TalentHolder<WaitAnswerList> {

    public RecyclerView listView;

    public SubReadyAnswer2Holder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = findView(R.id.rv_list);
    }

    @Override
    public void bindData() {
        // A new adapter is built on each bind. The row holder is registered before the adapter is
        // attached and the data is set last, so rows from an earlier binding are not kept.
        TalentAdapter adapter = new TalentAdapter();
        adapter.registerHolder(ReadyAnswer2ItemHolder.class);
        listView.setAdapter(adapter);
        adapter.setData(data.waitAnswerList);
    }
}
