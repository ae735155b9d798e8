/*
 * Calendar handler that labels the selected range with its rental-day count, which MHLocalStorage
 * computes from the handler's pick-up and drop-off millis; the count is formatted into a string
 * resource.
 */
package com.zentaFen.feature.homenative.motorhome.calendar;

import android.content.Context;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.CalendarRentCarHandler;
import com.zentaFen.feature.homenative.motorhome.MHLocalStorage;

class ForeignMotorHandler extends CalendarRentCarHandler {
    public ForeignMotorHandler(Context context, PickDropCalendarBean bean) {
        super(context, bean);
    }

    @Override
    public CharSequence getExtraLabel() {
        return context.getString(R.string.calendar_car_time_6, String.valueOf(MHLocalStorage.getRentalDays(pickupMillis, dropOffMillis)));
    }
}
