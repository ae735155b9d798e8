package com.zentaFen.feature.browser.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaFen.R;

import org.apache.cordova.ShadowServiceWorkerController;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A web popup: the handler puts the popup page in the screen's alert container, loads it while
 * hidden, and shows it when asked; the back key is taken while it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class AlertWebHandlerTest {
    private AppCompatActivity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(R.id.alertWebLayout);
        activity.setContentView(container);
    }

    private static XSystemWebView findWebView(View view) {
        if (view instanceof XSystemWebView) {
            return (XSystemWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                XSystemWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void popupPageLoadsHiddenThenShowsOnRequest() {
        AlertBean bean = new AlertBean();
        bean.url = "https://m.example/popup/coupon";
        AlertWebHandler handler = new AlertWebHandler();

        assertTrue(handler.showAlert(activity, bean));
        shadowOf(Looper.getMainLooper()).idle();

        XSystemWebView webView = findWebView(container);
        assertNotNull(webView);
        assertEquals(bean.url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(handler.isVisible());

        handler.scheduleShow(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.isVisible());
        assertTrue(AlertWebHandler.handleBackPress(activity));
    }

    @Test
    public void theSamePopupIsNotLoadedTwiceAndOneWithoutUrlIsRefused() {
        AlertBean bean = new AlertBean();
        bean.url = "https://m.example/popup/coupon";
        AlertWebHandler handler = new AlertWebHandler();
        assertTrue(handler.showAlert(activity, bean));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(handler.showAlert(activity, bean));
        assertFalse(handler.showAlert(activity, new AlertBean()));
        assertFalse(AlertWebHandler.handleBackPress(activity));
    }
}
