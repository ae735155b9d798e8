/*
 * Shows the current sort order as a label and forwards taps on it to publish. In a staggered grid
 * the row is made full span, so it stretches across every column. Any sortBy other than "time",
 * including null, shows the hot label.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.SortBean;
import com.zentaFen.feature.language.widget.TextView;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(value = R.layout.item_circle_sort)
public class SortHolder extends TalentSupportHolder<SortBean> implements View.OnClickListener {
    public SortHolder(View itemView) {
        super(itemView);
    }

    public TextView sortView;

    @Override
    public void injectViews() {
        // The instanceof check applies full span only under a StaggeredGridLayoutManager and also
        // skips null layout params.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }

        sortView = findView(R.id.sortTv);
        sortView.setOnClickListener(this);
    }

    @Override
    public void render() {
        // Calling equals on the literal "time" keeps a null sortBy from throwing, so null falls
        // through to the hot label.
        sortView.setText("time".equals(data.sortBy) ? R.string.driving_circle_time : R.string.driving_circle_hot);
    }

    @Override
    public void onClick(View v) {
        // The tapped view itself is passed to publish.
        publish(v);
    }
}
