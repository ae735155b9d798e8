/*
 * Card view that shows a titled link banner in one of two styles. init inflates layout_strategy
 * into this frame and wires a click on the background image that opens mUrl in the hosting
 * activity. setData then fills in the link, the background drawable, the text colors and the
 * texts. The click reads mUrl at tap time, so a later setData changes where the tap leads.
 */
package com.zentaFen.feature.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.circle.bean.DLabelHeadBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;

public class DStrategyView extends FrameLayout {

    private ImageView mBgIv;
    private TextView mTitleTv;
    private TextView mDescTv;

    public DStrategyView(Context context) {
        super(context);
        init(context);
    }

    public DStrategyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DStrategyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_strategy, this);
        mBgIv = findViewById(R.id.iv_strategy_bg);
        mTitleTv = findViewById(R.id.tv_strategy_title);
        mDescTv = findViewById(R.id.tv_strategy_desc);

        mBgIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AppUrlUtils.openUrlIfValid(ActivityUtils.findActivity(v.getContext()), mUrl, false);

            }
        });
    }
    /**
     * Public field, replaced by every non-null setData call.
     */
    public String mUrl = "";

    public void setData(DLabelHeadBean.DStrategyBean bean, boolean isStrategy) {
        // A null bean leaves the previous link, image and texts in place.
        if (bean == null) {
            return;
        }
        mUrl = bean.url;
        // isStrategy picks both the background and, below, the text colors: one shared orange
        // color for both texts, otherwise separate colors for title and description.
        ImageLoader.loadIntoView(mBgIv, isStrategy ? R.drawable.ic_bg_strategy : R.drawable.ic_bg_wenda, SizeUtils.dp2px(4));

        if (isStrategy) {
            // Colors are resolved through the application context rather than the view's own
            // context.
            mTitleTv.setTextColor(ContextCompat.getColor(ZZCApplication.getInstance(), R.color.zzc_orange_ff8500));
            mDescTv.setTextColor(ContextCompat.getColor(ZZCApplication.getInstance(), R.color.zzc_orange_ff8500));
        } else {
            mTitleTv.setTextColor(ContextCompat.getColor(ZZCApplication.getInstance(), R.color.color_4199E8));
            mDescTv.setTextColor(ContextCompat.getColor(ZZCApplication.getInstance(), R.color.color_6CACE8));
        }

        mTitleTv.setText(bean.title);
        mDescTv.setText(bean.describe);
    }
}
