package com.zentaFen.feature.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.calneno.common.util.SPUtils;
import com.zentaFen.common.ZZCInitializer;
import com.zentaFen.feature.home.launch.SplashActivity;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * JPush deliveries reach ZZCJPushMessageReceiver as broadcasts (its manifest entry); the receiver
 * hands them to PushClient, which keeps the badge, routes a clicked notification's url and reports
 * to the push server. The HTTP client answers every request on this machine and records its url.
 */
@RunWith(RobolectricTestRunner.class)
public class ZZCJPushMessageReceiverTest {

    private Application app;
    private final List<Uri> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.add(Uri.parse(chain.request().url().toString()));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create("{}", MediaType.get("application/json"))).build();
        }).build();
        ReflectionHelpers.setStaticField(OkHttpUtils.class, "sInstance", new XOkHttpUtils(client));
        // Statics outlive one test in Robolectric's sandbox.
        PushClient.getInstance().initialized = false;
        PushClient.getInstance().vendorName = "";
        PushClient.getInstance().vendorToken = "";
        ZZCInitializer.deferredDone = false;
        ReflectionHelpers.setStaticField(JPushInterface.class, "badgeNumber", 0);
    }

    @After
    public void tearDown() {
        // The recording client must not answer the next test class's requests.
        ReflectionHelpers.setStaticField(OkHttpUtils.class, "sInstance", null);
    }

    private void agree() {
        SPUtils.putBoolean("key_agreement_check", true);
    }

    private void deliver(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri awaitRequest(String path) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (Uri uri : requests) {
                if (path.equals(uri.getPath())) {
                    return uri;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static int badge() {
        return ReflectionHelpers.getStaticField(JPushInterface.class, "badgeNumber");
    }

    @Test
    public void clickedNotificationOpensItsUrlThroughTheAppAndReportsTheClick() throws Exception {
        agree();
        String extras = new JSONObject()
                .put("url", "zentafen://native.to/order?id=9")
                .put("click_callback_url", "https://report.example/click?id=9")
                .toString();

        deliver(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Order")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        assertEquals(1, badge());

        deliver(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Order")
                .putExtra(JPushInterface.EXTRA_ALERT, "Your car is ready")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));

        assertEquals(0, badge());
        // Home is not running: the app is started through its launcher with the url, marked as push.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("zentafen://native.to/order?id=9&isPush=true", started.getStringExtra("param_url"));
        assertEquals("zentafen://native.to/order?id=9&isPush=true", SPUtils.getString("link_url", null));
        Uri click = awaitRequest("/click");
        assertNotNull("the click was not reported", click);
        assertEquals("report.example", click.getHost());
        assertEquals("9", click.getQueryParameter("id"));
    }

    @Test
    public void vendorTokenAndRegistrationIdReachThePushServer() throws Exception {
        agree();
        Bundle vendor = new Bundle();
        vendor.putString("token", "hms-token");
        vendor.putInt("platform", 2);
        deliver(new Intent(JPushInterface.ACTION_COMMAND_RESULT)
                .putExtra(JPushInterface.EXTRA_CMD, 10000)
                .putExtra(JPushInterface.EXTRA_EXTRA, vendor));

        assertEquals("华为", PushClient.getInstance().getVendorName());
        assertEquals("hms-token", PushClient.getInstance().getVendorToken());

        deliver(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg 1"));

        Uri report = awaitRequest("/v2/reportDevice");
        assertNotNull("the registration was not reported", report);
        assertEquals("reg 1", report.getQueryParameter("jpush_token"));
        assertEquals("reg+1", report.getQueryParameter("mobile_token"));
        assertEquals("jpush", report.getQueryParameter("mobile_brand"));
        assertEquals("0", report.getQueryParameter("is_login"));
    }

    @Test
    public void pushStartsOnlyAfterConsentAndThenSetsUpItsChannels() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        ZZCInitializer.initDeferred();
        deliver(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        assertFalse(PushClient.getInstance().initialized);
        assertNull(manager.getNotificationChannel("ORDER"));
        assertEquals(0, badge());

        agree();
        ZZCInitializer.initDeferred();

        assertTrue(PushClient.getInstance().initialized);
        assertNotNull(manager.getNotificationChannel("ORDER"));
        assertEquals("SERVICES", manager.getNotificationChannel("ORDER").getGroup());
        assertNotNull(manager.getNotificationChannel("CONTENT"));
    }
}
