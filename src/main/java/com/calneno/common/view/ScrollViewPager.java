/*
 * Extends the AndroidX ViewPager with a switch that turns off swipe paging, an option to make its
 * height match its tallest child, and a way to set the page-change animation duration. The
 * scrollable flag is read by both touch hooks. The measureViews flag is read on each measure pass.
 */
package com.calneno.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.calneno.common.view.viewpager.FixedSpeedScroller;

import java.lang.reflect.Field;

public class ScrollViewPager extends ViewPager {

    /**
     * While false, both onInterceptTouchEvent and onTouchEvent return false without calling
     * ViewPager, so swipes never turn pages.
     */
    public boolean scrollable = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getScrollable() {
        return this.scrollable;
    }

    public void toggleScrollable() {
        this.scrollable = !this.scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        if (this.scrollable) {
            try {
                intercept = super.onInterceptTouchEvent(ev);
            }

            // an IllegalArgumentException from ViewPager is treated as "do not intercept"
            catch (IllegalArgumentException ex) {}
        }

        return intercept;
    }

    /**
     * Read only in onMeasure, so a change takes effect on the next layout pass.
     */
    public boolean measureViews;

    public void setMeasureViews(boolean measureViews) {
        this.measureViews = measureViews;
    }

    public boolean getMeasureViews() {
        return this.measureViews;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // use the tallest child's unconstrained height as the exact pager height
        if (measureViews) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child is measured at the pager's width with no height limit, so it reports
                // its natural height.
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) height = h;
            }

            // For example, children of 120 and 300 pixels give an exact height of 300; with no
            // children the height becomes 0.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchEvent = false;

        if (this.scrollable) {
            // Returning false while disabled leaves the event unconsumed by the pager.
            touchEvent = super.onTouchEvent(ev);
        }


        return touchEvent;
    }

    public void setScrollable(boolean scroll) {
        this.scrollable = scroll;
    }

    //定义一个设置界面切换速度的方法，该方法通过控制ViewPager的滑动速度实现
    public void setScrollerSpeed(int integer) {
        try {
            // 通过反射拿到ViewPager的私有mScroller变量
            Field field = ViewPager.class.getDeclaredField("mScroller");
            //设置私有变量权限（私有变量的值在外部是访问不到的）
            field.setAccessible(true);
            FixedSpeedScroller sc = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
            //设置滑动速度为integer
            sc.setDuration(integer);
            //将修改完参数的mScroller给到类的参数中
            field.set(this, sc);
            //设置类变量的访问权限
            field.setAccessible(false);
        } catch (Exception e) {
            // If the reflective lookup or assignment fails, the error is only printed and the
            // pager keeps the scroller it already had.
            e.printStackTrace();
        }
    }
}
