package com.calneno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calneno.push.huawei.HmsMessageService;
import com.calneno.push.huawei.HmsPushProvider;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MixPushTest {

    private Application app;
    private RecordingCallback callback;

    @Before
    public void setUp() {
        // MixPush keeps its state in statics, which outlive one test in Robolectric's sandbox.
        for (String field : new String[]{"primaryProvider", "secondaryProvider", "debuggable", "messageCallback",
                "lifecycleCallbacks", "pendingMessage"}) {
            ReflectionHelpers.setStaticField(MixPush.class, field, null);
        }
        ReflectionHelpers.setStaticField(MixPush.class, "initialized", false);
        app = RuntimeEnvironment.getApplication();
        callback = new RecordingCallback();
    }

    private void openLinkActivity(Intent intent) {
        Robolectric.buildActivity(LinkActivity.class, intent.setClass(app, LinkActivity.class)).create();
    }

    @Test
    public void jpushClickOpeningLinkActivityReachesTheAppCallback() throws Exception {
        MixPush.initWithMap(app, null);
        MixPush.setMessageCallback(callback);
        JSONObject payload = new JSONObject()
                .put("rom_type", 2)
                .put("n_title", "Order")
                .put("n_content", "Your car is ready")
                .put("n_extras", new JSONObject().put("url", "zentafen://native.to/order"));

        openLinkActivity(new Intent().putExtra("JMessageExtra", payload.toString()));

        assertEquals(PushProvider.Type.HUAWEI, callback.clickType);
        JSONObject body = new JSONObject(callback.clickBody);
        assertEquals("zentafen://native.to/order", body.getString("url"));
        assertEquals("Order", body.getString("title"));
        assertEquals("Your car is ready", body.getString("text"));
    }

    @Test
    public void jpushClicksWithTheirOwnIntentUrlAreLeftToJPushAndOwnTitlesWin() throws Exception {
        MixPush.initWithMap(app, null);
        MixPush.setMessageCallback(callback);

        JSONObject ownIntent = new JSONObject()
                .put("n_intent", new JSONObject().put("n_url", "https://example.example/a"))
                .put("n_extras", new JSONObject().put("url", "zentafen://native.to/a"));
        openLinkActivity(new Intent().putExtra("JMessageExtra", ownIntent.toString()));
        assertNull(callback.clickBody);

        JSONObject ownTitle = new JSONObject()
                .put("rom_type", 9)
                .put("n_title", "Notification title")
                .put("n_extras", new JSONObject().put("url", "zentafen://native.to/b").put("title", "Extras title"));
        openLinkActivity(new Intent().putExtra("JMessageExtra", ownTitle.toString()));
        assertEquals(PushProvider.Type.JPUSH, callback.clickType);
        assertEquals("Extras title", new JSONObject(callback.clickBody).getString("title"));
    }

    @Test
    public void miPushClickMergesContentIntoExtras() throws Exception {
        MixPush.initWithMap(app, null);
        MixPush.setMessageCallback(callback);
        MiPushMessage message = new MiPushMessage("{\"text\":\"Trip starts today\"}",
                Collections.singletonMap("url", "zentafen://native.to/trip"));

        openLinkActivity(new Intent().putExtra("key_message", message));

        assertEquals(PushProvider.Type.XIAOMI, callback.clickType);
        JSONObject body = new JSONObject(callback.clickBody);
        assertEquals("zentafen://native.to/trip", body.getString("url"));
        assertEquals("Trip starts today", body.getString("text"));
    }

    @Test
    public void aClickedLaunchIsNotDeliveredAgainWhenTheScreenIsRecreated() throws Exception {
        MixPush.initWithMap(app, null);
        MixPush.setMessageCallback(callback);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("url", "zentafen://native.to/order");

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class, launch).setup();
        assertEquals("zentafen://native.to/order", new JSONObject(callback.clickBody).optString("url"));
        callback.clickBody = null;

        screen.recreate();
        assertNull(callback.clickBody);
    }

    @Test
    public void clickBeforeTheCallbackIsDeliveredOnceAtInit() {
        MixPush.dispatchNotificationClicked(PushProvider.Type.VIVO, app, "{\"url\":\"zentafen://native.to/c\"}");
        assertNull(callback.clickBody);

        MixPush.setMessageCallback(callback);
        MixPush.init(app);

        assertEquals(1, callback.registeredCount);
        assertEquals("{\"url\":\"zentafen://native.to/c\"}", callback.clickBody);
        callback.clickBody = null;
        MixPush.init(app);
        assertNull(callback.clickBody);
    }

    @Test
    public void hmsTokenIsKeptByTheProviderAndReported() {
        ReflectionHelpers.setStaticField(MixPush.class, "primaryProvider", new HmsPushProvider());
        MixPush.setMessageCallback(callback);

        Robolectric.buildService(HmsMessageService.class).create().get().onNewToken("hms-token");

        assertEquals(PushProvider.Type.HUAWEI, callback.registeredType);
        assertEquals("hms-token", MixPush.getRegistrationId(app));
    }

    private static class RecordingCallback implements MixPush.OnMessageArrivedCallback {
        PushProvider.Type clickType;
        String clickBody;
        PushProvider.Type registeredType;
        int registeredCount;

        @Override
        public void onRegistered(PushProvider.Type type, Context context) {
            registeredType = type;
            registeredCount++;
        }

        @Override
        public void onNotificationArrived(PushProvider.Type type, Context context, String body) {
        }

        @Override
        public void onMessageArrived(PushProvider.Type type, Context context, String body) {
        }

        @Override
        public void onNotificationClicked(PushProvider.Type type, Context context, String body) {
            clickType = type;
            clickBody = body;
        }

        @Override
        public void onMessageReceived(PushProvider.Type type, Context context, String body) {
        }

        @Override
        public PushNotification getNotification(PushProvider.Type type) {
            return null;
        }
    }
}
