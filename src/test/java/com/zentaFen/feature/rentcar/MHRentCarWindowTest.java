package com.zentaFen.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.place.PlaceApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The motorhome search window over the car list: an update with no window open shows nothing;
 * the return row follows the stored choice and its switch stores a new one; tapping a city hands
 * the choice to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MHRentCarWindowTest {

    @After
    public void tearDown() {
        MHRentCarWindow.dismissInstance();
        MHRentCarWindow.instance = null;
    }

    @Test
    public void theReturnRowFollowsTheStoredChoiceAndCityTapsGoToThePage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        RentCarInfo update = new RentCarInfo("search");
        update.actionType = "update";
        assertNull(PlaceApi.createMHRentCarWindow(activity, anchor, update));

        ZZCLocalStorage.getInstance().getMotorhomeStorage().setDiffPlace(false);
        RentCarInfo info = new RentCarInfo("search");
        info.uiStyle = "motor";
        info.pickUpMillis = System.currentTimeMillis() + 3 * 86_400_000L;
        info.dropOffMillis = info.pickUpMillis + 5 * 86_400_000L;
        info.pickUpCityName = "Denver";
        info.dropOffCityName = "Seattle";
        MHRentCarWindow window = PlaceApi.createMHRentCarWindow(activity, anchor, info);
        ShadowLooper.idleMainLooper();
        List<String> actions = new ArrayList<>();
        window.setOnActionListener(selected -> actions.add(selected.action));

        assertTrue(window.isPopupShowing());
        assertEquals("Seattle", window.returnCityTv2.getText().toString());
        assertEquals(View.GONE, window.returnCityLayout.getVisibility());

        window.slideButton2.performClick();
        assertEquals(View.VISIBLE, window.returnCityLayout.getVisibility());
        assertEquals("1", info.diffPlace);
        assertTrue(ZZCLocalStorage.getInstance().getMotorhomeStorage().isDiffPlace());

        window.pickupCityLayout.performClick();
        window.returnCityLayout.performClick();
        assertEquals(List.of("pickUpCity", "dropOffCity"), actions);
    }
}
