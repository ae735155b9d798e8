/*
 * Shows the load-more footer of a list in one of four numbered states and lets the user retry
 * after a failure. bindFooterState maps the bound state to progress visibility, text and click
 * handling; the retry click switches the footer to its loading look and posts event 2.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.FooterStatus;
import com.zentaFen.feature.driving.qa.repository.bean.TopicEvent;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.recycler_footer_view)
public class FooterHolder extends TalentHolder<FooterStatus> {
    public ProgressBar progressBar;
    public TextView footerText;
    public FooterStatus footerStatus;

    public FooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        this.progressBar = findView(R.id.pb_footer_view);
        this.footerText = findView(R.id.tv_footer_view);
        footerStatus = new FooterStatus();
        footerStatus.footer_state = 1;
    }

    @Override
    public void bindData() {
        bindFooterState(this.data);
    }

    public final void showFooterText() {
        this.footerText.setVisibility(View.VISIBLE);
    }

    public final void onRetryClick(View v) {
        // The text goes invisible and comes back after 50 ms through a post on the view; in
        // between it is set to the loading text.
        this.footerText.setVisibility(View.INVISIBLE);
        this.footerText.postDelayed(() -> showFooterText(), 50);
        this.progressBar.setVisibility(View.VISIBLE);
        this.footerText.setText(Utils.getContext().getString(R.string.zjq_loading_more));
        // Posts event 2, the same number as the loading state this method has just drawn.
        TopicEvent.post(2);
    }

    public final void bindFooterState(FooterStatus footerStatus) {
        // State 1 shows the zjq_more text, 2 the loading text with progress, 3 the no-more text
        // and 4 the load-fail text; any other value leaves the views unchanged.
        switch (footerStatus.footer_state) {
            case 3:
                progressBar.setVisibility(View.GONE);
                footerText.setText(Utils.getContext().getString(R.string.zjq_no_more));
                itemView.setOnClickListener(null);
                break;
            case 4:
                progressBar.setVisibility(View.GONE);
                footerText.setText(Utils.getContext().getString(R.string.zjq_load_fail));
                // Only state 4 sets a click listener; states 1 to 3 clear it.
                itemView.setOnClickListener(v -> onRetryClick(v));
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                footerText.setText(Utils.getContext().getString(R.string.zjq_loading_more));
                itemView.setOnClickListener(null);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                footerText.setText(Utils.getContext().getString(R.string.zjq_more));
                itemView.setOnClickListener(null);
                break;
            default:
                break;
        }
    }
}
