/*
 * Makes the horizontal pager behave vertically by swapping touch coordinates before the base class
 * sees them, and by installing DefaultTransformer to lay the pages out. X and Y are rescaled
 * across the view size so a vertical drag reads as a horizontal one.
 */
package com.calneno.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calneno.common.view.ScrollViewPager;
import com.calneno.common.view.viewpager.transforms.DefaultTransformer;

public class VerticalViewPager extends ScrollViewPager {
    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new DefaultTransformer());
    }

    /**
     * Edits the event in place and returns the same object; applying it twice restores the
     * original coordinates.
     */
    public final MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Each axis is mapped by proportion, e.g. in a 400x800 view a touch at (200, 100) becomes
        // (50, 400).
        float swappedX = (ev.getY() / height) * width;
        float swappedY = (ev.getX() / width) * height;

        ev.setLocation(swappedX, swappedY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
