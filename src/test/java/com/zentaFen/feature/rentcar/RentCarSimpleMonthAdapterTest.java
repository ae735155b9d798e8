package com.zentaFen.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RentCarSimpleMonthAdapterTest {

    /** The calendar screen: hands out the bean and records the range it is told about. */
    public static class Screen implements DatePickerController {
        public final PickDropCalendarBean bean = new PickDropCalendarBean();
        public SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> range;

        @Override
        public void onDayOfMonthSelected(int selectedItemPosition, int year, int month) {
        }

        @Override
        public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
            range = selectedDays;
        }

        @Override
        public PickDropCalendarBean getPickDropBean() {
            return bean;
        }

        @Override
        public int getMonthCount() {
            return 12;
        }

        @Override
        public int getStartMonthOffset() {
            return 0;
        }

        @Override
        public SimpleMonthAdapter createMonthAdapter(Context context, DatePickerController controller, TypedArray attr, boolean isSubscribe) {
            return new RentCarSimpleMonthAdapter(context, controller, attr, isSubscribe);
        }
    }

    public static SimpleMonthAdapter.CalendarDay day(int dayOfMonth) {
        return new SimpleMonthAdapter.CalendarDay(2030, Calendar.MARCH, dayOfMonth);
    }

    /** Pick-up then a later return day make the range; a third tap starts a new one. */
    @Test
    public void twoTapsMakeTheRangeAndAThirdStartsAgain() {
        Screen screen = new Screen();
        SimpleMonthAdapter adapter = screen.createMonthAdapter(RuntimeEnvironment.getApplication(), screen, null, false);

        adapter.onDayClick(null, day(10));
        adapter.onDayClick(null, day(12));

        assertTrue(adapter.isRangeSelected());
        assertEquals(10, screen.range.getFirst().day);
        assertEquals(12, screen.range.getLast().day);

        adapter.onDayClick(null, day(11));

        assertFalse(adapter.isRangeSelected());
        assertEquals(11, screen.range.getFirst().day);
        assertNull(screen.range.getLast());
    }

    /** A day before the chosen pick-up day replaces it instead of ending the range. */
    @Test
    public void anEarlierDayReplacesThePickUpDay() {
        Screen screen = new Screen();
        SimpleMonthAdapter adapter = screen.createMonthAdapter(RuntimeEnvironment.getApplication(), screen, null, false);

        adapter.onDayClick(null, day(12));
        adapter.onDayClick(null, day(8));

        assertEquals(1, adapter.getSelectedTimes().size());
        assertEquals(8, screen.range.getFirst().day);
        assertNull(screen.range.getLast());
    }
}
