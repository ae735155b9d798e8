package com.zentaFen.feature.browser.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.zentaFen.R;
import com.zentaFen.feature.browser.BrowserActivity;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.ShadowServiceWorkerController;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A web popup: a page asks for it through AlertWebPlugin, the handler puts the popup page in the
 * screen's alert container, loads it while hidden, and shows it once that page has loaded; the
 * back key is taken while it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class AlertWebHandlerTest {
    private static final String POPUP = "https://m.example/popup/coupon";

    private BrowserActivity activity;
    private View container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), "https://m.example/help")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        container = activity.findViewById(R.id.alertWebLayout);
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

    /** A call of the page in webView through Cordova's bridge. */
    private static void exec(WebView webView, String action, String args) {
        JsPromptResult init = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", init);
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        try {
            bridge.exec(Integer.parseInt(init.getStringResult()), "AlertWebPlugin", action, "AlertWebPlugin1", args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPagesPopupLoadsHiddenAndShowsWhenItsPageHasLoaded() {
        exec(activity.findViewById(R.id.cordova_webview), "showWebActivity", "[{\"url\":\"" + POPUP + "\"}]");

        XSystemWebView popup = findWebView(container);
        assertNotNull(popup);
        assertEquals(POPUP, shadowOf(popup).getLastLoadedUrl());
        assertFalse(container.getVisibility() == View.VISIBLE);

        exec(popup, "webActivityPageFinished", "[]");
        assertEquals(View.VISIBLE, container.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSamePopupIsNotLoadedTwiceAndOneWithoutUrlIsRefused() {
        AlertBean bean = new AlertBean();
        bean.url = POPUP;
        AlertWebHandler handler = new AlertWebHandler();
        assertTrue(handler.showAlert(activity, bean));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(handler.showAlert(activity, bean));
        assertFalse(handler.showAlert(activity, new AlertBean()));
        assertFalse(AlertWebHandler.handleBackPress(activity));
    }
}
