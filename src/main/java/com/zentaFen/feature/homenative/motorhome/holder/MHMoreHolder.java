/*
 * Renders the trailing "more" card of the comment row. render shows the bean's text, and a
 * single-click listener set once in injectViews opens the bean's link through
 * AppUrlUtils.openUrlIfValid. The listener reads data at click time, so it follows whichever bean
 * was bound last.
 */
package com.zentaFen.feature.homenative.motorhome.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.motorhome.bean.MHMoreBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_motor_home_more)
public class MHMoreHolder extends TalentSupportHolder<MHMoreBean> {
    public TextView titleText;

    public MHMoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleText = (TextView) findView(R.id.motor_more_title_tv);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Covers a tap before any bean has been bound; in that case the tap does nothing.
                if (data != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(itemView.getContext()), data.link, false);
                }
            }
        });
    }

    @Override
    public void render() {
        titleText.setText(data.text);
    }
}
