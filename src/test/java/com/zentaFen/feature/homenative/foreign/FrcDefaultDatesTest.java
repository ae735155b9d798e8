package com.zentaFen.feature.homenative.foreign;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.util.DateUtils;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.foreign.holder.HomeHeaderHolder;
import com.zentaFen.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * The rent-car tab's dates with nothing stored yet: pick-up ten days from today at 10:00, return
 * a week later, also where the days run into the next month or year.
 */
@RunWith(RobolectricTestRunner.class)
public class FrcDefaultDatesTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> LocalApiServer.reply(exchange, exchange.getRequestURI().getPath().equals("/app/v2/index/zzc")
                ? "{\"code\":200,\"data\":{\"list\":[{\"uiType\":\"interval\"}]}}" : "{\"code\":200,\"data\":{}}"));
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
        DateUtils.timeOffset = 0;
    }

    private static void today(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 9, 0, 0);
        DateUtils.setCurrentTime(calendar.getTimeInMillis());
    }

    private static String day(long millis) {
        return DateUtils.format(millis, "yyyy-MM-dd HH:mm");
    }

    @Test
    public void theHomeTabSearchesAWeekFromTheDefaultPickUpInDecember() {
        today(2026, Calendar.DECEMBER, 15);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MainFragment main = (MainFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainFragment).findFirst().orElse(null);
        ForeignRentCarFragment rentCar = (ForeignRentCarFragment) main.zzcFragment.getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof ForeignRentCarFragment).findFirst().orElse(null);
        waitFor(() -> rentCar.adapter.getItemCount() > 0);
        RecyclerView list = rentCar.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        HomeHeaderHolder header = (HomeHeaderHolder) list.findViewHolderForAdapterPosition(0);

        assertEquals("7" + home.getString(R.string.home_day), header.dayCountTv.getText().toString());
        header.searchTv.performClick();
        Intent carList = shadowOf(home).getNextStartedActivity();
        String opened = Uri.decode(carList.toUri(0));
        assertTrue(opened, opened.contains("day_count=7"));
        assertTrue(opened, opened.contains("from_date_0=2026-12-25") && opened.contains("to_date_0=2027-01-01"));
    }

    @Test
    public void theDefaultsFollowTheDaysIntoTheNextMonthAndYear() {
        FrcLocalStorage storage = ZZCLocalStorage.getInstance().getForeignStorage();
        // pick-up in this month, return in the next one
        today(2026, Calendar.NOVEMBER, 18);
        assertEquals("2026-11-28 10:00 2026-12-05 10:00", day(storage.getPickUpTimeMillis()) + " " + day(storage.getReturnTimeMillis()));
        // pick-up already in the next year
        today(2026, Calendar.DECEMBER, 25);
        assertEquals("2027-01-04 10:00 2027-01-11 10:00", day(storage.getPickUpTimeMillis()) + " " + day(storage.getReturnTimeMillis()));
        assertEquals(7, storage.getRentalDays());
    }
}
