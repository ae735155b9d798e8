package com.zentaFen.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zentaFen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The airport drop-off time picker of the charter tab: its wheels offer the days, hours and
 * minutes of the service's range in the airport's zone, and confirm hands back the chosen time.
 */
@RunWith(RobolectricTestRunner.class)
public class ATSDateDialogTest {

    private static long utc(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(2030, Calendar.MARCH, day, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void wheelsKeepToTheRangeAndConfirmHandsBackTheTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ATSDateDialog dialog = new ATSDateDialog(activity);
        dialog.setupCalendar(utc(10, 9, 40), utc(12, 18, 10), 15, "UTC");
        List<Long> picked = new ArrayList<>();
        dialog.setOnPickDateListener(picked::add);
        dialog.show();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals(3, dialog.calendarHandler.dateLabels.size());
        assertEquals(9, (int) dialog.calendarHandler.hourValues.get(0));
        assertEquals(List.of(40, 55), dialog.calendarHandler.minuteValues);

        // The next hour offers every step of the hour; the minute falls back to the first one.
        dialog.calendarHandler.hourWheel.scroll(1, 0);
        assertEquals(List.of(0, 15, 30, 45), dialog.calendarHandler.minuteValues);
        assertTrue(((TextView) dialog.findViewById(R.id.dateTv)).getText().toString().contains("10时00分"));

        // The last day ends at the range's last hour.
        dialog.calendarHandler.dateWheel.scroll(2, 0);
        assertEquals(18, (int) dialog.calendarHandler.hourValues.get(dialog.calendarHandler.hourValues.size() - 1));

        dialog.findViewById(R.id.confirmTv).performClick();
        assertEquals(List.of(utc(12, 10, 0)), picked);
        assertFalse(dialog.isShowing());
    }
}
