/*
 * ViewPager whose paging can be switched off: while locked is true, touch events are neither
 * intercepted nor handled, so swipes do not change pages.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可锁定滑动的ViewPager，并忽略父类拦截触摸事件时抛出的IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {
    /**
     * Starts false in both constructors; changed through toggleLocked or setLocked.
     */
    public boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    public boolean getLocked(){
        return locked;
    }
    public void toggleLocked() {
        locked = !locked;
    }

    //锁定时不拦截触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the pager's own interception is swallowed and
                // the event is not intercepted, so it passes on to the child.
                return false;
            }
        }
        return false;
    }

    //锁定时不处理触摸事件，禁止左右滑动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!locked) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
