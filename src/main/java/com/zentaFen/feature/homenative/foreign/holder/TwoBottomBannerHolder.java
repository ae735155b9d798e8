/*
 * Renders a full-row home feed cell made of an auto-playing image banner pager with a page counter
 * and one image below it, filled from a TwoBottomBanner's listBanner and listBottom. injectViews
 * sizes both views once. render turns each non-null banner entry into a BannerBean, builds the
 * ViewPagerHandler and adapter on the first call, and only swaps data on later calls. A page click
 * goes through trackBannerClick and a click on the lower image goes through an inline listener.
 * Both open the entry's link and send a click event whose category includes the data's uiType.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.home.index.SimpleImageBannerAdapter;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.zentaFen.feature.homenative.foreign.bean.TwoBottomBanner;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.model.BannerBean;
import com.zentaFen.model.NetImage;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 首页-- 广告位双
 */

@HolderRes(R.layout.item_home_banner_two_botttom)
public class TwoBottomBannerHolder extends BaseRoundCornerHolder<TwoBottomBanner> {

    /**
     * Assigned in injectViews; render dereferences these views without null checks, so injectViews
     * must run first.
     */
    public ViewPager bannerPager;
    public TextView navigationView;
    public ImageView bottomImage;

    /**
     * Created on the first render that has banner data and reused for every later bind of this
     * holder.
     */
    public ViewPagerHandler<BannerBean> pagerHandler;
    public int pageIndex;
    /**
     * Tracking name for the lower image. It starts empty and keeps the last non-null value seen,
     * so an entry without one reuses the previous entry's name.
     */
    public String adMatterName = "";

    public TwoBottomBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        bannerPager = (ViewPager) findView(R.id.banner);
        navigationView = (TextView) findView(R.id.tv_banner_navigation);
        bottomImage = (ImageView) findView(R.id.iv1);

        // The pager and the lower image are sized from the same ratio arguments (1.0, 351, 100,
        // radius24): the pager through calcHeightByRatio directly, the image through
        // applyAdjustedHeight.
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        layoutParams.height = AdjustHeightHelper.calcHeightByRatio(1.0, 351, 100, radius24);

        bannerPager.setLayoutParams(layoutParams);

        applyAdjustedHeight(bottomImage, 1.0, 351, 100, radius24);
    }

    @Override
    public void render() {

        // Forces the cell across every column when the list uses a staggered grid. This runs
        // before the null-data check, so even an unbound cell spans the row.
        if (null != itemView.getLayoutParams() && itemView.getLayoutParams()
                instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams())
                    .setFullSpan(true);//整行展示
        }

        if (data == null)
            return;

        if (data.listBanner != null && data.listBanner.size() > 0) {
            //banner位添加数据
            final List<BannerBean> bannerList = new ArrayList<>();
            for (int i = 0; i < data.listBanner.size(); i++) {
                HomeInfo info = data.listBanner.get(i);
                // Null entries are skipped, so bannerList can be shorter than listBanner or empty.
                // When it is empty, the pager keeps whatever data it already had.
                if (info == null) continue;
                BannerBean bean = new BannerBean();
                bean.setImageUrl(info.img);
                bean.setClickUrl(info.link);
                bean.setRadius(SizeUtils.dp2px(4.0F));
                // The tracking fields, and businessType too, are copied only when tj exists;
                // otherwise they keep BannerBean's defaults.
                if (info.tj != null) {
                    bean.adChannelName = info.tj.adChannelName;
                    bean.adBitName = info.tj.adBitName;
                    bean.adMatterName = info.tj.adMatterName;
                    bean.businessType = info.businessType;
                }
                bannerList.add(bean);

            }
            // The counter is hidden for a single page: one bean gives GONE, three give VISIBLE.
            navigationView.setVisibility(bannerList.size() > 1 ? View.VISIBLE : View.GONE);
            //添加banner
            if (bannerList.size() > 0) {
                // The handler, adapter and listeners are built once per holder. The page listener
                // reads the pager's current count for its total, and later renders only swap data.
                if (pagerHandler == null) {
                    pagerHandler = new ViewPagerHandler(itemView.getContext(), bannerPager);
                    pagerHandler.setupAutoPlay(null, null, 5000L);
                    pagerHandler.setData(bannerList);
                    SimpleImageBannerAdapter adapter = new SimpleImageBannerAdapter<BannerBean>(itemView.getContext(), pagerHandler);
                    adapter.setClickListener((v, item, position) -> trackBannerClick(v, item, position));
                    adapter.setForegroundEnabled(false);
                    // The counter starts at 1 of the list size; the page listener updates it
                    // afterwards.
                    navigationView.setText(String.format("%d/%d", 1, bannerList.size()));
                    pagerHandler.bindAdapter(adapter, new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {
                            // The scroll position is shown as the current number only when it lies
                            // between 1 and the real count. With a real count of 3, position 2
                            // gives "2/3", while position 0 or 4 leaves the text as it was.
                            if (i > 0 && i <= pagerHandler.getRealCount()) {
                                navigationView.setText(String.format("%d/%d", i, pagerHandler.getRealCount()));
                            }
                        }

                        @Override
                        public void onPageSelected(int i) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                } else {
                    pagerHandler.setData(bannerList);
                    // Resets the counter to the first page for the new data.
                    navigationView.setText(String.format("%d/%d", 1, bannerList.size()));
                }
            }
        }

        // Only the first listBottom entry is used; any further entries are ignored.
        if (data.listBottom != null && data.listBottom.size() >= 1) {
            //底部横幅
            HomeInfo bottomInfo = data.listBottom.get(0);
            if (bottomInfo != null) {
                if (bottomInfo.tj != null) {
                    if (bottomInfo.tj.adMatterName != null) {
                        adMatterName = bottomInfo.tj.adMatterName;
                    }
                }
                loadImage(bottomImage, bottomInfo.img);
                bottomImage.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), bottomInfo.link);
                        SATracker.click()
                                .category("广告位"+data.uiType)
                                .action(adMatterName)
                                .label("常规广告位")
                                .track(v);
                    }
                });

            }
        }
    }

    /**
     * Handles a pager page click. The clicked image is cast back to BannerBean and a null item
     * does nothing; otherwise the click URL is opened and a click event is tracked with that
     * bean's adMatterName.
     */
    private void trackBannerClick(ImageView view, NetImage image, int position) {
        BannerBean item = (BannerBean) image;
        if (item == null) {
            return;
        }
        AppUrlUtils.openUrl(view.getContext(), item.getClickUrl(), true);
        SATracker.click()
                 .category("广告位"+data.uiType)
                 .action(item.adMatterName)
                 .label("常规广告位")
                 .track(view);
    }

}
