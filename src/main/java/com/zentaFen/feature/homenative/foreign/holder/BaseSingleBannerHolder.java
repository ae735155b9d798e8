package com.zentaFen.feature.homenative.foreign.holder;

import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;

/**
 * One full-width ad image. Its height follows the ratio of getBannerSize(), which each layout
 * variant gives; a tap opens the banner's link.
 */
public abstract class BaseSingleBannerHolder extends BaseRoundCornerHolder<SingleBanner> {

    public ImageView bannerImage;

    public BaseSingleBannerHolder(View itemView) {
        super(itemView);
    }

    /**
     * Design size of the banner, in dp; only its ratio is used.
     */
    @NonNull
    public Size getBannerSize() {
        return new Size(351, 100);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        bannerImage = findView(R.id.imageView);
        Size size = getBannerSize();
        applyAdjustedHeight(bannerImage, 1.0, size.getWidth(), size.getHeight(), radius24);
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                HomeInfo info = firstBanner();
                if (info != null) {
                    AppUrlUtils.openUrl(v.getContext(), info.link, true);
                }
            }
        });
    }

    public final HomeInfo firstBanner() {
        if (data == null || data.listBanner == null || data.listBanner.isEmpty()) {
            return null;
        }
        return data.listBanner.get(0);
    }

    @Override
    public void render() {
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
        HomeInfo info = firstBanner();
        itemView.setVisibility(info == null ? View.GONE : View.VISIBLE);
        if (info != null) {
            loadImage(bannerImage, info.img);
        }
    }
}
