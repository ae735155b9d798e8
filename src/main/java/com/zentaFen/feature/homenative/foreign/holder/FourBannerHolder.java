/*
 * Renders a home-feed card with an auto-scrolling image carousel and page counter above three
 * image tiles. injectViews finds the views and fixes their heights once. render then maps the
 * bound FourBanner onto them each time the holder is bound. The carousel's ViewPagerHandler,
 * adapter and page listener are built on the first render that has banners and are kept in
 * bannerHandler, so later renders only swap the data list and reset the counter. Tile taps route
 * each item's link, while carousel taps open the banner's click URL through openUrlAsPush.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.home.index.SimpleImageBannerAdapter;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.FourBanner;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.zentaFen.feature.homenative.foreign.bean.TJBean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.model.BannerBean;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.ArrayList;
import java.util.List;

@HolderRes(R.layout.item_home_banner_four)
public class FourBannerHolder extends BaseRoundCornerHolder<FourBanner> {


    public ViewPager bannerPager;
    public TextView navigationText;
    /**
     * Stays null until the first render that has at least one non-null banner; once set, render
     * stops building the carousel and only replaces its data.
     */
    public ViewPagerHandler<BannerBean> bannerHandler;
    public int bannerIndex;

    public ImageView firstImage;
    public ImageView secondImage;
    public ImageView thirdImage;

    public FourBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        bannerPager = findView(R.id.banner);
        navigationText = findView(R.id.tv_banner_navigation);
        firstImage = findView(R.id.iv1);
        secondImage = findView(R.id.iv2);
        thirdImage = findView(R.id.iv3);

        // Heights are set here rather than in render, so a recycled holder keeps the same pager
        // and tile heights whatever data it later shows.
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        // 计算banner高
        layoutParams.height = AdjustHeightHelper.calcHeightByRatio(1D, 351, 100, radius24);
        bannerPager.setLayoutParams(layoutParams);

        applyAdjustedHeight(firstImage, 1D / 3D, 113, 80, radius36);
        applyAdjustedHeight(secondImage, 1D / 3D, 113, 80, radius36);
        applyAdjustedHeight(thirdImage, 1D / 3D, 113, 80, radius36);
    }

    @Override
    public void render() {

        // In a staggered grid the card spans every column; under any other layout manager the
        // parameters are left untouched.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            lp.setFullSpan(true);
        }

        if (data != null) {

            // 顶部轮播图
            if (data.listBanner != null && data.listBanner.size() > 0) {
                // 轮播图
                List<BannerBean> bannerList = new ArrayList<>();
                // Null entries are dropped, so the page count and the counter's total reflect only
                // non-null banners: four entries with one null give 3.
                for (int i = 0; i < data.listBanner.size(); i++) {
                    HomeInfo banner = data.listBanner.get(i);
                    if (banner == null) {
                        continue;
                    }
                    BannerBean bannerBean = new BannerBean();
                    bannerBean.setImageUrl(banner.img);
                    bannerBean.setClickUrl(banner.link);
                    bannerBean.setRadius(SizeUtils.dp2px(4.0F));
                    // The ad reporting fields, businessType included, are copied only when tj is
                    // present; otherwise they keep BannerBean's defaults.
                    TJBean tj = banner.tj;
                    if (tj != null) {
                        bannerBean.adChannelName = tj.adChannelName;
                        bannerBean.adBitName = tj.adBitName;
                        bannerBean.adMatterName = tj.adMatterName;
                        bannerBean.businessType = banner.businessType;
                    }
                    bannerList.add(bannerBean);
                }
                // 数量大于1才显示页码
                navigationText.setVisibility(bannerList.size() > 1 ? View.VISIBLE : View.GONE);
                // If every entry was null, the list is empty and the counter is hidden by the line
                // above. The handler is then neither created nor updated, so a previous carousel
                // stays as it was.
                if (bannerList.size() > 0) {
                    if (bannerHandler == null) {
                        bannerHandler = new ViewPagerHandler<>(itemView.getContext(), bannerPager);
                        bannerHandler.setAutoScroll(null, null, 5000L);
                        bannerHandler.setData(bannerList);
                        SimpleImageBannerAdapter<BannerBean> adapter = new SimpleImageBannerAdapter<>(itemView.getContext(), bannerHandler);
                        // The lambda's data parameter is the tapped page's item and shadows the
                        // holder's data field; a null item makes the tap do nothing.
                        adapter.setClickListener((view, data, position) -> {
                            BannerBean bean = (BannerBean) data;
                            if (bean == null) {
                                return;
                            }
                            AppUrlUtils.openUrlAsPush(view.getContext(), bean.getClickUrl(), true);
                        });
                        adapter.setForegroundEnabled(false);

                        navigationText.setText(String.format("%d/%d", 1, bannerList.size()));
                        bannerHandler.bindAdapter(adapter, new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // Positions are checked against getRealCount, so with three real
                                // banners only positions 1 to 3 reach the counter, and position 2
                                // shows 2/3. The counter follows scroll callbacks, because
                                // onPageSelected is empty.
                                if (position <= 0 || position > bannerHandler.getRealCount()) {
                                    return;
                                }
                                navigationText.setText(String.format("%d/%d", position, bannerHandler.getRealCount()));
                            }

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    } else {
                        // Reuses the existing adapter and listener and resets the counter to the
                        // first page of the new size, e.g. 1/5 after five banners arrive.
                        bannerHandler.setData(bannerList);
                        navigationText.setText(String.format("%d/%d", 1, bannerList.size()));
                    }
                }
            }

            // Fewer than three bottom items skips all tiles, and items past the third are ignored.
            // A null item leaves its tile's image and click listener as an earlier render set
            // them.
            if (data.listBottom != null && data.listBottom.size() >= 3) {
                List<HomeInfo> listBottom = data.listBottom;
                HomeInfo first = listBottom.get(0);
                if (first != null) {
                    loadImage(firstImage, first.img);
                    firstImage.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            AppUrlUtils.routeAndOpen(itemView.getContext(), first.link);
                        }
                    });
                }
                HomeInfo second = listBottom.get(1);
                if (second != null) {
                    loadImage(secondImage, second.img);
                    secondImage.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            AppUrlUtils.routeAndOpen(itemView.getContext(), second.link);
                        }
                    });
                }
                HomeInfo third = listBottom.get(2);
                if (third != null) {
                    loadImage(thirdImage, third.img);
                    thirdImage.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            AppUrlUtils.routeAndOpen(itemView.getContext(), third.link);
                        }
                    });
                }
            }
        }
    }
}
