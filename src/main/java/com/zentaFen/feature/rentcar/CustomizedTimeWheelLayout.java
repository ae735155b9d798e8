/*
 * A ConstraintLayout that inflates a three-wheel time layout into itself and exposes its year,
 * month and day WheelView instances through public fields and matching getters.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.views.WheelView;

/**
 * 定制游 - 选择时间 - 时间滚轮
 */
public class CustomizedTimeWheelLayout extends ConstraintLayout {

    public WheelView yearWheelView;
    public WheelView monthWheelView;
    public WheelView dayWheelView;

    public CustomizedTimeWheelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_customized_wheel_time, this);
        // Bound right after inflation, so the fields are set before the constructor returns. An id
        // missing from the layout leaves its field null.
        bindWheelViews();
    }

    private void bindWheelViews() {
        yearWheelView = findViewById(R.id.yearWheelView);
        monthWheelView = findViewById(R.id.monthWheelView);
        dayWheelView = findViewById(R.id.dayWheelView);
    }

    public WheelView getDayWheelView() {
        return dayWheelView;
    }

    public WheelView getMonthWheelView() {
        return monthWheelView;
    }

    public WheelView getYearWheelView() {
        return yearWheelView;
    }

}
