package com.zentaFen.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The date-only search window that the car list page opens: a rental under half an hour is
 * refused; a valid one is stored for the foreign search and posted to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RentCarDateWindowTest {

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
        RentCarDateWindow.instance = null;
    }

    @Test
    public void aTooShortRentalIsRefusedAndAValidOneIsSearched() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RentCarInfo info = new RentCarInfo("search");
        info.anchorTag = "rn";
        info.uiStyle = "car";
        info.timeToolStyle = "time";
        info.timezone = "Europe/Paris";
        info.pickUpMillis = (System.currentTimeMillis() / 3_600_000L + 72) * 3_600_000L;
        info.dropOffMillis = info.pickUpMillis + 10 * 60_000L;

        RentCarDateWindow window = PlaceApi.createRentCarDateWindow(activity, activity.getWindow().getDecorView(), info);
        ShadowLooper.idleMainLooper();
        assertTrue(window.isPopupShowing());

        window.findChildView(R.id.searchTv).performClick();
        assertEquals(activity.getString(R.string.calendar_car_confirm_marked_words, "30"), ShadowToast.getTextOfLatestToast());
        assertTrue(searches.isEmpty());
        assertTrue(window.isPopupShowing());

        info.dropOffMillis = info.pickUpMillis + 2 * 86_400_000L;
        window.findChildView(R.id.searchTv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, searches.size());
        assertEquals("search", searches.get(0).action);
        assertEquals(info.dropOffMillis, ZZCLocalStorage.getInstance().getForeignStorage().getReturnTimeMillis());
        assertFalse(window.isPopupShowing());
    }
}
