package com.zentaFen.feature.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calneno.common.util.SPUtils;
import com.zentaFen.R;
import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.home.launch.SplashActivity;
import com.zentaFen.feature.permission.PermissionSettingsActivity;
import com.zentaFen.feature.push.PushClient;
import com.zentaFen.feature.scan.QRCodeActivity;

import io.flutter.MainFlutterActivity;

import org.apache.cordova.ex.CordovaEx;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Outside links and notification clicks: with the home screen not running the link waits under
 * "link_url" and the app starts through the launcher (or, while the splash screen runs, waits for
 * a web page to come back); with it running the link is routed at once.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

    private static final String PERMISSIONS_LINK = "zentafen://native.to/settingPermission";

    private final Application app = RuntimeEnvironment.getApplication();

    private void open(String link) {
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aLinkStartsTheAppWhenHomeIsNotRunningAndHomeTakesItOver() {
        open(PERMISSIONS_LINK);
        assertEquals(PERMISSIONS_LINK, SPUtils.getString(LinkActivity.KEY_SAVED_LINK, null));
        Intent launch = nextStarted();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(PERMISSIONS_LINK, launch.getStringExtra(HomeActivity.PARAM_URL));

        // The splash screen hands the url on to home, which opens it itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntent(app).putExtra(HomeActivity.PARAM_URL, PERMISSIONS_LINK)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(SPUtils.getString(LinkActivity.KEY_SAVED_LINK, null));
    }

    @Test
    public void aLinkThatArrivesDuringTheSplashWaitsForTheWebPageToComeBack() {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(app, "https://m.example/help")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        while (nextStarted() != null) ;

        String link = "https://m.example/help/faq?" + CordovaEx.getInstance().getAppArgKey() + "=selfopenpage";
        open(link);
        assertEquals(link, SPUtils.getString(LinkActivity.KEY_SAVED_LINK, null));
        assertNull(nextStarted());

        page.pause().resume();
        WebView webView = page.get().findViewById(R.id.cordova_webview);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        assertNull(SPUtils.getString(LinkActivity.KEY_SAVED_LINK, null));
    }

    @Test
    public void aNotificationClickRoutesItsUrlWhileHomeRuns() {
        Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        while (nextStarted() != null) ;

        PushClient.getInstance().onNotificationClicked(app, "{\"url\":\"" + PERMISSIONS_LINK + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextStarted();
        assertNotNull(opened);
        assertEquals(PermissionSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(SPUtils.getString(LinkActivity.KEY_SAVED_LINK, null));
    }

    @Test
    public void linksToAppScreensOpenThemWhileHomeRuns() {
        Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        while (nextStarted() != null) ;

        open("zentafen://native.to/scanQR?referer=home");
        assertEquals(QRCodeActivity.class.getName(), nextStarted().getComponent().getClassName());
        open("zentafen://native.to/location_picker");
        assertEquals(MainFlutterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLinksUtmParametersAreReportedFromHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup().get();
        ViewGroup content = home.findViewById(android.R.id.content);
        int children = content.getChildCount();

        open(PERMISSIONS_LINK + "?utm_source=ad");
        // The parameters are read on a background thread and handed to home.
        for (int i = 0; i < 100 && content.getChildCount() == children; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView reporter = (WebView) content.getChildAt(content.getChildCount() - 1);
        Uri reported = Uri.parse(shadowOf(reporter).getLastLoadedUrl());
        assertTrue(reported.getPath().endsWith("/w/utm.php"));
        assertEquals("ad", reported.getQueryParameter("utm_source"));
        assertEquals(PERMISSIONS_LINK + "?utm_source=ad", reported.getQueryParameter("link"));
    }
}
