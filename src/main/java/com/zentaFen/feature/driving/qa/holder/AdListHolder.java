/*
 * Shows a row of ad banners in a list item, or collapses the item when there are no ads. initView
 * builds a small pool of image models and keeps the item's layout params; bindData turns each ad
 * into an image model, hands the list to a banner handler it creates on the first bind with ads
 * and reuses after, and writes the chosen size back to the item.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.AdList;
import com.zentaFen.feature.home.index.SimpleImageBannerAdapter;
import com.zentaFen.model.NetImage;
import com.zentaFen.tool.ViewPagerHandler;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.util.ArrayList;
import java.util.List;

@HolderRes(R.layout.item_group_ad_list)
public class AdListHolder extends TalentHolder<AdList> {
    public ViewPager viewPager;
    public LinearLayout navigationLayout;
    /**
     * Pool size: ad lists of this length or shorter reuse the pooled images, longer lists get new
     * images on every bind.
     */
    public static final int BANNER_COUNT = 2;
    public ViewPagerHandler<NetImage> bannerHandler;
    public SparseArrayCompat<NetImage> imageCache;
    public int cornerRadius;
    public RecyclerView.LayoutParams layoutParams;
    public int bannerHeight;

    public AdListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        // Must be set before the pool is filled below, since createImage reads cornerRadius.
        cornerRadius = SizeUtils.dp2px(32);
        viewPager = findView(R.id.common_viewpager);
        navigationLayout = findView(R.id.ll_banner_navigation);
        imageCache = new SparseArrayCompat<>();
        for (int i = 0; i < BANNER_COUNT; i++) {
            imageCache.put(i, createImage());
        }
        // The cast needs the item's params to be RecyclerView.LayoutParams; this same object is
        // resized in every bindData.
        layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        bannerHeight = (SizeUtils.dp2px(96));
    }

    @Override
    public void bindData() {
        // Zero width and height together with GONE keep an empty ad row from taking any space in
        // the list.
        if (data == null || data.adList == null || data.adList.isEmpty()) {
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        } else {
            layoutParams.height = bannerHeight;
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
            final List<NetImage> list = new ArrayList<>();
            for (int i = 0; i < data.adList.size(); i++) {
                NetImage image;
                // With two ads, i is 0 and 1 and maps onto the two pooled images, whose fields are
                // overwritten each bind; with three ads all three images are new.
                if (data.adList.size() <= BANNER_COUNT) {
                    image = imageCache.valueAt(i);
                } else {
                    image = createImage();
                }
                image.setRadius(cornerRadius);
                image.setTitle(data.adList.get(i).title);
                image.setImageUrl(data.adList.get(i).imageUrl);
                image.setClickUrl(data.adList.get(i).url);
                list.add(image);
            }
            // The handler, its auto-scroll, indicator container and adapter are set up once; later
            // binds only swap in the new image list.
            if (bannerHandler == null) {
                bannerHandler = new ViewPagerHandler<>(itemView.getContext(), viewPager);
                bannerHandler.startAutoScroll(null, null, 3000);
                bannerHandler.setIndicatorContainer(navigationLayout);
                bannerHandler.setData(list);
                SimpleImageBannerAdapter adapter = new SimpleImageBannerAdapter<>(itemView.getContext(), bannerHandler);
                bannerHandler.setAdapter(adapter);
            } else {
                bannerHandler.setData(list);
            }
        }
        // Runs after both branches so the size chosen above takes effect.
        itemView.setLayoutParams(layoutParams);
    }

    public final NetImage createImage() {
        NetImage image = new NetImage();
        image.setRadius(cornerRadius);
        return image;
    }
}
