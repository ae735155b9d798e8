/*
 * Shows the title of a list section; String.valueOf renders a null title as the text "null".
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.GroupTitle;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_title)
public class GroupTitleHolder extends TalentHolder<GroupTitle> {
    public TextView titleView;

    public GroupTitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        titleView = findView(R.id.tv_group_title);
    }

    @Override
    public void bindData() {
        titleView.setText(String.valueOf(data.title));
    }
}
