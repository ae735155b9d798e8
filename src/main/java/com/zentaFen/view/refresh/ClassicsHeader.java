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

    /**
     * In edit mode the title shows the value stored by setTextRefreshing, otherwise the one stored
     * by setTextPulling. The setters only store text, so call this afterwards to refresh the
     * title.
     */
    public void updateText() {
        d.setText(isInEditMode() ? A : z);
    }

    public void setTextFailed(String textFailed) {
        H = textFailed;
    }

    public void setTextFinish(String textFinish) {
        G = textFinish;
    }

    public void setTextLoading(String textLoading) {
        B = textLoading;
    }

    public void setTextPulling(String textPulling) {
        this.z = textPulling;
    }

    public void setTextRefreshing(String textRefreshing) {
        A = textRefreshing;
    }

    public void setTextRelease(String textRelease) {
        D = textRelease;
    }

    public void setTextSecondary(String textSecondary) {
        N = textSecondary;
    }

    public void setTextUpdate(String textUpdate) {
        J = textUpdate;
    }

    /**
     * The size is read as dp, so it scales with screen density.
     */
    public void setTitleSize(float size) {
        d.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
