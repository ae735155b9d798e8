/*
 * Row holder for a hot topic in the item_publisher_topic_hot layout. It shows the title and
 * applies the item's isSelected flag to the row, the icon and the text.
 */
package com.zentaFen.feature.circle.publisher.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_publisher_topic_hot)
public class HotTopicHolder extends TalentSupportHolder<TopicItem> {

    public ImageView topicImage;
    public TextView topicView;

    public HotTopicHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        topicImage = findView(R.id.topicIv);
        topicView = findView(R.id.topicTv);
    }

    @Override
    public void render() {
        topicView.setText(data.title);
        updateSelectState();
    }

    /**
     * Sets only the selected state, on all three views alike, so it can refresh selection without
     * touching the title.
     */
    public final void updateSelectState() {
        itemView.setSelected(data.isSelected);
        topicImage.setSelected(data.isSelected);
        topicView.setSelected(data.isSelected);
    }

}
