package com.zentaFen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calneno.common.ui.PageFrameActivity;
import com.zentaFen.feature.circle.DrivingSubHomeFragment;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.voip.VOIPActivity;
import com.zentaFen.feature.voip.VOIPInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide events the application posts: "app_to_back" and "back2app" as the app leaves and
 * comes back to the front, and a NetworkEvent for each connectivity broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ZZCApplicationEventsTest {

    private final List<String> appEvents = new ArrayList<>();

    @Subscribe
    public void onMainEvent(String event) {
        if (event.equals("app_to_back") || event.equals("back2app")) appEvents.add(event);
    }

    @Test
    public void homeGoingToTheBackgroundAndBackPostsBothEvents() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntent(context)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(this);
        try {
            home.pause().stop();
            home.restart().start().resume();
            assertEquals(List.of("app_to_back", "back2app"), appEvents);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aConnectivityBroadcastReachesTheCallScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The community tab's pages listen too (to restart their visible video).
        Robolectric.buildActivity(PageFrameActivity.class,
                PageFrameActivity.createIntent(app, DrivingSubHomeFragment.class)).setup();
        VOIPActivity call = Robolectric.buildActivity(VOIPActivity.class,
                VOIPActivity.createIntent(app, new VOIPInfo())).setup().get();
        // The network goes away.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.networkAvailable);
    }
}
