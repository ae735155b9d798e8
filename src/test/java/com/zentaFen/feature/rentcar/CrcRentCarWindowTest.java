package com.zentaFen.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.crc.calendar.CrcCalendarActivity;
import com.zentaFen.feature.homenative.event.CrcCalendarChangeEvent;
import com.zentaFen.feature.place.PlaceApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The domestic rental search window over the car list: its dates open the domestic calendar,
 * the calendar's answer updates the window, and search saves the times and posts the search.
 */
@RunWith(RobolectricTestRunner.class)
public class CrcRentCarWindowTest {

    public final List<RentCarInfo> searches = new ArrayList<>();

    @Subscribe
    public void onSearch(RentCarInfo info) {
        searches.add(info);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CrcRentCarWindow.instance = null;
    }

    @Test
    public void calendarAnswerUpdatesTheWindowAndSearchPostsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        RentCarInfo info = new RentCarInfo("crc_search");
        info.uiStyle = "crc";
        info.pickUpMillis = calendar.getTimeInMillis();
        info.dropOffMillis = info.pickUpMillis + 2 * 86_400_000L;
        info.pickUpCityName = "Hangzhou";
        info.dropOffCityName = "Hangzhou";

        CrcRentCarWindow window = PlaceApi.createCrcRentCarWindow(activity, activity.getWindow().getDecorView(), info);
        ShadowLooper.idleMainLooper();
        assertTrue(window.isPopupShowing());

        window.findChildView(R.id.pickupDateTv).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrcCalendarActivity.class.getName(), opened.getComponent().getClassName());
        PickDropCalendarBean bean = opened.getParcelableExtra("data");
        assertEquals(info.pickUpMillis, bean.getStartTime());
        assertEquals(info.dropOffMillis, bean.getEndTime());
        assertEquals("CrcRentCarWindow", bean.getDropDescription());

        long pickUp = info.pickUpMillis + 86_400_000L;
        long dropOff = pickUp + 3 * 86_400_000L;
        CrcCalendarChangeEvent.post(pickUp, dropOff, "CrcRentCarWindow");
        ShadowLooper.idleMainLooper();
        assertEquals(pickUp, window.dateHandler.timeInfo.pickUpMillis);
        assertTrue(((TextView) window.findChildView(R.id.dayCountTv)).getText().toString().contains("3"));

        window.findChildView(R.id.searchTv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, searches.size());
        assertEquals(pickUp, searches.get(0).pickUpMillis);
        assertEquals(dropOff, searches.get(0).dropOffMillis);
        assertEquals(pickUp, ZZCLocalStorage.getInstance().getCrcStorage().getPickTime());
        assertFalse(window.isPopupShowing());
    }
}
