/*
 * Inflates a five-wheel time picker layout (year, month, day, hour, minute) into itself and keeps
 * a reference to each WheelView for callers to configure. It holds no values or listeners of its
 * own.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.views.WheelView;

public class CharterCarTimeWheelLayout extends ConstraintLayout {
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minuteWheel;

    public CharterCarTimeWheelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the children, which must happen before
        // initWheels looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.layout_charter_wheel_time, this);
        initWheels();
    }

    private void initWheels() {
        yearWheel = findViewById(R.id.yearWheelView);
        monthWheel = findViewById(R.id.monthWheelView);
        dayWheel = findViewById(R.id.dayWheelView);
        hourWheel = findViewById(R.id.hourWheelView);
        minuteWheel = findViewById(R.id.minuteWheelView);
    }

    public WheelView getYearWheelView() {
        return yearWheel;
    }

    public WheelView getMonthWheelView() {
        return monthWheel;
    }

    public WheelView getDayWheelView() {
        return dayWheel;
    }

    public WheelView getHourWheelView() {
        return hourWheel;
    }

    public WheelView getMinuteWheelView() {
        return minuteWheel;
    }
}
