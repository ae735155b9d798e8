package com.zentaFen.common.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A fragment pager adapter whose fragments are found again by a tag the subclass may choose
 * ({@link #getFragmentTag(int)}), so pages survive recreation under stable names. Pages that are
 * swiped away are detached, not removed; only the current page is resumed.
 */
public abstract class CustomFragmentPageAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    public FragmentTransaction curTransaction;
    public Fragment currentFragment;
    public int containerId = View.NO_ID;

    public CustomFragmentPageAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public String getFragmentTag(int position) {
        return "android:switcher:" + containerId + ":" + position;
    }

    public String getTabTitle(int position) {
        CharSequence title = getPageTitle(position);
        return title == null ? null : title.toString();
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        containerId = container.getId();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        containerId = container.getId();
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        String tag = getFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(containerId, fragment, tag);
        }
        if (fragment != currentFragment) {
            curTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        curTransaction.detach(fragment);
        if (fragment == currentFragment) {
            currentFragment = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            if (currentFragment != null) {
                curTransaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED);
            }
            curTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }
}
