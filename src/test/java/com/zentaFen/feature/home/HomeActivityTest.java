package com.zentaFen.feature.home;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calneno.common.util.AppUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;
import com.mutou.badgetab.BadgeTabView;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.browser.alert.AlertWebFragment;
import com.zentaFen.feature.browser.alert.HomeAlertWebHandler;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.home.ad.AdHomeFragment;
import com.zentaFen.feature.home.ad.AdViewPageFragment;
import com.zentaFen.feature.home.notification.HomeNotificationPermissionRequester;
import com.zentaFen.feature.home.popup.HomePopupCoordinator.Step;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.homenative.feed.FeedWrapperFragment;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.mine.MineFragment;
import com.zentaFen.feature.mine.MineLoginLayoutNew;
import com.zentaFen.model.Account;
import com.zentaFen.network.LocalApiServer;
import com.zentaFen.view.dialog.ZZCProgressDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ShadowServiceWorkerController;
import org.apache.cordova.plugin.TabbarPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home screen: its intents pick the bottom tab and show that tab's page (a web tab loads when
 * first shown); its start-up popups ask for the language, open the server's activity entrance
 * and then a web page's stored alert (the API is a local server here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private volatile String couponReply = "{}";
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            LocalApiServer.reply(exchange, path.equals("/api/coupon/package") ? couponReply
                    : path.equals("/account/api/message/count") ? "{\"code\":0,\"data\":{\"total\":\"3\"}}" : "{}");
        });
        // The notification prompt was answered before, so the start-up popups run through.
        SPUtils.put(HomeNotificationPermissionRequester.PERMISSION_HANDLED_KEY, true);
        unregisterEarlierHomes();
    }

    /**
     * Homes that earlier tests started are never destroyed under Robolectric and stay on the bus.
     * Each would open a coupon panel of its own, whose page load then times out in a later test.
     */
    static void unregisterEarlierHomes() throws ReflectiveOperationException {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof HomeActivity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /** The page never finishes under Robolectric: its load is stopped, so its timeout can't fire in a later test. */
    static void stopPanelLoad(HomeActivity home) {
        ((CouponFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG))
                .getCordovaController().getCordovaWebView().stopLoading();
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    private static void signIn() {
        Account account = new Account();
        account.setUserId("5");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
    }

    private long requestCount(String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    private HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(context)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void tabIntentsSwitchThePage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createTabIntentByTag(context, "account")).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof MineFragment);
        assertEquals("account", TabsPresenter.getTabName(home.tabsPresenter.getCheckedTabView()));

        // Back to the first tab by its position, as an already running home receives it.
        Fragment mine = home.getCurrentFragment();
        controller.newIntent(HomeActivity.createTabIntent(context, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof MainFragment);
        assertSame(home.getCurrentFragment(), home.getTabFragments().get(0));
        assertTrue(mine.isHidden());

        controller.newIntent(HomeActivity.createExitIntent(context, true));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aWebTabLoadsItsPageWhenFirstShown() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntent(context)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        OtherHomeWebFragment member = (OtherHomeWebFragment) controller.get().getTabFragments().get(1);
        WebView webView = member.getCordovaController().getWebView();
        assertNull(shadowOf(webView).getLastLoadedUrl());

        controller.newIntent(HomeActivity.createTabIntentByTag(context, "member"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(member.getUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void homeOpenedOnAWebTabLoadsItsPage() {
        // zentafen://native.to/main/member while the app isn't running: home starts on the member tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                HomeIntentUtils.createIntentForPage(context, "member")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OtherHomeWebFragment member = (OtherHomeWebFragment) home.getCurrentFragment();
        assertEquals(member.getUrl(), shadowOf(member.getCordovaController().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void theActivityEntranceGoesToItsIconsAndPopsUpItsPanel() {
        String icon = "http://127.0.0.1:" + server.getAddress().getPort() + "/gift.png";
        couponReply = "{\"priorityKey\":\"activityEntrance\",\"activityEntrance\":{\"iconUrl\":\"" + icon + "\","
                + "\"url\":\"https://m.example/coupon/panel\",\"pageUrl\":\"https://m.example/coupon\","
                + "\"showPopup\":true,\"appActivityToken\":\"t1\",\"historyData\":\"h1\"}}";
        HomeActivity home = start();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG) != null);
        Bundle panel = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG).getArguments();
        assertEquals("https://m.example/coupon/panel", panel.getString("param_url"));
        assertEquals("t1", panel.getString(CouponFragment.PARAM_COUPON_ACTIVITY_TOKEN));
        assertFalse(panel.getBoolean(CouponFragment.PARAM_SHOW_IMMEDIATELY));
        assertTrue(home.popupCoordinator.isAtOrPast(Step.NOTIFICATION_PERMISSION));

        MineFragment mine = (MineFragment) home.getTabFragments().get(3);
        assertEquals("https://m.example/coupon", mine.model.activityEntrance.getValue().pageUrl);
        MainFragment main = (MainFragment) home.getTabFragments().get(0);
        assertEquals(View.VISIBLE, main.couponView.getVisibility());
        // The home tab's icon opens the panel at once.
        main.couponIconView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG)
                .getArguments().getBoolean(CouponFragment.PARAM_SHOW_IMMEDIATELY));
        stopPanelLoad(home);
    }

    @Test
    @Config(qualifiers = "zh-rSG")
    public void aSimplifiedChineseUserOutsideTheMainlandIsAskedForTheLanguage() {
        HomeActivity home = start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getCount());
        assertEquals(Step.LANGUAGE, home.popupCoordinator.getCurrentStep());

        dialog.dismiss();
        waitFor(() -> home.popupCoordinator.getCurrentStep() == Step.COMPLETE);
    }

    @Test
    public void aStoredWebAlertShowsOverItsTabOnceTheStartUpPopupsAreThrough() {
        long now = System.currentTimeMillis();
        SPUtils.getPreferences("ZZCPopupActivities").edit().putString("showWebActivity",
                "{\"url\":\"https://m.example/popup/alert\",\"show_on\":\"home\",\"time_type\":\"once\","
                        + "\"begin_timestamp\":" + (now - 60_000) + ",\"end_timestamp\":" + (now + 3_600_000) + "}").commit();
        HomeActivity home = start();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("AlertWebFragment") != null);
        AlertWebFragment alert = (AlertWebFragment) home.getSupportFragmentManager().findFragmentByTag("AlertWebFragment");
        assertEquals(R.id.alertWebLayout, alert.getId());
        assertEquals("https://m.example/popup/alert", alert.getUrl());

        // The alert page has loaded: it shows, and a "once" alert is not kept any longer.
        alert.showAndClearHistory();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.homeAlertHandler.isVisible());
        assertNull(HomeAlertWebHandler.getCachedAlert());
    }

    @Test
    public void aOnceWebAlertThatWasAlreadyShownStaysHidden() {
        long now = System.currentTimeMillis();
        SPUtils.getPreferences("ZZCPopupActivities").edit().putString("showWebActivity",
                "{\"url\":\"https://m.example/popup/alert\",\"show_on\":\"home\",\"time_type\":\"once\","
                        + "\"begin_timestamp\":" + (now - 60_000) + ",\"end_timestamp\":" + (now + 3_600_000)
                        + ",\"last_timestamp\":" + (now - 30_000) + "}").commit();
        HomeActivity home = start();
        waitFor(() -> home.popupCoordinator.getCurrentStep() == Step.COMPLETE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AlertWebFragment"));
    }

    @Test
    public void comingBackHomeAsksForTheUnreadCountAndTheTopBarShowsIt() {
        Account account = new Account();
        account.setUserId("5");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
        // As in a fresh process, the count is stale.
        UserMessage.markShouldUpdate();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntent(context)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FeedWrapperFragment feed = (FeedWrapperFragment) ((MainFragment) controller.get().getTabFragments().get(0)).currentFragment;
        assertEquals(View.GONE, feed.topBar.redDotView.getVisibility());

        // Another page covers home, then the user comes back.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> feed.topBar.redDotView.getVisibility() == View.VISIBLE);
        assertEquals("3", feed.topBar.redDotView.getText().toString());
        UserMessage.resetUnreadCount();
    }

    /** Home whose server entrance pops up the coupon panel, once the panel is added. */
    private HomeActivity startWithPoppedUpPanel() {
        couponReply = "{\"priorityKey\":\"activityEntrance\",\"activityEntrance\":{"
                + "\"url\":\"https://m.example/coupon/panel\",\"showPopup\":true}}";
        HomeActivity home = start();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG) != null);
        return home;
    }

    @Test
    public void backOverTheCouponPanelClosesItAndHomeStays() {
        HomeActivity home = startWithPoppedUpPanel();

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aPanelPageThatFailsClosesThePanelAndTheBusyMessageStaysItsTwoSeconds() {
        HomeActivity home = startWithPoppedUpPanel();
        CouponFragment panel = (CouponFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG);

        panel.onReceivedError(panel.getCordovaController().getWebView(), -2, "net::ERR_NAME_NOT_RESOLVED", panel.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.COUPON_TAG));
        ZZCProgressDialog busy = (ZZCProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());
        assertEquals(context.getString(R.string.network_busy), busy.messageView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(busy.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void comingBackToTheHomeTabReloadsItsAssistantCard() throws Exception {
        signIn();
        HomeActivity home = start();
        // The home feed has asked for its assistant card once.
        waitFor(() -> home.popupCoordinator.getCurrentStep() == Step.COMPLETE && requestCount("/app/v1/index/helper") > 0);
        long before = requestCount("/app/v1/index/helper");

        TabsPresenter.findTabByName("account").performClick();
        TabsPresenter.findTabByName("home").performClick();
        // The request goes out at once. The main looper is not run here: the shown feed's frame
        // loop would keep it busy for good.
        long deadline = System.currentTimeMillis() + 10_000;
        while (requestCount("/app/v1/index/helper") == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(requestCount("/app/v1/index/helper") > before);
    }

    @Test
    public void aPagesTabReloadAndBadgeReachTheTabs() throws Exception {
        signIn();
        HomeActivity home = start();
        // The account tab's first member centre answer is in (the error page, as the server says nothing).
        MineFragment mine = (MineFragment) home.getTabFragments().get(3);
        waitFor(() -> home.popupCoordinator.getCurrentStep() == Step.COMPLETE && ((MineLoginLayoutNew) mine.layout).errorView != null);
        long before = requestCount("ctl=member_center");
        // The member tab's page calls the app's tab bar.
        CordovaWebView page = ((OtherHomeWebFragment) home.getTabFragments().get(1)).getCordovaController().getCordovaWebView();
        TabbarPlugin plugin = BasePlugin.getInstance(page, TabbarPlugin.class);
        assertTrue(plugin.execute("base_updateBaseTabbar", "[\"1\",\"0\",\"0\",\"0\",\"1\"]", new CallbackContext("TabbarPlugin1", page)));
        assertTrue(plugin.execute("base_updateTabbarBadge", "[\"account\",true,\"2\"]", new CallbackContext("TabbarPlugin2", page)));

        // The account tab reloads its member centre and shows the badge.
        waitFor(() -> requestCount("ctl=member_center") > before);
        BadgeTabView account = TabsPresenter.findTabByName("account");
        assertTrue(account.isBadgeShown());
        assertEquals("2", account.getBadgeView().getText().toString());
    }

    /**
     * The launch ad and the home ad lie over home when it is recreated (rotated, or back after the
     * process died): home starts its popups over, so the old ads, whose listeners are gone, go.
     */
    @Test
    public void adsOverHomeGoWhenHomeIsRecreated() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntent(context)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AdBean ad = GsonUtils.fromJson("{\"id\":\"a1\",\"ssp\":{\"showTime\":\"3\",\"leadText\":\"Go\"},"
                + "\"resource\":[{\"type\":\"image\",\"sizes\":[{\"width\":\"9\",\"height\":\"16\",\"src\":\"https://img.example/ad.png\"}]}]}", AdBean.class);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AdViewPageFragment.newInstance(ad, true, message -> { }), HomeActivity.SPLASH_AD_TAG)
                .add(android.R.id.content, AdHomeFragment.newInstance(ad, true), HomeActivity.HOME_AD_TAG)
                .commitNow();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(HomeActivity.SPLASH_AD_TAG));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(HomeActivity.HOME_AD_TAG));
    }

    @Test
    public void tabsKeptUnderAFourPartListVersionStillShowHome() {
        // The server once sent tab list version 2.0.15.1, and the app hasn't been updated since.
        SPUtils.put("lastVersion", AppUtils.getAppVersionName());
        SPUtils.getPrefs(TabsPresenter.TAG).edit()
                .putString("key_tabs", "{\"version\":\"2.0.15.1\",\"data\":{\"tabs\":[{\"name\":\"home\"},"
                        + "{\"name\":\"member\",\"url\":\"https://m.example/member/points\"},"
                        + "{\"name\":\"chat\"},{\"name\":\"account\"}]}}")
                .putString("key_tabs_version", "2.0.15.1")
                .commit();
        TabsPresenter.instance = null;
        try {
            HomeActivity home = start();
            assertEquals("https://m.example/member/points", ((OtherHomeWebFragment) home.getTabFragments().get(1)).getUrl());
        } finally {
            // The next home starts from the bundled tabs again.
            TabsPresenter.instance = null;
        }
    }
}
