package com.zentaFen.feature.homenative.crc.calendar;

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
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.event.CrcCalendarChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The domestic rental calendar as the domestic search box opens it: a range shorter than the
 * minimum rental hours is refused, a valid one is posted back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrcCalendarActivityTest {

    private HttpServer server;
    public final List<CrcCalendarChangeEvent> events = new ArrayList<>();

    @Subscribe
    public void onChange(CrcCalendarChangeEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // the month views ask the book API for holidays; it answers from this machine
        server = LocalApiServer.start(exchange -> {
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{}}");
        });
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LocalApiServer.stop(server);
    }

    @Test
    public void aRangeBelowTheMinimumHoursIsRefusedAndAValidOneIsPosted() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long pickup = calendar.getTimeInMillis();
        long dropOff = pickup + 4 * 86400000L;
        PickDropCalendarBean bean = new PickDropCalendarBean();
        bean.setStartTime(pickup);
        bean.setEndTime(dropOff);
        Calendar today = Calendar.getInstance();
        bean.setStartDisplayTime(today.getTimeInMillis());
        today.add(Calendar.MONTH, 6);
        bean.setEndDisplayTime(today.getTimeInMillis());
        bean.setReturnOffset(2);
        bean.setDropDescription("searchBox");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrcCalendarActivity.class).putExtra("data", bean);
        CrcCalendarActivity activity = Robolectric.buildActivity(CrcCalendarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleMonthAdapter adapter = activity.pickerView.getAdapter();
        View confirm = activity.findViewById(R.id.confirm);

        // the same day twice, both wheels at 10:00: less than the two hours asked for
        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(pickup));
        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(pickup));
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.calendar_car_confirm_marked_words_crc, "2"), ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());

        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(pickup + 86400000L));
        adapter.onDayClick(null, new SimpleMonthAdapter.CalendarDay(dropOff));
        confirm.performClick();
        assertEquals(1, events.size());
        assertEquals(pickup + 86400000L, events.get(0).pickUpMillis);
        assertEquals(dropOff, events.get(0).dropOffMillis);
        assertEquals("searchBox", events.get(0).source);
        assertTrue(activity.isFinishing());
    }
}
