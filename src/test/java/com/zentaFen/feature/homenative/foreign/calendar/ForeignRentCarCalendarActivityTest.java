package com.zentaFen.feature.homenative.foreign.calendar;

import com.zentaFen.network.LocalApiServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The foreign rental calendar as the home search box opens it: an Intent carrying the current
 * pick-up and return times; confirming writes the chosen times to the foreign storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ForeignRentCarCalendarActivityTest {

    public long pickup;
    public long dropOff;
    public FrcLocalStorage storage;

    public HttpServer server;

    @Before
    public void setUp() throws Exception {
        // the month views ask the book API for holidays; it answers from this machine
        server = LocalApiServer.start(exchange -> {
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{}}");
        });
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        pickup = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 4);
        dropOff = calendar.getTimeInMillis();
        storage = ZZCLocalStorage.getInstance().getForeignStorage();
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    public ForeignRentCarCalendarActivity open() {
        PickDropCalendarBean bean = new PickDropCalendarBean();
        bean.setStartTime(pickup);
        bean.setEndTime(dropOff);
        Calendar today = Calendar.getInstance();
        bean.setStartDisplayTime(today.getTimeInMillis());
        today.add(Calendar.MONTH, 6);
        bean.setEndDisplayTime(today.getTimeInMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForeignRentCarCalendarActivity.class)
                .putExtra("data", bean);
        ForeignRentCarCalendarActivity activity = Robolectric.buildActivity(ForeignRentCarCalendarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void confirmStoresThePickedTimes() {
        ForeignRentCarCalendarActivity activity = open();
        assertTrue(activity.findViewById(R.id.confirm).isEnabled());

        // a new range: one day later for both ends, the wheels keep 10:00
        SimpleMonthAdapter adapter = activity.pickerView.getAdapter();
        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(pickup + 86400000L));
        assertFalse("one day alone cannot be confirmed", activity.findViewById(R.id.confirm).isEnabled());
        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(dropOff + 86400000L));
        assertTrue(activity.findViewById(R.id.confirm).isEnabled());

        activity.findViewById(R.id.confirm).performClick();
        assertEquals(pickup + 86400000L, storage.getPickUpTimeMillis());
        assertEquals(dropOff + 86400000L, storage.getReturnTimeMillis());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRangeShorterThanHalfAnHourIsRefused() {
        long storedPickup = storage.getPickUpTimeMillis();
        long storedReturn = storage.getReturnTimeMillis();
        ForeignRentCarCalendarActivity activity = open();

        // the same day twice, both wheels at 10:00: a span of 0 minutes
        SimpleMonthAdapter adapter = activity.pickerView.getAdapter();
        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(pickup));
        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(pickup));
        View confirm = activity.findViewById(R.id.confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.calendar_car_confirm_marked_words, "30"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(storedPickup, storage.getPickUpTimeMillis());
        assertEquals(storedReturn, storage.getReturnTimeMillis());
    }
}
