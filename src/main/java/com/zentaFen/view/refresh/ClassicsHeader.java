/*
 * Subclass of the library's classic header that opens its protected caption fields to setters and
 * adds a title size given in dp. Each setter only assigns a field. Only updateText and
 * setTitleSize change the title view here.
 */
package com.zentaFen.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 经典顶部，扩展ClassicsHeader
 **/
public class ClassicsHeader extends com.scwang.smartrefresh.layout.header.ClassicsHeader {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateText() {
        // The layout editor preview shows the refreshing caption, and a running app shows the
        // pulling caption. The footer's updateText uses the loading caption in the same spot.
        mTitleText.setText(isInEditMode() ? mTextRefreshing : mTextPulling);
    }

    public void setTextFailed(String textFailed) {
        mTextFailed = textFailed;
    }

    public void setTextFinish(String textFinish) {
        mTextFinish = textFinish;
    }

    public void setTextLoading(String textLoading) {
        mTextLoading = textLoading;
    }

    public void setTextPulling(String textPulling) {
        this.mTextPulling = textPulling;
    }

    public void setTextRefreshing(String textRefreshing) {
        mTextRefreshing = textRefreshing;
    }

    public void setTextRelease(String textRelease) {
        mTextRelease = textRelease;
    }

    public void setTextSecondary(String textSecondary) {
        mTextSecondary = textSecondary;
    }

    public void setTextUpdate(String textUpdate) {
        mTextUpdate = textUpdate;
    }

    public void setTitleSize(float size) {
        // The size is read as dp, so a value of 14 keeps the same physical size across screen
        // densities.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
