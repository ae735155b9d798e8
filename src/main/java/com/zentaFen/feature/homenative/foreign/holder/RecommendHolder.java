/*
 * Shows two side-by-side ad images taken from the first two entries of a Recommend's banner list.
 * Each image opens its own link when clicked and sends a click tracking event. injectViews sizes
 * both images and the divider once, when the views are bound. render then loads the images and
 * attaches the click handlers on every bind.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.zentaFen.feature.homenative.foreign.bean.Recommend;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.List;

/**
 * 双广告位（双图）
 */
@HolderRes(value = R.layout.item_home_recommend)
public class RecommendHolder extends BaseRoundCornerHolder<Recommend> {

    public ImageView bannerImage1;
    public ImageView bannerImage2;
    public View divider;

    public RecommendHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        bannerImage1 = findView(R.id.iv1);
        bannerImage2 = findView(R.id.iv2);
        divider = findView(R.id.line);

        // Both images get identical sizing arguments with a 0.50 share, so they are sized alike.
        // The divider uses the same values but passes radius42 * 2 as its last argument instead of
        // 0.
        applyAdjustedHeight(bannerImage1, 0.50, 185, 84, 0);
        applyAdjustedHeight(bannerImage2, 0.50, 185, 84, 0);
        applyAdjustedHeight(divider, 0.50, 185, 84, radius42 * 2);
    }

    @Override
    public void render() {
        // In a staggered grid the item is forced to span every column. This runs before the data
        // check, so even a holder with no usable data takes the full row.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        // With fewer than two banners nothing is bound, and both images keep whatever the holder
        // showed before.
        if (data == null || data.listBanner == null || data.listBanner.size() < 2) {
            return;
        }
        final List<HomeInfo> banners = data.listBanner;
        loadImage(bannerImage1, banners.get(0).img);
        loadImage(bannerImage2, banners.get(1).img);

        // A click listener is attached only when the link is non-empty. The tracking category is
        // the fixed prefix joined with uiType, so a uiType of 3 gives the prefix followed by "3".
        if (!TextUtils.isEmpty(banners.get(0).link)) {
            bannerImage1.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The link is read from the captured list when the click happens, not when the
                    // listener is created.
                    AppUrlUtils.routeAndOpen(itemView.getContext(), banners.get(0).link);
                    SATracker.click().category("广告位" + data.uiType)
                            .action("").label("")
                            .track(v);
                }
            });
        }

        if (!TextUtils.isEmpty(banners.get(1).link)) {
            bannerImage2.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), banners.get(1).link);
                    SATracker.click().category("广告位" + data.uiType)
                            .action("").label("")
                            .track(v);
                }
            });
        }
    }
}
