package org.apache.cordova.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zentaFen.R;

import org.apache.cordova.JavascriptImpl;
import org.apache.cordova.ShadowServiceWorkerController;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A web screen built on AppCordovaActivity: its controller makes the web view, the page reports
 * its state through the native bridge, and once the page can run its script a link opens as a new
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class AppCordovaActivityTest {

    /** The smallest web screen: the controller's views fill the window. */
    public static class WebScreen extends AppCordovaActivity<BaseWebViewController> {
        @NonNull
        @Override
        public BaseWebViewController createCordovaController() {
            return new BaseWebViewController(this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            setContentView(container);
            mCordovaController.inflateView(container, savedInstanceState);
            mCordovaController.setWebClientCallback(this);
            mCordovaController.init();
        }

        BaseWebViewController controller() {
            return mCordovaController;
        }
    }

    private WebScreen screen;
    private XSystemWebView webView;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(WebScreen.class).setup().get();
        webView = screen.controller().getWebView();
    }

    private String lastLoaded() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageLoadsAndReportsItsStateThroughTheBridge() {
        screen.controller().loadUrl("https://m.example/order/1");
        assertEquals("https://m.example/order/1", lastLoaded());

        Object bridge = shadowOf(webView).getJavascriptInterface(JavascriptImpl.NAME);
        assertNotNull(bridge);
        assertFalse(screen.controller().getClientInfo().canInteractive());
        ((JavascriptImpl) bridge).onReadyStateChanged("https://m.example/order/1", "interactive");
        assertTrue(screen.controller().getClientInfo().canInteractive());
    }

    @Test
    public void linksLoadInPlaceUntilThePageRunsThenOpenAsNewPages() {
        screen.controller().loadUrl("https://m.example/order/1");
        lastLoaded();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.example/login-redirect"));

        ((JavascriptImpl) shadowOf(webView).getJavascriptInterface(JavascriptImpl.NAME))
                .onReadyStateChanged("https://m.example/order/1", "complete");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.example/order/2"));
        assertEquals("https://m.example/order/2", lastLoaded());
    }

    @Test
    public void aFailedLoadShowsTheErrorStateAndKeepsTheScreenTitle() {
        screen.setTitle("Order");
        screen.controller().onReceivedError(-2, "host lookup failed", "https://m.example/order/1");
        assertTrue(screen.controller().getClientInfo().isError());
        assertEquals("Order", screen.getPageTitle(screen).toString());
    }
}
