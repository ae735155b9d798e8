/*
 * Month adapter whose day taps build a two-day selection one tap at a time instead of using the
 * base range behaviour. onCreateViewHolder creates RentCarSimpleMonthView cells set up from the
 * controller's PickDropCalendarBean. onDayClick trims the selected-times list before passing the
 * tap to the base class, and setSelectedDay fills the first or last end of selectedDays.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.SimpleMonthView;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;

/**
 * @description 当日历范围选择的时候采用单点的方式
 */
public class RentCarSimpleMonthAdapter extends SimpleMonthAdapter {

    public RentCarSimpleMonthAdapter(Context context,
                               DatePickerController datePickerController,
                               TypedArray typedArray,
                               boolean animate) {
        super(context, datePickerController, typedArray, animate);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Start time and time zone must be set here, before the view is drawn, because
        // drawMonthNums reads the today calendar that setTimeZone creates.
        RentCarSimpleMonthView v = new RentCarSimpleMonthView(super.context, super.typedArray);
        PickDropCalendarBean bean = controller.getPickDropBean();
        v.setStartTime(bean.getStartDisplayTime());
        v.setTimeZone(bean.timeZone);
        return new ViewHolder(v, this);
    }

    /**
     * An existing single selection is kept only when the new day is not before it.
     * Any other non-empty list is emptied first. As a result, the list never holds more than two
     * days, and a third tap starts a new selection.
     */
    @Override
    public void onDayClick(@Nullable SimpleMonthView view, CalendarDay calendarDay) {
        if (calendarDay == null) {
            return;
        }
        ArrayList<Long> selectedTimes = getSelectedTimes();
        long curSelectedTime = calendarDay.getDate().getTime();
        // Example: the list holds day 10 and day 12 is tapped, so 10 is kept and the list becomes
        // [10, 12]. Tapping day 15 next finds two entries, so the list is cleared and becomes
        // [15].
        if ((selectedTimes.size() != 1
                || DateUtils.daysBetween(selectedTimes.get(0), curSelectedTime) < 0)
                && selectedTimes.size() > 0) {
            selectedTimes.clear();
        }

        selectedTimes.add(curSelectedTime);
        super.onDayClick(view, calendarDay);
    }

    /**
     * A null day is ignored. When a range is already selected, the day becomes its end; otherwise
     * it starts a new selection with no end. The controller is then told, and every month redraws.
     */
    @Override
    public void setSelectedDay(CalendarDay calendarDay) {
        if (calendarDay == null) {
            return;
        }
        if (isRangeSelected()) {
            selectedDays.setLast(calendarDay);
        } else {
            selectedDays.setFirst(calendarDay);
            selectedDays.setLast(null);
        }
        controller.onDateRangeSelected(selectedDays);
        notifyDataSetChanged();
    }
}
