/*
 * Shows two recommendation images from the bound bean's list. The first entry's bg_img is loaded
 * into the background view, and the second entry's bg_img into the bottom view, both with the same
 * corner radius. Each view's click listener reads the list when it is tapped and opens the
 * matching entry's url through AppUrlUtils.openUrlIfValid, using the host activity. Entries past
 * the second are never used, and a null entry gets neither an image load nor a click action.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;
import android.widget.ImageView;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.DiscoveryRecommendBean;
import com.zentaFen.feature.circle.bean.DiscoveryTwoRecommendBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_discovery_recommend_two_item)
public class DiscoveryRecommendTwoItemHolder extends TalentSupportHolder<DiscoveryTwoRecommendBean> {
    public DiscoveryRecommendTwoItemHolder(View itemView) {
        super(itemView);
    }

    public ImageView bgImageView, bottomImageView;

    /**
     * Pixel value of 2 dp, converted once in injectViews and shared by both image loads so the two
     * images have matching corners.
     */
    public int cornerRadius;

    @Override
    public void injectViews() {
        cornerRadius = SizeUtils.dpToPx(2);

        bgImageView = findView(R.id.ivBg);
        bgImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The emptiness check guards get(0), so a null or empty list makes the tap do
                // nothing. The null check on the entry also covers lists that hold null elements.
                if (data.list != null && !data.list.isEmpty()) {
                    DiscoveryRecommendBean discoveryRecommendBean = data.list.get(0);
                    if (discoveryRecommendBean != null) {
                        AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()),
                                discoveryRecommendBean.url, false);
                    }
                }
            }
        });
        bottomImageView = findView(R.id.ivBottom);
        bottomImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // size() > 1 guards get(1), so with a one-entry list the bottom image does nothing
                // when tapped.
                if (data.list != null && data.list.size() > 1) {
                    DiscoveryRecommendBean discoveryRecommendBean = data.list.get(1);
                    if (discoveryRecommendBean != null) {
                        AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()),
                                discoveryRecommendBean.url, false);
                    }
                }
            }
        });
    }

    @Override
    public void render() {
        // Nothing is loaded for a null or empty list. In that case both views keep whatever image
        // they already had.
        if (data.list != null && !data.list.isEmpty()) {
            DiscoveryRecommendBean discoveryRecommendBean = data.list.get(0);
            if (discoveryRecommendBean != null) {
                ImageLoader.loadIntoView(bgImageView, discoveryRecommendBean.bg_img, cornerRadius);
            }

            // The second image needs at least two entries. With exactly one entry, only the
            // background view gets an image.
            if (data.list.size() > 1) {
                discoveryRecommendBean = data.list.get(1);
                if (discoveryRecommendBean != null) {
                    ImageLoader.loadIntoView(bottomImageView, discoveryRecommendBean.bg_img, cornerRadius);
                }
            }
        }
    }
}
