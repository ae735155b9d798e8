/*
 * Shows a fixed header row from the item_group_more_title layout; the MoreAnswerTitle data is
 * never read, and initView only runs the parent's setup.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.MoreAnswerTitle;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_more_title)
public class MoreAnswerHolder extends TalentHolder<MoreAnswerTitle> {
    public MoreAnswerHolder(View itemView) {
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
