/*
 * Extends ViewPager so every touch event it handles is first passed to an optional dependent view,
 * letting that view follow the same gesture. The dependent view's return value is ignored and the
 * result comes from the pager's own handling alone. A null dependent view turns forwarding off.
 */
package com.zentaFen.feature.home.launch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ScrollDependentViewPager extends ViewPager {
    public View dependentView;

    public ScrollDependentViewPager(@NonNull Context context) {
        super(context);
    }

    public ScrollDependentViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dependentView != null) {
            dependentView.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void setDependentView(View dependentView) {
        this.dependentView = dependentView;
    }
}
