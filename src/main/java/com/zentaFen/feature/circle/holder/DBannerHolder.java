/*
 * Full-width list row that shows the discovery banner carousel. On the first render that has
 * banners, it builds a ViewPagerHandler with a rectangle indicator and 5-second autoplay. It also
 * attaches a CircleBannerAdapter whose clicks open the banner URL. Later renders only pass the new
 * banner list to the existing handler.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.CircleBannerBean;
import com.zentaFen.feature.circle.bean.DLabelHeadBean;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_discovery_banner)
public class DBannerHolder extends TalentSupportHolder<CircleBannerBean> {

    public final ViewPager viewPager;
    public final LinearLayout navigationLayout;

    public ViewPagerHandler<DLabelHeadBean.DBannerBean> viewPagerHandler;

    public DBannerHolder(View itemView) {
        super(itemView);
        viewPager = (ViewPager) itemView.findViewById(R.id.common_viewpager);
        navigationLayout = (LinearLayout) itemView.findViewById(R.id.ll_banner_navigation);
    }


    @Override
    public void render() {
        // In a staggered grid the row spans every column; layout params from other layout managers
        // are left unchanged.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams itemPrams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            itemPrams.setFullSpan(true);
        }

        // With no data, or an empty or null banner list, nothing is built or updated, so a reused
        // holder keeps its previous pages.
        if (data != null && data.banner != null && data.banner.size() > 0) {

            // The handler and adapter are created once per holder and reused on later binds.
            if (viewPagerHandler == null) {
                viewPagerHandler = new ViewPagerHandler<>(getContext(),
                        viewPager);
                viewPagerHandler.setIndicator(navigationLayout,
                        R.drawable.selector_banner_indicator_rectangle);
                // 5000 ms between automatic page changes.
                viewPagerHandler.setAutoPlay(null, null, 5000l);
                viewPagerHandler.setData(data.banner);
                CircleBannerAdapter circleBannerAdapter = new CircleBannerAdapter(getContext(),
                        viewPagerHandler);
                // Each click passes the banner URL, with the page's context, to
                // AppUrlUtils.openUrlIfValid.
                circleBannerAdapter.setClickListener((page, bannerBean, pos) -> AppUrlUtils.openUrlIfValid(page.getContext(), bannerBean.url, false));
                viewPagerHandler.setAdapter(circleBannerAdapter);
            } else {
                viewPagerHandler.setData(data.banner);
            }

        }
    }


}
