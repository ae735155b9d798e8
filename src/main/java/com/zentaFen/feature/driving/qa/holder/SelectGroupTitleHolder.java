/*
 * Shows a plain String as a section title in the group-selection list by setting it on the title
 * view.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_select_group)
public class SelectGroupTitleHolder extends TalentHolder<String> {

    public TextView titleView;

    public SelectGroupTitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        // The base initViews runs first, then the title view is looked up once for all later
        // binds.
        super.initViews();
        titleView = findView(R.id.titleTv);
    }

    @Override
    public void bindData() {
        titleView.setText(data);
    }
}
