/*
 * Supplies the texts for the foreign rental calendar: the extra label shows the day count between
 * the chosen pickup and drop-off, and the title joins a saved landmark text with a one-day notice.
 */
package com.zentaFen.feature.homenative.foreign.calendar;

import android.content.Context;
import android.text.TextUtils;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.CalendarRentCarHandler;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.calneno.common.util.SPUtils;

class ForeignRentCarHandler extends CalendarRentCarHandler {
    public ForeignRentCarHandler(Context context, PickDropCalendarBean pickDropBean) {
        super(context, pickDropBean);
    }

    @Override
    public CharSequence getExtraLabel() {
        String pickupTime = pickupDate + " " + pickupHour + ":" + pickupMinute;
        String dropOffTime = dropOffDate + " " + dropOffHour + ":" + dropOffMinute;
        // Each end is joined as "date hour:minute", so hour "10" and minute "30" give "<date>
        // 10:30"; the foreign storage turns the pair into a day count, which fills the resource
        // string.
        String countDays = String.valueOf(ZZCLocalStorage.getInstance().getForeignStorage().computeDaysBetween(pickupTime, dropOffTime));
        return context.getString(R.string.calendar_car_time_6, countDays);
    }

    @Override
    public CharSequence getTitleText() {
        // oneDay is true only when both hour and minute match; then the notice is left out, giving
        // "" or the landmark alone, otherwise the notice stands alone or follows the landmark
        // after a full-width comma.
        boolean oneDay = TextUtils.equals(pickupHour, dropOffHour) && TextUtils.equals(pickupMinute, dropOffMinute);
        String landmarkContent = SPUtils.getString("key_car_dialog_landmark_content", "");
        if (TextUtils.isEmpty(landmarkContent)) {
            return oneDay ? "" : context.getString(R.string.rent_car_time_one_day);
        }
        return oneDay ? landmarkContent : String.format("%s，%s", landmarkContent, context.getString(R.string.rent_car_time_one_day));
    }
}
