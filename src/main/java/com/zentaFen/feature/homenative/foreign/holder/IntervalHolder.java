/*
 * Draws a full-width spacer row. It is 10dp high with a fixed background color by default, and the
 * item's height and color can override both. data must be non-null, and there are no child views
 * to bind.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.item_home_interval)
public class IntervalHolder extends BaseRoundCornerHolder<IntervalBean> {


    public IntervalHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
    }

    @Override
    public void render() {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int defaultHeight = SizeUtils.dp2px(10f);
        // Height and color are reset on every render, so a recycled row does not keep the previous
        // item's size or color.
        params.height = defaultHeight;
        itemView.setBackgroundColor(Color.parseColor("#F0F3F7"));
        if (!TextUtils.isEmpty(data.height)) {
            // data.height is read as dp. Example: "20" becomes dp2px(20). A value that converts to
            // zero or less keeps the 10dp default.
            int height = SizeUtils.dp2px(NumberUtils.parseInt(data.height));
            if (height > 0 && height != defaultHeight) {
                params.height = height;
            }
        }
        if (!TextUtils.isEmpty(data.color)) {
            try {
                // An unparsable color is logged, and the default background set above stays.
                itemView.setBackgroundColor(Color.parseColor(data.color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In a staggered grid the spacer spans every column.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

}
