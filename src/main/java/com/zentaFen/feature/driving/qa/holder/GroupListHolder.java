/*
 * Shows a group's countries as a nested list of GroupCountryImageHolder tiles.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.GroupList;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_list)
public class GroupListHolder extends TalentHolder<GroupList> {
    public RecyclerView recyclerView;

    public GroupListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        recyclerView = findView(R.id.rv_list);
    }

    @Override
    public void bindData() {
        // A new adapter is made and attached on every bind, replacing the one from the last bind,
        // before the group list is set on it.
        TalentAdapter adapter = new TalentAdapter();
        adapter.register(GroupCountryImageHolder.class);
        recyclerView.setAdapter(adapter);
        adapter.setData(data.groupList);
    }
}
