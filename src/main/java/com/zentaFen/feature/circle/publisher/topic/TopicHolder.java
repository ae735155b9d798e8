/*
 * Row holder for one TopicItem in the picker list. It shows the title, a hot marker only for hot
 * topics, a check icon only when selected, and an optional subtitle.
 */
package com.zentaFen.feature.circle.publisher.topic;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_publisher_topic)
public class TopicHolder extends TalentSupportHolder<TopicItem> {

    public ImageView hotIcon;
    public ImageView selectIcon;
    public TextView titleView;
    public TextView subTitleView;


    public TopicHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        hotIcon = findView(R.id.isHotIv);
        selectIcon = findView(R.id.selectIv);
        titleView = findView(R.id.titleTv);
        subTitleView = findView(R.id.subTitleTv);
    }

    @Override
    public void render() {
        titleView.setText(data.title);
        hotIcon.setVisibility(data.isHotTopic() ? View.VISIBLE : View.GONE);
        updateSelectIcon();
        // The subtitle falls back in order: the item's desc, then a count text built from note_num
        // through a string resource, otherwise hidden.
        String desc = data.desc;
        if (TextUtils.isEmpty(desc)) {
            if (!TextUtils.isEmpty(data.note_num)) {
                desc = getContext().getString(R.string.driving_circle_publisher_choose_topics_num, data.note_num);
            } else {
                // Returning here skips the VISIBLE and setText below, so the subtitle stays
                // hidden.
                subTitleView.setVisibility(View.GONE);
                return;
            }
        }
        // Set explicitly because a recycled row may have been hidden by an earlier item.
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(desc);
    }

    private void updateSelectIcon() {
        selectIcon.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
    }

}
