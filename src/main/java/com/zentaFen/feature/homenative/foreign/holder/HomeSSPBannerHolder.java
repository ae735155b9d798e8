/*
 * Turns a list of ad entries into an auto-scrolling image carousel with an "n/total" page counter.
 * Only image-type ads that have resources and SSP data are used, and each image resource becomes
 * one slide. When no slide is left, the item collapses to zero height. The banner height follows
 * the chosen image's width-to-height ratio. The pager handler and adapter are built on the first
 * render and reused afterwards, with later renders only swapping the data.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.home.index.SimpleImageBannerAdapter;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.SSPBannerBean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.model.BannerBean;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@HolderRes(R.layout.item_home_ssp_banner)
public class HomeSSPBannerHolder extends BaseRoundCornerHolder<SSPBannerBean> {


    public ViewPager banner;
    public TextView pageIndicator;
    public ViewPagerHandler<BannerBean> bannerHandler;
    /**
     * Screen width divided by height, set in injectViews and used to pick the closest image size
     * from each resource.
     */
    public double aspectRatio = 1.0d;

    /**
     * Set from the last image resource visited in render(); getBannerSize() reads them as strings
     * to size the banner.
     */
    public String imageWidth;
    public String imageHeight;

    public HomeSSPBannerHolder(View itemView) {
        super(itemView);
    }

    @NonNull
    public Size getDefaultSize() {
        return new Size(351, 100);
    }

    @NonNull
    private Size getBannerSize() {
        // A missing or non-positive size falls back to 351x100, which keeps the height calculation
        // away from zero or negative values.
        if (data == null || TextUtils.isEmpty(imageWidth) || TextUtils.isEmpty(imageHeight)) {
            return getDefaultSize();
        }
        int width = NumberUtils.parseInt(imageWidth);
        int height = NumberUtils.parseInt(imageHeight);
        if (width <= 0 || height <= 0) {
            return getDefaultSize();
        }
        return new Size(width, height);
    }

    @Override
    public void injectViews() {
        super.injectViews();


        DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics();
        // Example: a 1080x2340 screen gives about 0.46, which is the ratio the image sizes are
        // compared against.
        aspectRatio = (double) displayMetrics.widthPixels / (double) displayMetrics.heightPixels;


        banner = findView(R.id.banner);
        pageIndicator = findView(R.id.tv_banner_navigation);
    }

    @Override
    public void render() {
        // A zero height hides the row without removing it from the list, and the next render with
        // data restores WRAP_CONTENT.
        if (data == null || data.listBanner == null || data.listBanner.isEmpty()) {
            itemView.getLayoutParams().height = 0;
            return;
        }
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;


        List<BannerBean> bannerList = new ArrayList<>();
        for (int i = 0; i < data.listBanner.size(); i++) {
            com.zentaFen.feature.home.ad.AdBean bean = data.listBanner.get(i);
            if (bean == null || !TextUtils.equals("image", bean.getResourceType()) || bean.getResources() == null || bean.getSsp() == null || bean.getResources().isEmpty()) {
                continue;
            }

            // Every slide built from this ad shares the same click link and tracking data.
            String url = bean.getSsp().getResolvedLink();

            for (int j = 0; j < bean.getResources().size(); j++) {
                com.zentaFen.feature.home.ad.AdBean.Resource resource = bean.getResources().get(j);
                if (resource == null || !TextUtils.equals("image", resource.getType())) {
                    continue;
                }
                // The closest-size lookup runs three times with the same ratio, and the width and
                // height are recorded even when the image source is null.
                String image = resource.getClosestSize(aspectRatio).getSrc();
                this.imageWidth = resource.getClosestSize(aspectRatio).getWidth();
                this.imageHeight = resource.getClosestSize(aspectRatio).getHeight();
                if (image != null) {
                    BannerBean bannerBean = new BannerBean();
                    bannerBean.setImageUrl(image);
                    bannerBean.setClickUrl(url);
                    // 轮播图圆角
                    bannerBean.setRadius(SizeUtils.dp2px(4f));
                    if (bean.getTracking() != null) {
                        bannerBean.tj = bean.getTracking();
                    }
                    bannerList.add(bannerBean);
                }
            }
        }

        // Ads can exist and still produce no slide, for example when no resource is of image type,
        // so the item is collapsed here too.
        if (bannerList.isEmpty()) {
            itemView.getLayoutParams().height = 0;
            return;
        }

        Size bannerSize = getBannerSize();
        ViewGroup.LayoutParams bannerLayoutParams = banner.getLayoutParams();
        // The height is worked out from the image's width-to-height ratio and the row's horizontal
        // padding, so the image fills the width without distortion.
        bannerLayoutParams.height = AdjustHeightHelper.calcHeightByRatio(
                1.0, bannerSize.getWidth(), bannerSize.getHeight(), getHorizontalPadding());
        banner.setLayoutParams(bannerLayoutParams);
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;


        // The counter only appears when there are at least two slides.
        pageIndicator.setVisibility(bannerList.size() > 1 ? View.VISIBLE : View.GONE);
        // The first render builds the handler, the adapter and both listeners; later renders only
        // replace the data and reset the counter to 1.
        if (bannerHandler == null) {
            bannerHandler = new ViewPagerHandler<>(itemView.getContext(), banner);
            // Slides advance on their own every 5000 ms.
            bannerHandler.setAutoScroll(null, null, 5000L);
            bannerHandler.setData(bannerList);
            SimpleImageBannerAdapter<BannerBean> adapter = new SimpleImageBannerAdapter<>(itemView.getContext(), bannerHandler);
            adapter.setClickListener((view, bannerBeans, position) -> {
                if (bannerBeans == null) {
                    return;
                }
                AppUrlUtils.openUrlAsPush(view.getContext(), bannerBeans.getClickUrl(), true);
            });
            adapter.setForegroundEnabled(false);
            pageIndicator.setText(String.format(Locale.CHINA, "%d/%d", 1, bannerList.size()));
            bannerHandler.bindAdapter(adapter, new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Only pager positions 1 through getRealCount() change the counter; other
                    // positions leave the text as it was.
                    if (position > 0 && position <= bannerHandler.getRealCount()) {
                        HomeSSPBannerHolder.getPageIndicator(HomeSSPBannerHolder.this)
                                .setText(String.format(Locale.CHINA, "%d/%d", position, bannerHandler.getRealCount()));
                    }
                }
            });
        } else {
            bannerHandler.setData(bannerList);
            pageIndicator.setText(String.format(Locale.CHINA, "%d/%d", 1, bannerList.size()));
        }
    }

    /**
     * Static accessor that the anonymous page listener uses to reach the counter view.
     */
    public static TextView getPageIndicator(HomeSSPBannerHolder holder) {
        return holder.pageIndicator;
    }

    /**
     * Left plus right padding, which is subtracted when the banner height is calculated.
     */
    public int getHorizontalPadding() {
        return itemView.getPaddingLeft() + itemView.getPaddingRight();
    }
}
