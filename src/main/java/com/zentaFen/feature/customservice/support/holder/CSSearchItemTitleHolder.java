/*
 * Shows a section heading in the search results. The top divider is hidden only for the item at
 * adapter position 0, so separators appear only above later headings.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSSearchTitle;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_customservice_driving_title)
public class CSSearchItemTitleHolder extends TalentHolder<CSSearchTitle> {

    public TextView titleView;
    public View topDividerView;

    public CSSearchItemTitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.titleTv);
        topDividerView = findView(R.id.topDividerV);
    }

    @Override
    public void render() {
        // Both branches set visibility, because a recycled holder keeps whatever state its
        // previous bind left.
        if (getAdapterPosition() == 0) {
            topDividerView.setVisibility(View.GONE);
        } else {
            topDividerView.setVisibility(View.VISIBLE);
        }
        titleView.setText(String.valueOf(data.title));
    }
}
