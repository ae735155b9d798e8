// Stand-in for the calendar list view library (com.andexert.calendarlistview), which is not
// served: the screen that hosts a DayPickerView answers these calls. Written from the callers.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.content.res.TypedArray;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;

public interface DatePickerController {

    /** A day was tapped in the month at the given position. */
    void onDayOfMonthSelected(int selectedItemPosition, int year, int month);

    /** The selected range changed. */
    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);

    /** The times and limits the calendar was opened with. */
    PickDropCalendarBean getPickDropBean();

    /** Number of months shown. */
    int getMonthCount();

    /** Month offset of the first month shown, counted from the bean's first selectable time. */
    int getStartMonthOffset();

    /** Creates the month adapter. */
    SimpleMonthAdapter createMonthAdapter(Context context, DatePickerController controller, TypedArray attr, boolean isSubscribe);
}
