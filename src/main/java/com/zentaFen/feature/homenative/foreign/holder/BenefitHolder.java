package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.Benefit;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

/**
 * Benefit row ("benefit" and "benefit2"): the benefit name over one row of banner images, at most
 * perPageItemCount of them (all when the count is missing or not a number).
 */
@HolderRes(R.layout.item_home_benefit)
public class BenefitHolder extends BaseRoundCornerHolder<Benefit> {

    public TextView titleText;
    public LinearLayout imageLayout;

    public BenefitHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleText = findView(R.id.titleTv);
        imageLayout = findView(R.id.imageLayout);
    }

    @Override
    public void render() {
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
        imageLayout.removeAllViews();
        if (data == null) {
            return;
        }
        titleText.setText(data.benefitName);
        titleText.setVisibility(TextUtils.isEmpty(data.benefitName) ? View.GONE : View.VISIBLE);
        if (data.listBanner == null) {
            return;
        }
        int count = NumberUtils.parseInt(data.perPageItemCount);
        if (count <= 0 || count > data.listBanner.size()) {
            count = data.listBanner.size();
        }
        for (int i = 0; i < count; i++) {
            final HomeInfo banner = data.listBanner.get(i);
            if (banner == null) continue;
            ImageView imageView = new ImageView(itemView.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            imageLayout.addView(imageView, params);
            applyAdjustedHeight(imageView, 1D / count, 351 / count, 84, 0);
            loadImage(imageView, banner.img);
            if (!TextUtils.isEmpty(banner.link)) {
                imageView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), banner.link);
                        SATracker.click().category("广告位" + data.uiType)
                                .action("").label("")
                                .track(v);
                    }
                });
            }
        }
    }
}
