/*
 * Builds a compound view that inflates the three-wheel time layout into itself and exposes its
 * date, hour and minute wheels. ATSDateDialog finds this view in its layout and hands it to
 * ATSCalendarHandler.bindWheels, which drives the wheels through these getters.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.views.WheelView;

public class ATSTimeWheelLayout extends ConstraintLayout {
    public ATSTimeWheelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children directly, so initWheelViews can
        // find them right after.
        LayoutInflater.from(context).inflate(R.layout.layout_ats_wheel_time,this);
        initWheelViews();
    }
    //region:滑轮
    public WheelView dateWheelView,hourWheelView,minuteWheelView;//时间

    /**
     * Each field stays null if the layout lacks the matching id.
     */
    private void initWheelViews() {
        dateWheelView = findViewById(R.id.dateWheelView);
        hourWheelView = findViewById(R.id.hourWheelView);
        minuteWheelView = findViewById(R.id.minuteWheelView);
    }

    public WheelView getDateWheelView() {
        return dateWheelView;
    }

    public WheelView getHourWheelView() {
        return hourWheelView;
    }

    public WheelView getMinuteWheelView() {
        return minuteWheelView;
    }
    //endregion
}
