/*
 * Scroller that runs every scroll for the same time by replacing any duration given to startScroll
 * with its own duration field, which is 500 ms unless setDuration changes it.
 */
package com.calneno.common.view.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定移动时间
 */
public class FixedSpeedScroller extends Scroller {

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Read at each startScroll call, so setDuration affects later scrolls only.
     */
    public int duration = 500;


    public void setDuration(int myTime) {
        duration = myTime;

    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * Overriding this form too stops it from falling back to Scroller's default duration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
