/*
 * Calendar list view whose onAdapterSet hook throws away any selection the adapter carries.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.util.AttributeSet;

import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;

/**
 * @description 处理日历一些特殊的逻辑
 */
public class RentCarDayPickerView extends DayPickerView {

    public RentCarDayPickerView(Context context) {
        super(context);
    }

    public RentCarDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAdapterSet() {
        // When an adapter is present, its selected times are emptied and its selected day is reset
        // to a blank CalendarDay, so each newly set adapter starts with nothing chosen.
        SimpleMonthAdapter adapter = b;
        if(adapter != null) {
            adapter.getSelectedTimes().clear();
            b.setSelectedDay(new SimpleMonthAdapter.CalendarDay());
        }
    }
}
