/*
 * Shows the group-chat section header: a title with an optional chat count and a description text.
 * Tapping the description opens the bean's url when it is non-empty.
 */
package com.zentaFen.feature.circle.holder;

import android.text.TextUtils;
import android.view.View;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.GroupChatHeaderBean;
import com.zentaFen.feature.language.widget.TextView;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.Locale;

/**
 * 关注页-群聊更多
 */
@HolderRes(value = R.layout.item_group_chat_header)
public class GroupChatHeaderHolder extends TalentSupportHolder<GroupChatHeaderBean> {
    public GroupChatHeaderHolder(View itemView) {
        super(itemView);
    }

    public TextView titleView;
    public TextView descView;

    @Override
    public void injectViews() {
        titleView = findView(R.id.tv_chat_header_title);
        descView = findView(R.id.tv_chat_header_desc);

        descView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Nothing happens on tap when url is null or empty.
                if (!TextUtils.isEmpty(data.url)) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()),
                            data.url, false);
                }
            }
        });
    }

    @Override
    public void render() {
        // A count of 0 shows the plain title. A count of 12 shows the title followed by "（12）" in
        // full-width brackets, with the number formatted by the default locale.
        if (data.channel_num == 0) {
            titleView.setText(R.string.follow_driving_group_chat);
        } else {
            titleView.setText(
                    String.format(
                            Locale.getDefault(),
                            getContext().getString(R.string.follow_driving_group_chat) + "（%d）",
                            data.channel_num)
            );
        }
        descView.setText(R.string.follow_driving_group_chat_all);
    }
}
