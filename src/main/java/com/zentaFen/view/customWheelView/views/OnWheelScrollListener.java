package com.zentaFen.view.customWheelView.views;

/** Told when the user starts and stops scrolling the wheel. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
