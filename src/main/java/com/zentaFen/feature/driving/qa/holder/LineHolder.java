/*
 * Shows a fixed row from the item_line layout; the Line data is never read, so bindData does
 * nothing and the view stays as inflated.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.Line;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_line)
public class LineHolder extends TalentHolder<Line> {

    public LineHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void bindData() {

    }

}
