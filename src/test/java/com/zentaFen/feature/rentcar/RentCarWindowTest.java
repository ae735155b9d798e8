package com.zentaFen.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentaFen.R;
import com.zentaFen.feature.place.PlaceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rental search window of the home tab: it opens over the page with the search's places and
 * days, and its slide switch turns returning elsewhere on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class RentCarWindowTest {

    @Test
    public void windowShowsTheSearchAndSwitchesTheReturnPlace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RentCarInfo info = new RentCarInfo("search");
        info.pickUpMillis = System.currentTimeMillis() + 86_400_000L;
        info.dropOffMillis = info.pickUpMillis + 3 * 86_400_000L;
        info.pickUpCityName = "Paris";
        info.dropOffCityName = "Lyon";

        RentCarWindow window = PlaceApi.createRentCarWindow(activity, activity.getWindow().getDecorView(), info);
        ShadowLooper.idleMainLooper();

        assertTrue(RentCarWindow.sShowing);
        assertEquals("Paris", ((TextView) window.findChildView(R.id.pickupCityTv)).getText().toString());
        assertEquals("Lyon", ((TextView) window.findChildView(R.id.returnCityTv)).getText().toString());
        assertTrue(((TextView) window.findChildView(R.id.dayCountTv)).getText().toString().contains("3"));

        window.slideButton.setOpen(false);
        window.slideButton.performClick();
        assertTrue(window.searchCarViewModel.currentInfo.isDiffPlace());
        assertEquals(View.VISIBLE, window.returnLayout.getVisibility());
        window.slideButton.performClick();
        assertFalse(window.searchCarViewModel.currentInfo.isDiffPlace());
        assertEquals(View.GONE, window.returnLayout.getVisibility());

        window.dismissPopup(true);
        ShadowLooper.idleMainLooper();
        assertFalse(RentCarWindow.sShowing);
    }
}
