package com.zentaFen.feature.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calneno.react.center.RNCenter;
import com.zentaFen.feature.browser.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * An RN page opened through the app's routes, up to React Native's native start (which the JVM
 * can't load): when its bundle shows nothing before the white-screen watchdog fires, the page
 * closes and its downgrade H5 page opens instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MainReactActivityTest {

    @Test
    public void aBundleThatShowsNothingFallsBackToItsDowngradePage() {
        ActivityController<MainReactActivity> launcher = Robolectric.buildActivity(MainReactActivity.class);
        RNCenter.getInstance().notifyCallback(launcher.get(),
                "zentafen://native.to/rn/Sample?downgrade=https%3A%2F%2Fm.example%2Fsample");
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainReactActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MainReactActivity> controller = Robolectric.buildActivity(MainReactActivity.class, intent);
        try {
            controller.create();
        } catch (UnsatisfiedLinkError reactNativeNativeStart) {
            // The page, its route and its host are set up before React Native's native libraries load.
        }
        MainReactActivity page = controller.get();
        assertEquals("Sample", page.getMainComponentName());

        page.checkWhiteScreen();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        Intent fallback = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals("https://m.example/sample", fallback.getStringExtra(BrowserActivity.PARAM_URL));
    }
}
