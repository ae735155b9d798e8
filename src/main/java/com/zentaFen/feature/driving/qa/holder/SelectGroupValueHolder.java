/*
 * Shows one GroupCountry entry of the group-selection list as a single line of text.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.GroupList;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_select_group_value)
public class SelectGroupValueHolder extends TalentHolder<GroupList.GroupCountry> {

    public TextView valueView;

    public SelectGroupValueHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The value view is looked up once after the base set-up, and each bind reuses it.
        valueView = findView(R.id.tv_value);
    }

    @Override
    public void bindData() {
        // Only the entry's name field is shown.
        valueView.setText(data.name);
    }
}
