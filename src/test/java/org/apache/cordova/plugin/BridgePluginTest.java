package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.calneno.common.util.DateUtils;
import com.calneno.common.util.Utils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.model.Account;
import com.zentaFen.view.dialog.PickTakingCarTimeDialog;
import com.zentaFen.feature.imageviewer.PhotosBrowserPluginActivity;
import com.zentaFen.feature.voip.VOIPActivity;
import com.zentaFen.feature.voip.VOIPInfo;
import com.zentaFen.feature.voip.VOIPStatusEvent;

import com.zentaFen.feature.order.OrderEvent;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.model.PageCommunication;
import com.zentaFen.model.TabbarEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.ShadowServiceWorkerController;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.plugin.base.BasePlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's plugins as a page reaches them: a call goes through the engine's plugin manager to the
 * plugin that config.xml names, and the answers come back to the web view under the call's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class BridgePluginTest {

    /** The web view of a screen, keeping what the plugins send to the page. */
    static class RecordingWebView extends CordovaWebViewImpl {
        final List<String> ids = new ArrayList<>();
        final List<PluginResult> results = new ArrayList<>();

        RecordingWebView(SystemWebViewEngine engine) {
            super(engine);
        }

        @Override
        public synchronized void sendPluginResult(PluginResult result, String callbackId) {
            ids.add(callbackId);
            results.add(result);
            notifyAll();
        }

        synchronized PluginResult await(int count) throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (results.size() < count && System.nanoTime() < end) {
                wait(100);
            }
            assertTrue("no answer", results.size() >= count);
            return results.get(count - 1);
        }
    }

    private RecordingWebView webView;
    private CordovaInterfaceImpl cordova;
    private AppCompatActivity activity;
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(TabbarEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(OrderEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(PageCommunication event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Utils.init(activity.getApplication());
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        webView = new RecordingWebView(new SystemWebViewEngine(new SystemWebView(activity), parser.getPreferences()));
        cordova = new CordovaInterfaceImpl(activity);
        webView.init(cordova, parser.getPluginEntries(), parser.getPreferences());
        cordova.onCordovaInit(webView.getPluginManager());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void exec(String service, String action, String callbackId, String args) {
        webView.getPluginManager().exec(service, action, callbackId, args);
    }

    private static JSONObject json(PluginResult result) throws Exception {
        return new JSONObject(new JSONObject("{\"m\":" + result.getMessage() + "}").getString("m"));
    }

    @Test
    public void tabSelectionReachesAPageThatListens() throws Exception {
        exec("TabbarPlugin", "onTabbarSelected", CallbackContext.LISTENER_ID_PREFIX + "Tabbar1", "[]");
        PluginResult subscribed = webView.await(1);
        assertEquals(0, json(subscribed).getInt("status"));
        assertTrue(subscribed.getKeepCallback());

        TabbarPlugin plugin = BasePlugin.getInstance(webView, TabbarPlugin.class);
        assertNotNull(plugin);
        plugin.onTabbarSelected("home");

        PluginResult event = webView.await(2);
        assertEquals("home", json(event).getString("tabId"));
        assertTrue(event.getKeepCallback());
        assertEquals(CallbackContext.LISTENER_ID_PREFIX + "Tabbar1", webView.ids.get(1));
    }

    @Test
    public void aCallWithoutListenerIsAnsweredOnceAndGetsNoEvents() throws Exception {
        exec("TabbarPlugin", "onTabbarSelected", "TabbarPlugin2", "[]");
        assertFalse(webView.await(1).getKeepCallback());

        TabbarPlugin plugin = BasePlugin.getInstance(webView, TabbarPlugin.class);
        assertFalse(plugin.hasLoginStatusListener());
        plugin.onTabbarSelected("home");
        Thread.sleep(200);
        assertEquals(1, webView.results.size());
    }

    @Test
    public void accountBadgeIsPostedToTheApp() throws Exception {
        exec("TabbarPlugin", "base_updateTabbarBadge", "TabbarPlugin3", "[\"account\", true, \"3\"]");
        exec("TabbarPlugin", "base_updateTabbarBadge", "TabbarPlugin4", "[\"chat\", true, \"1\"]");

        assertEquals(1, events.size());
        TabbarEvent event = (TabbarEvent) events.get(0);
        assertEquals(TabbarEvent.FROM_CORDOVA_PLUGIN, event.getFrom());
        assertEquals("account", event.getBadge().id);
        assertTrue(event.getBadge().visible);
        assertEquals("3", event.getBadge().text);
    }

    @Test
    public void orderStatusIsPostedAndAnswered() throws Exception {
        exec("OrderPlugin", "order_updateStatus", "OrderPlugin1", "[{\"orderId\":\"42\",\"status\":\"paid\"}]");
        assertEquals(0, json(webView.await(1)).getInt("status"));
        assertEquals(1, events.size());
        assertEquals("42", ((OrderEvent) events.get(0)).key);
        assertEquals("paid", ((OrderEvent) events.get(0)).value);

        exec("OrderPlugin", "order_updateStatus", "OrderPlugin2", "[{\"status\":\"paid\"}]");
        JSONObject error = json(webView.await(2));
        assertTrue(error.getInt("status") != 0);
        assertEquals(1, events.size());
        assertEquals(PluginResult.Status.OK.ordinal(), webView.results.get(1).getStatus());
    }

    @Test
    public void notificationFromOnePageReachesPagesListeningForIt() throws Exception {
        String listenerId = CallbackContext.LISTENER_ID_PREFIX + "NotificationPlugin1";
        exec("NotificationPlugin", "onNotification", listenerId, "[\"orderPaid\"]");
        exec("NotificationPlugin", "postNotification", "NotificationPlugin2", "[\"orderPaid\", {\"orderId\":\"7\"}]");
        exec("NotificationPlugin", "postNotification", "NotificationPlugin3", "[\"other\", {\"orderId\":\"8\"}]");

        webView.await(4);
        Thread.sleep(200);
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < webView.results.size(); i++) {
            JSONObject message = json(webView.results.get(i));
            if (listenerId.equals(webView.ids.get(i)) && message.has("name")) {
                events.add(message);
            }
        }
        assertEquals(1, events.size());
        assertEquals("orderPaid", events.get(0).getString("name"));
        assertEquals("7", events.get(0).getString("orderId"));
    }

    @Test
    public void pageTextIsCopiedToTheClipboard() throws Exception {
        exec("ClipboardPlugin", "setNativeClipboard", "ClipboardPlugin1", "[\"ZZ-2024-001\", \"\"]");
        assertEquals(0, json(webView.await(1)).getInt("status"));
        ClipboardManager clipboard = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ZZ-2024-001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void mentioningSomeoneLeavesItForTheChatPageAndKeepsTheTypedText() throws Exception {
        EmojiconEditText input = new EmojiconEditText(activity);
        input.setId(R.id.send_message);
        activity.setContentView(input);
        input.setText("thanks");

        exec("AnswerUserQuestionPlugin", "group_referSomeone", "AnswerUserQuestionPlugin1", "[{\"username\":\"Lee\"}]");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lee", new JSONObject((String) cordova.getPluginObject("answerUserQuestion")).getString("username"));
        assertEquals(Boolean.TRUE, cordova.getPluginObject("group_referSomeone"));
        assertEquals(AnswerUserQuestionPlugin.SPLIT_FLAG_String + AnswerUserQuestionPlugin.SPLIT_FLAG + " thanks",
                input.getText().toString());
    }

    @Test
    public void pageStorageKeepsValuesPerStoreUntilRemoved() throws Exception {
        exec("LocalStoragePlugin", "base_localStorageSetItem", "LocalStoragePlugin1", "[\"AppLocalStorage\", \"city\", \"Paris\"]");
        exec("LocalStoragePlugin", "base_localStorageGetItem", "LocalStoragePlugin2", "[\"AppLocalStorage\", \"city\"]");
        exec("LocalStoragePlugin", "base_localStorageGetItem", "LocalStoragePlugin3", "[\"\", \"city\"]");
        exec("LocalStoragePlugin", "base_localStorageRemoveItem", "LocalStoragePlugin4", "[\"AppLocalStorage\", \"city\"]");
        exec("LocalStoragePlugin", "base_localStorageGetItem", "LocalStoragePlugin5", "[\"AppLocalStorage\", \"city\"]");

        assertEquals(0, json(webView.await(1)).getInt("status"));
        assertEquals("Paris", json(webView.await(2)).getString("data"));
        assertEquals("", json(webView.await(3)).getString("data"));
        assertEquals(0, json(webView.await(4)).getInt("status"));
        assertEquals("", json(webView.await(5)).getString("data"));
    }

    @Test
    public void aPageMessageIsHandedOnForTheOtherPagesToRun() throws Exception {
        exec("PageCommunicationPlugin", "base_pageCommunication", "PageCommunicationPlugin1",
                "[\"zzc.trigger('cart:changed')\"]");
        assertEquals(0, json(webView.await(1)).getInt("status"));
        assertEquals(1, events.size());
        PageCommunication message = (PageCommunication) events.get(0);
        assertEquals("base_pageCommunication", message.getAction());
        assertEquals("zzc.trigger('cart:changed')", message.getJsContent());
    }

    @Test
    public void aNewPickUpCityReachesThePageThatListensForIt() throws Exception {
        String listenerId = CallbackContext.LISTENER_ID_PREFIX + "RentCarPlugin1";
        exec("RentCarPlugin", "onPickUpCityChange", listenerId, "[]");
        assertTrue(webView.await(1).getKeepCallback());

        ZZCLocalStorage.getInstance().getForeignStorage().setCityId("1024");
        EventBus.getDefault().post(new RentCarPlugin.CityEvent());
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject city = json(webView.await(2));
        assertEquals("city", city.getString("type"));
        assertEquals("1024", city.getString("id"));
        assertEquals(listenerId, webView.ids.get(1));
    }

    @Test
    public void aSharedFileWhoseTypeLeavesTheReceiptFolderIsRefused() throws Exception {
        exec("SharePlugin", "shareFile", "SharePlugin1",
                "[\"/../../shared_prefs/x.xml\", \"https://m.example/receipt/1.pdf\"]");
        assertTrue(json(webView.await(1)).getInt("status") != 0);
        Thread.sleep(200);
        assertEquals(1, webView.results.size());
    }

    @Test
    public void aDateChosenInTheCalendarGoesBackToThePage() throws Exception {
        Calendar june = Calendar.getInstance();
        june.set(2024, Calendar.JUNE, 15, 10, 0, 0);
        exec("CalendarPlugin", "calendar", "CalendarPlugin1", "[\"" + june.getTimeInMillis() + "\", \"0\", \"0\", false]");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(json(webView.await(1)).getLong("data"));
        assertEquals(2024, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, chosen.get(Calendar.MONTH));
        assertEquals(15, chosen.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aDateRangeThatEndedBeforeTodayAnswersTheDateTheWheelsShow() throws Exception {
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar end = Calendar.getInstance();
        end.set(2020, Calendar.JUNE, 30, 0, 0, 0);
        exec("CalendarPlugin", "calendar", "CalendarPlugin1",
                "[\"0\", \"" + start.getTimeInMillis() + "\", \"" + end.getTimeInMillis() + "\", false]");
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(json(webView.await(1)).getLong("data"));
        assertEquals(2020, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, chosen.get(Calendar.MONTH));
        assertEquals(30, chosen.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aPickUpTimeConfirmedUnturnedIsTheDayAndHourTheWheelsShow() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        long start = System.currentTimeMillis();
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(start + 3 * day);
        exec("CalendarPlugin", "calendar", "CalendarPlugin1", "[\"" + selected.getTimeInMillis() + "\", \""
                + start + "\", \"" + (start + 30 * day) + "\", true]");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(json(webView.await(1)).getLong("data"));
        assertEquals(selected.get(Calendar.MONTH), chosen.get(Calendar.MONTH));
        assertEquals(selected.get(Calendar.DAY_OF_MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, chosen.get(Calendar.MINUTE));
    }

    @Test
    public void aTimeChosenPastTheYearEndGoesBackInTheNextYear() throws Exception {
        Calendar start = Calendar.getInstance();
        start.set(DateUtils.getCalendar().get(Calendar.YEAR), Calendar.DECEMBER, 20, 10, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        exec("CalendarPlugin", "calendar", "CalendarPlugin2", "[\"" + start.getTimeInMillis() + "\", \""
                + start.getTimeInMillis() + "\", \"" + end.getTimeInMillis() + "\", true]");
        shadowOf(Looper.getMainLooper()).idle();

        PickTakingCarTimeDialog dialog = (PickTakingCarTimeDialog) ShadowDialog.getLatestDialog();
        dialog.dateWheel.setCurrentItem(15);
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(json(webView.await(1)).getLong("data"));
        assertEquals(start.get(Calendar.YEAR) + 1, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, chosen.get(Calendar.MONTH));
        assertEquals(4, chosen.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aPageAskingForNotificationsHearsOnceTheUserHasAnswered() throws Exception {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        exec("GoAppPlugin", "base_goNotificationSettings", "GoAppPlugin1", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        shadowOf(notifications).setNotificationsEnabled(true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(json(webView.await(1)).getJSONObject("data").getBoolean("notification_enabled"));
    }

    @Test
    public void aHotlineCallWithoutNetworkTellsTheUserAndThePage() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        exec("VOIPPlugin", "base_voip", "VOIPPlugin2", "[\"guest\", \"pw\", \"4001\", \"\"]");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.call_network_not_available2), ShadowToast.getTextOfLatestToast());
        JSONObject reply = json(webView.await(1));
        assertTrue(reply.getInt("status") != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPageOpeningTheLoginRouteHearsOnceTheUserHasSignedIn() throws Exception {
        exec("GoPagePlugin", "page_linkTo", "GoPagePlugin1", "[\"zentafen://native.to/login\"]");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, json(webView.await(1)).getJSONObject("data").getInt("status"));

        Account account = new Account();
        account.setUserId("u7");
        account.setLogined(true);
        EventBus.getDefault().post(account);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf((WebView) webView.getView()).getLastEvaluatedJavascript();
        assertTrue(js, js != null && js.contains("'after-login'") && js.contains("u7"));
        webView.getPluginManager().onDestroy();
    }

    @Test
    public void aSignInReportedByThePageSignsTheAppInAndReachesTheStatusListener() throws Exception {
        String listenerId = CallbackContext.LISTENER_ID_PREFIX + "Account1";
        exec("AccountPlugin", "onLoginStatusChange", listenerId, "[]");
        exec("AccountPlugin", "loginsuccess", "AccountPlugin2", "[\"u42\"]");

        Account account = ZZCApplication.getInstance().getAccount();
        assertTrue(account.isLogined());
        assertEquals("u42", account.getUserId());
        webView.await(3);
        int change = webView.ids.lastIndexOf(listenerId);
        JSONObject status = json(webView.results.get(change));
        assertEquals("1", status.getString("type"));
        assertEquals("u42", status.getJSONObject("data").getString("userid"));
        webView.getPluginManager().onDestroy();
    }

    @Test
    public void aHotlineCallFromThePageOpensTheCallScreenAndReportsItsStates() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        exec("VOIPPlugin", "base_voip", "VOIPPlugin1", "[\"guest\", \"pw\", \"4001\", \"\"]");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VOIPActivity.class.getName(), started.getComponent().getClassName());
        VOIPInfo info = (VOIPInfo) started.getSerializableExtra("voip_info");
        assertEquals("4001", info.getCallNumber());

        VOIPStatusEvent status = new VOIPStatusEvent();
        status.setState(2);
        EventBus.getDefault().post(status);
        PluginResult reported = webView.await(1);
        assertEquals(2, json(reported).getJSONObject("data").getInt("state"));
        assertTrue(reported.getKeepCallback());

        webView.getPluginManager().onDestroy();
        EventBus.getDefault().post(status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, webView.results.size());
    }

    @Test
    public void thePagesPhotosOpenInTheViewerAtTheChosenPhotoWithItsCaption() throws Exception {
        exec("ImagePlugin", "ImageViewer", "ImagePlugin1",
                "[\"Car\", [{\"url\":\"file:///car/front.jpg\",\"description\":\"Front\"},"
                        + "{\"url\":\"file:///car/back.jpg\",\"description\":\"Back\"}], \"2\"]");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosBrowserPluginActivity.class.getName(), started.getComponent().getClassName());

        PhotosBrowserPluginActivity viewer = Robolectric.buildActivity(PhotosBrowserPluginActivity.class, started).setup().get();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals("2/2", viewer.numText.getText().toString());
        assertEquals("Back", viewer.descriptionText.getText().toString());
    }

    @Test
    public void thePagesPhotosWithoutAChosenPhotoOpenAtTheFirst() throws Exception {
        exec("ImagePlugin", "ImageViewer", "ImagePlugin1",
                "[\"Car\", [{\"url\":\"file:///car/front.jpg\",\"description\":\"Front\"},"
                        + "{\"url\":\"file:///car/back.jpg\",\"description\":\"Back\"}], \"\"]");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();

        PhotosBrowserPluginActivity viewer = Robolectric.buildActivity(PhotosBrowserPluginActivity.class, started).setup().get();
        assertEquals(0, viewer.viewPager.getCurrentItem());
        assertEquals("1/2", viewer.numText.getText().toString());
    }
}
