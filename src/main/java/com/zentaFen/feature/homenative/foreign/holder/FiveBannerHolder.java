/*
 * Builds an ad module with a banner pager on top and four fixed images below, spanning every
 * column of a staggered grid. injectViews sizes the pager and the four images once. render turns
 * data.listBanner into BannerBean items and creates the ViewPagerHandler and its adapter on the
 * first bind; later binds only replace the handler's data. The bottom images are bound only when
 * at least four entries are supplied. Banner clicks open the banner's click URL as a push, and
 * bottom image clicks route their own links.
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
import com.zentaFen.feature.homenative.foreign.bean.FiveBanner;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.model.BannerBean;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告5分屏
 */
@HolderRes(R.layout.item_home_banner_five)
public class FiveBannerHolder extends BaseRoundCornerHolder<FiveBanner> {

    public FiveBannerHolder(View itemView) {
        super(itemView);
    }

    // region 广告
    public ViewPager bannerPager;
    public ViewPagerHandler<BannerBean> pagerHandler;
    public TextView pageIndicator;
    public ImageView bottomImageView1, bottomImageView2, bottomImageView3, bottomImageView4;

    public int currentPosition;

    @Override
    public void injectViews() {
        super.injectViews();
        bannerPager = (ViewPager) findView(R.id.banner);
        pageIndicator = (TextView) findView(R.id.tv_banner_navigation);
        bottomImageView1 = (ImageView) findView(R.id.iv1);
        bottomImageView2 = (ImageView) findView(R.id.iv2);
        bottomImageView3 = (ImageView) findView(R.id.iv3);
        bottomImageView4 = (ImageView) findView(R.id.iv4);

        ViewGroup.LayoutParams lp = bannerPager.getLayoutParams();
        // The pager height is set once at injection through AdjustHeightHelper, so it does not
        // change between binds.
        lp.height = AdjustHeightHelper.calcHeightByRatio(1.0, 351, 100, radius24);
        bannerPager.setLayoutParams(lp);

        // All four bottom images get the same arguments, so they share one size.
        applyAdjustedHeight(bottomImageView1, 0.25, 84, 90, radius42);
        applyAdjustedHeight(bottomImageView2, 0.25, 84, 90, radius42);
        applyAdjustedHeight(bottomImageView3, 0.25, 84, 90, radius42);
        applyAdjustedHeight(bottomImageView4, 0.25, 84, 90, radius42);
    }
    // endregion

    @Override
    public void render() {
        // Full span is set before the null check, so even a holder with no data spans all columns.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
        if (data == null) return;
        // A null or empty banner list leaves the pager and its counter as they were.
        if (data.listBanner != null && data.listBanner.size() > 0) {
            final List<BannerBean> bannerList = new ArrayList<>();
            for (int i = 0; i < data.listBanner.size(); i++) {
                HomeInfo homeInfo = data.listBanner.get(i);
                // Null entries are skipped, so the list can be shorter than the source. For
                // example, three entries with one null give two banners and the counter "1/2".
                if (homeInfo == null) continue;
                BannerBean banner = new BannerBean();
                banner.setImageUrl(homeInfo.img);
                banner.setClickUrl(homeInfo.link);
                banner.setRadius(SizeUtils.dp2px(4.0F));
                // The ad tracking names and businessType are copied only when tj is present.
                if (homeInfo.tj != null) {
                    banner.adChannelName = homeInfo.tj.adChannelName;
                    banner.adBitName = homeInfo.tj.adBitName;
                    banner.adMatterName = homeInfo.tj.adMatterName;
                    banner.businessType = homeInfo.businessType;
                }
                bannerList.add(banner);
            }
            // A single banner hides the page counter.
            pageIndicator.setVisibility(bannerList.size() > 1 ? View.VISIBLE : View.GONE);
            if (bannerList.size() > 0) {
                // The handler and adapter are built once per holder. Later renders go to the else
                // branch and only swap the data, so the page listener is not attached again.
                if (pagerHandler == null) {
                    pagerHandler = new ViewPagerHandler<>(itemView.getContext(), bannerPager);
                    pagerHandler.setup(null, null, 5000L);
                    pagerHandler.setData(bannerList);
                    SimpleImageBannerAdapter<BannerBean> adapter = new SimpleImageBannerAdapter<>(itemView.getContext(), pagerHandler);
                    // The lambda parameters hide the holder's itemView and data, so the click uses
                    // the tapped BannerBean's URL and the adapter's view context.
                    adapter.setClickListener((itemView, data, position) -> {
                        if (data == null) return;
                        String url = data.getClickUrl();
                        AppUrlUtils.openUrlAsPush(itemView.getContext(), url, true);
                    });

                    adapter.setForegroundEnabled(false);

                    pageIndicator.setText(String.format("%d/%d", 1, bannerList.size()));
                    pagerHandler.setAdapter(adapter, new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Only positions from 1 to getRealCount() update the counter, shown as
                            // position/count. With three banners, position 2 shows "2/3", while
                            // positions 0 and 4 leave the text unchanged.
                            if (position > 0 && position <= pagerHandler.getRealCount()) {
                                pageIndicator.setText(String.format("%d/%d", position, pagerHandler.getRealCount()));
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
                    // A rebind resets the counter text to 1/N whichever page the pager is on.
                    pagerHandler.setData(bannerList);
                    pageIndicator.setText(String.format("%d/%d", 1, bannerList.size()));
                }
            }
        }

        // With fewer than four bottom entries the images are left as they were, and entries after
        // the fourth are ignored.
        if (data.listBottom != null && data.listBottom.size() >= 4) {
            final List<HomeInfo> homeInfos = data.listBottom;

            // Each slot is null-checked on its own, so a null entry keeps that image's previous
            // picture and listener.
            final HomeInfo homeInfo = homeInfos.get(0);
            if (homeInfo != null) {
                loadImage(bottomImageView1, homeInfo.img);

                // The listener captures this final entry, so a tap routes the link bound at that
                // moment.
                bottomImageView1.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), homeInfo.link);
                    }
                });
            }
            final HomeInfo homeInfo2 = homeInfos.get(1);
            if (homeInfo2 != null) {
                loadImage(bottomImageView2, homeInfo2.img);

                bottomImageView2.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), homeInfo2.link);
                    }
                });
            }
            final HomeInfo homeInfo3 = homeInfos.get(2);
            if (homeInfo3 != null) {
                loadImage(bottomImageView3, homeInfo3.img);
                bottomImageView3.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), homeInfo3.link);
                    }
                });
            }

            final HomeInfo homeInfo4 = homeInfos.get(3);
            if (homeInfo4 != null) {
                loadImage(bottomImageView4, homeInfo4.img);
                bottomImageView4.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), homeInfo4.link);
                    }
                });
            }
        }
    }
}
