/*
 * Shows one title line for a FeedTitleBean that spans the full width of the home feed.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.FeedTitleBean;
import com.calneno.common.widget.recyclerview.HolderRes;

/**
 标题（描述）
 */
@HolderRes(value = R.layout.fragment_home_feed_title_item)
public class TitleHolder extends BaseRoundCornerHolder<FeedTitleBean> {


    public TextView titleView;

    public TitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView = findView(R.id.tvTitle);
    }

    @Override
    public void render() {
        // In a staggered grid the title spans all columns, so it takes the whole row instead of
        // one column.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        // The title is set on every bind, empty or null included. This replaces any text left from
        // the previous item.
        titleView.setText(data.title);
    }
}
