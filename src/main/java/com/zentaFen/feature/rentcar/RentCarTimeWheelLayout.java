/*
 * Constraint layout that inflates view_rent_car_time_wheelview into itself and exposes its hour
 * and minute WheelView children. It has only the attribute-set constructor, which is the one used
 * when inflating from XML.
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
 * @description 通用的时间滚轮view
 */
public class RentCarTimeWheelLayout extends ConstraintLayout {

    public WheelView hourWheelView;
    public WheelView minuteWheelView;

    public RentCarTimeWheelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_rent_car_time_wheelview, this);
        // Must come after inflate, since both wheels are looked up among the children it just
        // added; a missing id leaves that field null.
        bindViews();
    }

    private void bindViews() {
        hourWheelView = findViewById(R.id.hourWheelView);
        minuteWheelView = findViewById(R.id.minuteWheelView);
    }

    public WheelView getHourWheelView() {
        return hourWheelView;
    }

    public WheelView getMinuteWheelView() {
        return minuteWheelView;
    }
}
