/*
 * Renders a full-row home feed cell that pairs an auto-playing banner pager and page counter with
 * a single image, filled from a TwoTopBanner's listBanner and its first listBottom entry.
 * injectViews sizes the pager and the image. render maps each non-null banner entry to a
 * BannerBean and builds the ViewPagerHandler and adapter once; later binds only swap data. Clicks
 * on either part open the entry's link, and no click tracking is sent here.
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
import com.zentaFen.feature.homenative.foreign.bean.TwoTopBanner;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.model.BannerBean;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.ArrayList;
import java.util.List;

@HolderRes(R.layout.item_home_banner_two_top)
public class TwoTopBannerHolder extends BaseRoundCornerHolder<TwoTopBanner> {

    /**
     * Assigned in injectViews. topImage (iv1) is the view that shows the listBottom image.
     */
    public ViewPager bannerPager;
    public TextView navigationView;
    public ImageView topImage;

    /**
     * Built on the first render that has banner data and kept for every later bind.
     */
    public ViewPagerHandler<BannerBean> pagerHandler;

    public TwoTopBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        bannerPager = (ViewPager) findView(R.id.banner);
        navigationView = (TextView) findView(R.id.tv_banner_navigation);
        topImage = (ImageView) findView(R.id.iv1);

        // The pager and topImage are sized from the same ratio arguments (1.0, 351, 100,
        // radius24): the pager directly, the image through applyAdjustedHeight.
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        layoutParams.height = AdjustHeightHelper.calcHeightByRatio(1.0, 351, 100, radius24);
        bannerPager.setLayoutParams(layoutParams);

        applyAdjustedHeight(topImage, 1.0, 351, 100, radius24);
    }

    @Override
    public void render() {
        // Spans the full row in a staggered grid. This runs before the null-data check, so it
        // applies even when nothing is bound.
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
                // Null entries are dropped. If every entry is null, the list stays empty and the
                // pager keeps its previous data.
                if (info == null) continue;
                BannerBean bean = new BannerBean();
                bean.setImageUrl(info.img);
                bean.setClickUrl(info.link);
                bean.setRadius(SizeUtils.dp2px(4.0F));
                // The tracking fields and businessType are filled only when tj is present.
                if (info.tj != null) {
                    bean.adChannelName = info.tj.adChannelName;
                    bean.adBitName = info.tj.adBitName;
                    bean.adMatterName = info.tj.adMatterName;
                    bean.businessType = info.businessType;
                }
                bannerList.add(bean);
            }

            // One page hides the counter; two or more show it.
            navigationView.setVisibility(bannerList.size()> 1 ? View.VISIBLE : View.GONE);

            //添加banner
            if (bannerList.size() > 0) {
                // Setup happens once per holder. The page listener reads the pager's current count
                // for its total, and later renders only call setData.
                if (pagerHandler == null) {
                    pagerHandler = new ViewPagerHandler(itemView.getContext(), bannerPager);
                    pagerHandler.setupAutoPlay(null, null,5000L);
                    pagerHandler.setData(bannerList);
                    SimpleImageBannerAdapter adapter = new SimpleImageBannerAdapter<BannerBean>(itemView.getContext(), pagerHandler);
                    // A page click casts the image back to BannerBean and opens its click URL; a
                    // null bean is ignored.
                    adapter.setClickListener((v, image, position) -> {
                        BannerBean bean = (BannerBean) image;
                        if (bean == null) {
                            return;
                        }
                        AppUrlUtils.openUrl(v.getContext(), bean.getClickUrl(), true);
                    });
                    adapter.setForegroundEnabled(false);
                    navigationView.setText(String.format("%d/%d", 1, bannerList.size()));

                    pagerHandler.bindAdapter(adapter, new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {
                            // Only positions from 1 to the real count update the text. With 4 real
                            // pages, position 3 shows "3/4", and position 0 changes nothing.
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
                    // New data restarts the counter at "1/N", where N is the new list size.
                    navigationView.setText(String.format("%d/%d", 1, bannerList.size()));
                }
            }
        }

        if (data.listBottom != null && data.listBottom.size() >= 1) {
            //底部横幅
            HomeInfo bottomInfo = data.listBottom.get(0);
            if (bottomInfo != null) {
                loadImage(topImage, bottomInfo.img);
                topImage.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Routes to the link captured at bind time for this entry.
                        AppUrlUtils.routeAndOpen(itemView.getContext(), bottomInfo.link);
                    }
                });
            }
        }
    }
}
