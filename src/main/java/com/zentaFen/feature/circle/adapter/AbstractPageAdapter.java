/*
 * Supplies ViewPager pages from a list of PageHolder entries, each with a title, fragment class,
 * id and, once created, its fragment. instantiateItem stores each created fragment in its holder,
 * setPages moves holders with a matching id from the old list into the new one so their fragments
 * survive a data reset, and getItemPosition then reports a fragment's new index or POSITION_NONE.
 * getItemId returns the page id, which FragmentPagerAdapter uses to find fragments it already
 * added. setPages has to run before the pager asks for a count, since pages starts null.
 */
package com.zentaFen.feature.circle.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 * Viewpager结合TabLayout的适配器。
 * 动态设置Fragment的数据和标题，并以此复用。
 * 关键点是：通过getPageHolder()从PageHolder获取Fragment对象
 */
public abstract class AbstractPageAdapter extends FragmentPagerAdapter {

    public List<PageHolder> pages;

    /**
     * Held weakly so the adapter does not keep the activity alive; getItem uses it as the context
     * for new fragments.
     */
    public final WeakReference<Activity> activityRef;

    public AbstractPageAdapter(@NonNull FragmentManager fm, @NonNull Activity activity) {
        super(fm);
        this.activityRef = new WeakReference<>(activity);
    }

    public PageHolder getPageHolder(int position) {
        return pages.get(position);
    }

    public abstract Bundle getPageArguments(int position);

    public void setPages(@NonNull List<PageHolder> pages) {
        // A first or empty list is taken as is, since there is nothing to reuse.
        if (this.pages == null || this.pages.isEmpty()) {
            this.pages = pages;
            return;
        }
        for (int i = 0; i < pages.size(); i ++) {
            PageHolder page = pages.get(i);
            // 之前存在的Fragment复用
            int pos = this.pages.indexOf(page);
            if (pos > -1) {
                pages.set(i, this.pages.remove(pos));
            }
        }
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        PageHolder page = getPageHolder(position);
        if (page != null) {
            // A fragment already recorded in the holder is returned again instead of building a
            // new one.
            if (page.fragment != null) {
                return page.fragment;
            }
            // New fragments are built from the class name and get arguments only when
            // getPageArguments returns a non-null bundle.
            Fragment fragment = Fragment.instantiate(activityRef.get(), page.fragmentClass.getName());
            Bundle bundle = getPageArguments(position);
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }
        return new Fragment();
    }

    // 以页面的id作为itemId，没有页面时使用默认值
    @Override
    public long getItemId(int position) {
        PageHolder page = getPageHolder(position);
        if (page != null) {
            return page.id;
        }
        return super.getItemId(position);
    }

    // 重设数据后，找到position，复用之前的Fragment
    @Override
    public int getItemPosition(@NonNull Object object) {
        PageHolder page;
        // Compares by identity, so a fragment whose holder was dropped in setPages gets
        // POSITION_NONE and the pager removes it.
        for (int i = 0; i < pages.size(); i ++) {
            page = getPageHolder(i);
            if (page != null && page.fragment == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageHolder page = getPageHolder(position);
        if (page != null) {
            return page.title;
        }
        return "";
    }

    // 记录已创建的Fragment，供setPages时复用
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        PageHolder page = getPageHolder(position);
        // Only the first fragment seen for a holder is recorded, so a holder carried over by
        // setPages keeps its original fragment.
        if (page != null && page.fragment == null) {
            page.fragment = fragment;
        }
        return fragment;
    }

    static public class PageHolder {
        public String title;
        public Fragment fragment;
        public Class fragmentClass;
        public long id;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PageHolder pageHolder = (PageHolder) o;
            // Equality and hash use id alone, so holders with different titles or classes but the
            // same id count as the same page.
            return id == pageHolder.id;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }
    }
}
