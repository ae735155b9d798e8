package com.zentaFen.feature.home;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.calneno.common.util.SPUtils;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.feature.home.notification.HomeNotificationPermissionRequester;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.network.LocalApiServer;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.ShadowServiceWorkerController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Home's web pages get what pages and the screen hand them: the coupon panel shows once its page
 * says it has loaded, the Member tab runs what another page sends, and a tab whose link asks for it
 * reloads when the user comes back (the API is a local server here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class HomeWebPagesTest {
    private static final String POINTS = "https://m.example/member/points?ZZCAppArg=pageappearrefresh";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            LocalApiServer.reply(exchange, path.equals("/api/coupon/package")
                    ? "{\"priorityKey\":\"activityEntrance\",\"activityEntrance\":{\"iconUrl\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/gift.png\",\"url\":\"https://m.example/coupon/panel\"}}"
                    : path.equals("/app/v1/home/tabs")
                    ? "{\"version\":\"9.0.0\",\"data\":{\"tabs\":[{\"name\":\"home\",\"version\":\"1\"},"
                    + "{\"name\":\"member\",\"url\":\"" + POINTS + "\",\"version\":\"1\"},"
                    + "{\"name\":\"chat\",\"version\":\"1\"},{\"name\":\"account\",\"version\":\"1\"}]}}" : "{}");
        });
        SPUtils.put(HomeNotificationPermissionRequester.PERMISSION_HANDLED_KEY, true);
        HomeActivityTest.unregisterEarlierHomes();
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
        // The next home starts from the bundled tabs again.
        TabsPresenter.instance = null;
    }

    /** A call of the page in webView through Cordova's bridge. */
    private static void exec(WebView webView, String plugin, String action, String args) throws Exception {
        JsPromptResult init = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", init);
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        bridge.exec(Integer.parseInt(init.getStringResult()), plugin, action, plugin + "1", args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCouponPanelShowsItsPageOnceThePageHasLoaded() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(context)).setup().get();
        MainFragment main = (MainFragment) home.getTabFragments().get(0);
        waitFor(() -> main.couponView.getVisibility() == View.VISIBLE);
        main.couponIconView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CouponFragment panel = (CouponFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG);
        View page = panel.getView().findViewById(R.id.common_framelayout_container);
        assertEquals(View.INVISIBLE, page.getVisibility());

        exec(panel.getCordovaController().getWebView(), "AlertWebPlugin", "webActivityPageFinished", "[]");
        assertEquals(View.VISIBLE, page.getVisibility());
        HomeActivityTest.stopPanelLoad(home);
    }

    @Test
    public void theMemberTabRunsWhatAnotherPageSends() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(context)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OtherHomeWebFragment member = (OtherHomeWebFragment) home.getTabFragments().get(1);
        BrowserActivity other = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(context, "https://m.example/member/tasks")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        exec(other.findViewById(R.id.cordova_webview), "PageCommunicationPlugin", "base_pageCommunication",
                "[\"zzc.trigger('app:memberRefresh')\"]");
        assertEquals("zzc.trigger('app:memberRefresh')",
                shadowOf(member.getCordovaController().getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void aTabWhoseLinkAsksForItReloadsWhenTheUserComesBack() {
        // At start-up the server's tabs are fetched (as the splash screen does) for the next home.
        TabsPresenter.getInstance().fetchTabs(null);
        waitFor(() -> TabsPresenter.getInstance().pendingTabsBean != null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createTabIntentByTag(context, "member")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = ((OtherHomeWebFragment) controller.get().getCurrentFragment()).getCordovaController().getWebView();
        assertEquals(POINTS, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        // Another page covers home, then the user comes back.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
