/*
 * Turns activity launches that carry push payloads into click events for MixPush. Only
 * onActivityCreated does any work, and only on a fresh creation, not a restore. It recognises a
 * launcher intent with a url extra, a JPush payload in JMessageExtra or in the intent data, and a
 * Xiaomi message in key_message. As a fallback it also handles LinkActivity's own url extras. Each
 * case is turned into JSON and passed to MixPush.dispatchNotificationClicked.
 */
package com.calneno.push;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.calneno.push.utils.Utils;
import com.calneno.push.xiaomi.MiPushMessageReceiver;

import java.io.Serializable;

import org.json.JSONObject;

final class MixPushActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String URL_KEY = "url";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null saved state means the activity is being recreated, and its launch intent has
        // already been processed.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = activity.getIntent();
        // A launcher intent counts as a push click only when it has a url extra. All extras become
        // the JSON body, and the type is left null for MixPush to fill in.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) &&
                intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.hasExtra(URL_KEY)) {
            JSONObject json = Utils.bundleToJson(intent.getExtras());
            if (json != null) {
                MixPush.dispatchNotificationClicked(null, activity, json.toString());
            }
        } else if (activity instanceof LinkActivity
                || TextUtils.equals(activity.getClass().getName(), "cn.jpush.android.service.JNotifyActivity")) {

            // JMessageExtra is read first, then the data URI string. Text that does not parse as
            // JSON leaves json null and is treated as not JPush.
            JSONObject json = null;
            boolean isJPush = false;
            String jsonString = intent.getStringExtra("JMessageExtra");
            if (TextUtils.isEmpty(jsonString)) {
                jsonString = intent.getDataString();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    json = new JSONObject(jsonString);
                } catch (Exception ignored) {
                }
            }

            isJPush = json != null;

            if (isJPush) {
                try {
                    // When n_intent has a non-empty n_url, the event is dropped here entirely,
                    // with no fallback.
                    JSONObject nIntent = json.optJSONObject("n_intent");
                    if (nIntent != null && !TextUtils.isEmpty(nIntent.optString("n_url"))) {
                        return;
                    }

                    // A url in n_extras makes it the body, with n_title and n_content copied in as
                    // title and text unless already present. Example: n_extras {"url":"a"} with
                    // n_title "Hi" is sent as {"url":"a","title":"Hi","text":...}.
                    JSONObject nExtras = json.optJSONObject("n_extras");
                    if (nExtras != null && !TextUtils.isEmpty(nExtras.optString(URL_KEY))) {
                        // rom_type is narrowed to a byte and mapped by romTypeToPushType; a
                        // missing key gives 0 and therefore JPUSH.
                        byte romType = (byte) json.optInt("rom_type");
                        String nTitle = json.optString("n_title");
                        String nContent = json.optString("n_content");
                        if (!nExtras.has("title")) {
                            nExtras.put("title", nTitle);
                        }
                        if (!nExtras.has("text")) {
                            nExtras.put("text", nContent);
                        }
                        PushProvider.Type type = romTypeToPushType(romType);
                        MixPush.dispatchNotificationClicked(type, activity, nExtras.toString());
                        return;
                    }
                } catch (Exception ignored) {
                }
            } else if (intent.hasExtra("key_message")) {
                // When no JSON was found, a MiPushMessage is rebuilt into a payload and reported
                // as XIAOMI, but only when the payload has a url.
                Serializable message = intent.getSerializableExtra("key_message");
                if (message instanceof MiPushMessage) {
                    JSONObject extras = MiPushMessageReceiver.buildPayload((MiPushMessage) message);
                    if (extras != null && !TextUtils.isEmpty(extras.optString(URL_KEY))) {
                        PushProvider.Type type = PushProvider.Type.XIAOMI;
                        MixPush.dispatchNotificationClicked(type, activity, extras.toString());
                        return;
                    }
                }
            }

            // Reached when no earlier branch returned, including JSON without a usable url and
            // exceptions in the JPush branch. It applies only when the activity's own component is
            // LinkActivity with a url extra. The type is JPUSH if JSON parsed, otherwise the
            // primary provider's type.
            if (!TextUtils.isEmpty(intent.getStringExtra(URL_KEY))) {
                ComponentName component = intent.getComponent();
                if (component != null && TextUtils.equals(component.getClassName(), LinkActivity.class.getName())) {
                    JSONObject extras = Utils.bundleToJson(intent.getExtras());
                    if (extras != null) {
                        PushProvider.Type type = isJPush ? PushProvider.Type.JPUSH : MixPush.getPrimaryProvider() != null ? PushProvider.Type.fromName(MixPush.getPrimaryProvider().getName
                        ()) : null;
                        MixPush.dispatchNotificationClicked(type, activity, extras.toString());
                    }
                }
            }
        }
    }

    /**
     * Values 1 to 5 select XIAOMI, HUAWEI, MEIZU, OPPO and VIVO in that order. Any other value,
     * including 0 for a missing field, gives JPUSH.
     */
    private PushProvider.Type romTypeToPushType(byte romType) {
        PushProvider.Type type;
        switch (romType) {
            case 1: {
                type = PushProvider.Type.XIAOMI;
                break;
            }
            case 2: {
                type = PushProvider.Type.HUAWEI;
                break;
            }
            case 3: {
                type = PushProvider.Type.MEIZU;
                break;
            }
            case 4: {
                type = PushProvider.Type.OPPO;
                break;
            }
            case 5: {
                type = PushProvider.Type.VIVO;
                break;
            }
            default: {
                type = PushProvider.Type.JPUSH;
                break;
            }
        }
        return type;
    }

    /**
     * The remaining lifecycle hooks do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
