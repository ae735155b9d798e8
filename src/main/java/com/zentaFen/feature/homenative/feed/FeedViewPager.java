/*
 * A ViewPager whose touch handling is replaced by the scrollable flag, and which hands nested
 * flings to the current FeedFragment. When scrollable is false, touches are neither intercepted
 * nor handled, so they stay with the child views. Fling forwarding works only when the adapter is
 * a CustomFragmentPageAdapter and the current page is a FeedFragment.
 */
package com.zentaFen.feature.homenative.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentaFen.common.base.CustomFragmentPageAdapter;

public class FeedViewPager extends ViewPager {

    public boolean scrollable;

    public FeedViewPager(@NonNull Context context) {
        super(context);
    }

    public FeedViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The pager's own paging logic is never reached. The result only decides whether every
        // touch is taken from the children.
        return scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // 将 fling 转交给当前的 FeedFragment 处理
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof CustomFragmentPageAdapter) {
            Fragment item = ((CustomFragmentPageAdapter) adapter).getCurrentFragment();
            if (item instanceof FeedFragment) {
                ((FeedFragment) item).fling(velocityX, velocityY);
            }
        }
        // Always reports the fling as consumed, even when no FeedFragment received it, so the
        // nested-scroll parent does not fling as well.
        return true;
    }

}
