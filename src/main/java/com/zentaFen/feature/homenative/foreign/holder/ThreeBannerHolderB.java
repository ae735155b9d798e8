/*
 * Renders a swiping banner pager above two unequal bottom images, using a ThreeBannerB. render
 * converts each non-null listBanner entry into a BannerBean and hands the list to a
 * ViewPagerHandler. The handler is built on the first bind and only refreshed afterwards, while a
 * "current/total" label tracks scrolling. The first two listBottom entries fill the bottom images,
 * each opening its own link. All heights are fixed once in injectViews.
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
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.zentaFen.feature.homenative.foreign.bean.ThreeBannerB;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.model.BannerBean;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.ArrayList;
import java.util.List;

@HolderRes(value = R.layout.item_home_banner_three_b)
public class ThreeBannerHolderB extends BaseRoundCornerHolder<ThreeBannerB> {

    public ViewPager bannerPager;
    public TextView navigationText;
    public int currentIndex;
    /**
     * Built on the first render that has banners and reused afterwards. Later binds only swap its
     * data.
     */
    public ViewPagerHandler<BannerBean> pagerHandler;
    public ImageView bottomImage1;
    public ImageView bottomImage2;

    public ThreeBannerHolderB(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        bannerPager = findView(R.id.banner);
        navigationText = findView(R.id.tv_banner_navigation);
        bottomImage1 = findView(R.id.iv1);
        bottomImage2 = findView(R.id.iv2);

        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        // The pager height is computed once from a 1.0 share with radius24 as the last argument,
        // independent of the bound item.
        layoutParams.height = AdjustHeightHelper.calcHeightByRatio(1.0, 351, 100, radius24);
        bannerPager.setLayoutParams(layoutParams);

        // The left image takes a 2.0/3 share with 232 and the right a 1.0/3 share with 113, so the
        // two are sized differently.
        applyAdjustedHeight(bottomImage1, 2.0 / 3, 232, 80, radius30);
        applyAdjustedHeight(bottomImage2, 1.0 / 3, 113, 80, radius30);
    }

    @Override
    public void render() {
        // Applied before the null check, so the row takes every column of a staggered grid even
        // without data.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        if (data == null) {
            return;
        }

        // Example: entries [a, null, b, c] yield three BannerBeans and the label starts at "1/3".
        // Null entries are skipped.
        if (data.listBanner != null && data.listBanner.size() > 0) {
            ArrayList<BannerBean> banners = new ArrayList<>();
            for (int i = 0; i < data.listBanner.size(); i++) {
                HomeInfo homeInfo = data.listBanner.get(i);
                if (homeInfo == null) continue;
                BannerBean bannerBean = new BannerBean();
                bannerBean.setImageUrl(homeInfo.img);
                bannerBean.setClickUrl(homeInfo.link);
                // Each banner gets a 4 dp radius, converted to pixels.
                bannerBean.setRadius(SizeUtils.dp2px(4.0F));
                // The tracking names and businessType are copied only when tj exists. Otherwise
                // BannerBean keeps its defaults.
                if (homeInfo.tj != null) {
                    bannerBean.adChannelName = homeInfo.tj.adChannelName;
                    bannerBean.adBitName = homeInfo.tj.adBitName;
                    bannerBean.adMatterName = homeInfo.tj.adMatterName;
                    bannerBean.businessType = homeInfo.businessType;
                }
                banners.add(bannerBean);
            }

            int size = banners.size();// 隐藏指示器
            // The label shows only for two or more banners. With zero usable banners it hides and
            // the pager is left untouched.
            navigationText.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
            if (size > 0) {
                if (pagerHandler == null) {
                    pagerHandler = new ViewPagerHandler<>(itemView.getContext(), bannerPager);
                    // Runs once per holder, with two null arguments and 5000L.
                    pagerHandler.configure(null, null, 5000L);
                    pagerHandler.setData(banners);
                    SimpleImageBannerAdapter<BannerBean> bannerAdapter = new SimpleImageBannerAdapter<>(itemView.getContext(), pagerHandler);
                    // A null item is ignored. Otherwise its click URL opens through openUrlAsPush
                    // with true.
                    bannerAdapter.setClickListener((view, item, position) -> {
                        if (item == null) {
                            return;
                        }
                        AppUrlUtils.openUrlAsPush(view.getContext(), item.getClickUrl(), true);
                    });
                    bannerAdapter.setForegroundEnabled(false);
                    navigationText.setText(String.format("%d/%d", 1, banners.size()));
                    pagerHandler.attach(bannerAdapter, new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // The label uses the raw position over the real count, so position 1
                            // of 4 reads "1/4". Position 0 and positions beyond getRealCount() are
                            // not shown.
                            if (position > 0 && position <= pagerHandler.getRealCount()) {
                                navigationText.setText(String.format("%d/%d", position, pagerHandler.getRealCount()));
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                } else {
                    // Only the data and the label reset here. The adapter and scroll listener from
                    // the first bind remain in place.
                    pagerHandler.setData(banners);
                    navigationText.setText(String.format("%d/%d", 1, banners.size()));
                }
            }
        }

        // Both bottom images need at least two entries, and only the first two are used. A null
        // entry leaves just its own image as it was.
        if (data.listBottom != null && data.listBottom.size() >= 2) {
            final List<HomeInfo> banners = data.listBottom;
            final HomeInfo leftBanner = banners.get(0);
            if (leftBanner != null) {
                loadImage(bottomImage1, leftBanner.img);
                bottomImage1.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), leftBanner.link);
                    }
                });
            }
            HomeInfo rightBanner = banners.get(1);
            if (rightBanner != null) {
                loadImage(bottomImage2, rightBanner.img);
                bottomImage2.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), rightBanner.link);
                    }
                });
            }
        }
    }

}
