/*
 * Shows a fixed title above the follow recommendations. render does not read the bound bean and
 * always sets the same string resource.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.FollowHeaderBean;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(value = R.layout.item_follow_header)
public class FollowHeaderHolder extends TalentSupportHolder<FollowHeaderBean> {
    public FollowHeaderHolder(View itemView) {
        super(itemView);
    }

    public TextView titleView;

    @Override
    public void injectViews() {
        titleView = findView(R.id.tv_follow_header_title);
    }

    @Override
    public void render() {
        titleView.setText(R.string.follow_recommend_title_tips);
    }
}
