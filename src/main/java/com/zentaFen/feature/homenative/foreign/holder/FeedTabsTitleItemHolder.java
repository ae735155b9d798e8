/*
 * Renders one sub-category chip in the feed. applyTabStyle swaps the chip's background and text
 * colour according to selection. render sets the title and styles from data.selected, while
 * onPayload restyles from a Boolean payload. The title of the chip last rendered or restyled as
 * selected is stored in the static selectedTitle, which every instance shares.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * Feed流子分类
 */
@HolderRes(R.layout.fragment_home_feed_tab_tltle_item)
public class FeedTabsTitleItemHolder extends TalentSupportHolder<FeedTabs.FeedTabSubTitle> {

    public TextView titleView;

    public FeedTabsTitleItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findView(R.id.tv_title);
    }

    /**
     * The value stays "无" until some chip is bound or updated as selected.
     */
    public static String selectedTitle = "无";

    @Override
    public void onPayload(Object payload) {
        // As in the region holder, a payload that is not a Boolean, or is null, makes this cast
        // fail.
        boolean selected = (boolean) payload;
        if (selected) {
            if (data != null) {
                selectedTitle = data.title;
            }
            applyTabStyle(titleView, true);
        } else {
            applyTabStyle(titleView, false);
        }
    }

    @Override
    public void render() {
        if (data == null) return;
        titleView.setText(data.title);
        if (data.selected) {
            selectedTitle = data.title;
        }
        applyTabStyle(titleView, data.selected);
    }

    /**
     * The styling is applied to the view that is passed in, but the colours are always resolved
     * from this holder's itemView context.
     */
    public final void applyTabStyle(TextView textView, boolean selected) {
        if (selected) {
            textView.setBackgroundResource(R.drawable.bg_feed_sub_tab_title_selected);
            textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        } else {
            textView.setBackgroundResource(R.drawable.bg_feed_sub_tab_title);
            textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColor_ff696e7c));
        }
    }
}
