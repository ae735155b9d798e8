/*
 * Shows a placeholder row for the feed that spans every column of a staggered grid. When
 * data.status is 1 it shows a loading message with the progress bar visible. Any other status
 * shows a no-data message with the bar hidden. render reads data without a null check, so data
 * must be bound before render runs.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.foreign.bean.FeedNullData;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_home_feed_data_null)
public class FeedNullDataHolder extends TalentSupportHolder<FeedNullData> {

    public FeedNullDataHolder(View itemView) {
        super(itemView);
    }

    public TextView statusTextView;
    public ConstraintLayout rootLayout;
    public ProgressBar progressBar;

    @Override
    public void injectViews() {
        statusTextView = (TextView) findView(R.id.iv);
        rootLayout = (ConstraintLayout) findView(R.id.root);
        progressBar = (ProgressBar) findView(R.id.progress);
    }

    @Override
    public void render() {
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
        // Only the value 1 counts as loading, so 0, 2 or any other status all show "没有数据哦".
        statusTextView.setText(data.status == 1 ?"加载中……" : "没有数据哦");
        progressBar.setVisibility(data.status == 1 ? View.VISIBLE : View.GONE);
    }
}
