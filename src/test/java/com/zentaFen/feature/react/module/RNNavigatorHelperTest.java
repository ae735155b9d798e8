package com.zentaFen.feature.react.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.react.BookReactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An RN page opening other pages through the navigator module: a web address goes to the home
 * screen, which opens it, and an rn/ route opens the page of its bundle, from the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
public class RNNavigatorHelperTest {

    @Test
    public void anRNPageOpensWebPagesAndOtherBundlesFromTheScreenOnTop() {
        Activity top = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RNNavigatorHelper navigator = new RNNavigatorHelper(new BridgeReactContext(RuntimeEnvironment.getApplication()));

        navigator.navigatorManagerOpenUrl(JavaOnlyMap.of("url", "https://m.example/coupons"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(top).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.example/coupons", web.getStringExtra(HomeActivity.EXTRA_TAB_URL));

        navigator.navigatorManagerPush(JavaOnlyMap.of("routerUrl", "zentafen://native.to/rn/BookRN?from=coupons"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent bundle = shadowOf(top).getNextStartedActivity();
        assertEquals(BookReactActivity.class.getName(), bundle.getComponent().getClassName());

        navigator.navigatorManagerOpenUrl(JavaOnlyMap.of("url", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(top).getNextStartedActivity());
    }
}
