/*
 * Base PagerAdapter for banners that takes its page count from a shared ViewPagerHandler and
 * leaves page building to subclasses, whose instantiateItem must return the very View it added to
 * the container.
 */
package com.zentaFen.feature.home.index;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zentaFen.tool.ViewPagerHandler;

/**
 * 首页Banner 适配器基类
 */
public abstract class BannerAdapter<D> extends PagerAdapter {
    public Context context;
    public ViewPagerHandler<D> viewPagerHandler;

    public BannerAdapter(Context context, ViewPagerHandler<D> viewPagerHandler) {
        this.context = context;
        this.viewPagerHandler = viewPagerHandler;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewPagerHandler.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged, so
     * new handler data is shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
