/*
 * Picks one vendor push provider by phone ROM, optionally adds a JPush provider, and routes every
 * registration, message and click event to one app-supplied callback. initWithConfig runs once per
 * process: it chooses the primary provider on the calling thread, then initialises providers on
 * the main thread. Vendor receivers call the static dispatch and token methods, which update the
 * provider whose name matches and forward the event to the callback. A click that arrives before a
 * callback is set is held in pendingMessage, and setupProviders replays it if a callback exists by
 * then.
 */
package com.calneno.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.helper.JCoreHelper;

import com.calneno.push.huawei.HmsPushProvider;
import com.calneno.push.jiguang.JPushProvider;
import com.calneno.push.meizu.MZPushProvider;
import com.calneno.push.oppo.OppoPushProvider;
import com.calneno.push.utils.BadgeUtil;
import com.calneno.push.utils.RomUtils;
import com.calneno.push.utils.Utils;
import com.calneno.push.vivo.VivoPushProvider;
import com.calneno.push.xiaomi.MiPushProvider;

import java.util.Map;

public class MixPush {
    private static volatile PushProvider primaryProvider;
    private static volatile PushProvider secondaryProvider;
    /**
     * Boxed so that null means not yet computed; checkDebuggable fills it once from the
     * application's FLAG_DEBUGGABLE bit.
     */
    private static Boolean debuggable;
    /**
     * Set before any provider work starts, so a second init call returns at once even if the first
     * one failed partway. It is never reset.
     */
    private static boolean initialized;
    private static OnMessageArrivedCallback messageCallback;
    private static MixPushActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Body of a notification click seen while no callback was registered, kept until
     * setupProviders replays it.
     */
    private static String pendingMessage;

    /**
     * Returns false when notifications are turned off for the app. With the vivo provider on API
     * 26 or higher, the default channel must also exist with an importance above zero, so a
     * channel set to IMPORTANCE_NONE counts as blocked.
     */
    public static boolean canShowNotification(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }

        if (primaryProvider instanceof VivoPushProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = Utils.getDefaultChannel(context);
            return channel != null && channel.getImportance() > 0;
        }

        return true;
    }

    public static PushProvider getPrimaryProvider() {
        return primaryProvider;
    }

    public static PushProvider getSecondaryProvider() {
        return secondaryProvider;
    }

    /**
     * Gives an empty string, not null, when the context or the primary provider is missing.
     */
    public static String getRegistrationId(Context context) {
        if (context != null && primaryProvider != null) {
            return primaryProvider.getPushId(context);
        } else {
            return "";
        }
    }

    public static void init(final Context context) {
        initWithConfig(context, null);
    }

    public static void initWithConfig(final Context context, final PushConfig config) {
        if (initialized) {
            return;
        }

        initialized = true;
        checkDebuggable(context);
        // Only one ROM branch is taken, tested in the order EMUI, MIUI, Flyme, ColorOS, vivo. If
        // the ROM matches but that vendor reports itself unavailable for this config,
        // primaryProvider stays null and only the JPush path can be added.
        if (RomUtils.isEmui()) {
            if (HmsPushProvider.isAvailable(context, config)) {
                primaryProvider = new HmsPushProvider();
            }
        } else if (RomUtils.isMiui()) {
            if (MiPushProvider.isAvailable(context, config)) {
                primaryProvider = new MiPushProvider();
            }
        } else if (RomUtils.isFlyme()) {
            if (MZPushProvider.isAvailable(context, config)) {
                primaryProvider = new MZPushProvider();
            }
        } else if (RomUtils.isColorOs()) {
            if (OppoPushProvider.isSupported(context, config)) {
                primaryProvider = new OppoPushProvider();
            }
        } else if (RomUtils.isVivo()) {
            if (VivoPushProvider.isAvailable(context, config)) {
                primaryProvider = new VivoPushProvider();
            }
        }

        // Provider setup runs on the main thread. When called from another thread, it is posted to
        // the main looper and so finishes after this method has returned.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            setupProviders(context, config);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupProviders(context, config);
                }
            });
        }
    }

    private static void setupProviders(Context context, PushConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The returned channel is not used here; the call is made before any provider
            // initialises.
            Utils.getDefaultChannel(context);
        }

        if (primaryProvider != null) {
            primaryProvider.init(context, config);
        }
        // JPush is added only when the config enables it and JCoreHelper returns a non-empty app
        // key. Any exception there is swallowed, leaving secondaryProvider null.
        if (config != null && config.isEnabled()) {
            try {
                String key = JCoreHelper.getAppKey(context);
                if (!TextUtils.isEmpty(key)) {
                    secondaryProvider = new JPushProvider();
                    secondaryProvider.init(context, config);
                }
            } catch (Exception e) {
            }
        }

        // onRegistered reports the primary provider's type, or null when there is none. The
        // pending click is replayed with a null type, which dispatchNotificationClicked resolves
        // to the primary type. Nothing else in this class replays it, so a callback attached after
        // setup does not receive it.
        if (messageCallback != null) {
            messageCallback.onRegistered(getPrimaryProvider() != null ? PushProvider.Type.fromName(getPrimaryProvider().getName()) : null, context);
            if (!TextUtils.isEmpty(pendingMessage)) {
                dispatchNotificationClicked(null, context, pendingMessage);
                pendingMessage = null;
            }
        }
    }

    public static boolean isDebuggable() {
        return debuggable != null ? debuggable : false;
    }

    public static void dispatchNotificationArrived(PushProvider.Type type, Context context, String body) {
        if (messageCallback != null) {
            messageCallback.onNotificationArrived(type, context, body);
        }
    }

    /**
     * Every data message sets the launcher badge count to 1 before the callback runs, even when no
     * callback is set.
     */
    public static void dispatchMessageArrived(PushProvider.Type type, Context context, String body) {
        BadgeUtil.setBadgeCount(context, 1);
        if (messageCallback != null) {
            messageCallback.onMessageArrived(type, context, body);
        }
    }

    /**
     * Clicks clear the badge, and a null type is replaced by the primary provider's type. Without
     * a callback, the body is stored for replay and, unless the context is an Activity, the app's
     * launch intent is started; exceptions there are only printed.
     */
    public static void dispatchNotificationClicked(PushProvider.Type type, Context context, String body) {
        BadgeUtil.clearBadge(context);

        if (messageCallback != null) {
            if (type == null && getPrimaryProvider() != null) {
                type = PushProvider.Type.fromName(getPrimaryProvider().getName());
            }
            messageCallback.onNotificationClicked(type, context, body);
        } else {
            pendingMessage = body;
            try {
                if (!(context instanceof Activity)) {
                    context.startActivity(context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onTokenReceived(PushProvider.Type type, Context context, String token) {
        // The provider of that type keeps the token, primary first; the callback then learns that
        // this type has registered.
        if (primaryProvider != null && TextUtils.equals(primaryProvider.getName(), type.getName())) {
            primaryProvider.setToken(token);
        } else if (secondaryProvider != null && TextUtils.equals(secondaryProvider.getName(), type.getName())) {
            secondaryProvider.setToken(token);
        }
        if (messageCallback != null) {
            messageCallback.onRegistered(type, context);
        }
    }

    /**
     * Uses the same name matching as onTokenReceived; the Meizu provider also runs checkPush after
     * handling. The callback is told even when no provider matches.
     */
    public static void dispatchMessageReceived(PushProvider.Type type, Context context, String body) {
        if (primaryProvider != null && TextUtils.equals(primaryProvider.getName(), type.getName())) {
            primaryProvider.handleMessage(body);
            if (primaryProvider instanceof MZPushProvider) {
                ((MZPushProvider) primaryProvider).checkPush(context);
            }
        } else if (secondaryProvider != null && TextUtils.equals(secondaryProvider.getName(), type.getName())) {
            secondaryProvider.handleMessage(body);
        }
        if (messageCallback != null) {
            messageCallback.onMessageReceived(type, context, body);
        }
    }

    /**
     * Returns null when no callback is set.
     */
    public static PushNotification getNotification(PushProvider.Type type) {
        if (messageCallback != null) {
            return MixPush.messageCallback.getNotification(type);
        }
        return null;
    }

    /**
     * Registers the activity callbacks at most once, and only when the application context is an
     * Application. Otherwise lifecycleCallbacks stays null and a later call tries again.
     */
    public static void registerLifecycleCallbacks(Context context) {
        if (lifecycleCallbacks == null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                ((Application) applicationContext).registerActivityLifecycleCallbacks(lifecycleCallbacks = new MixPushActivityLifecycleCallbacks());
            }
        }
    }

    /**
     * Stores the overrides through Utils and hooks the activity lifecycle so that push payloads
     * carried by launched activities become click events. It neither chooses nor starts providers.
     */
    public static void initWithMap(Context context, Map<String, String> config) {
        Utils.setOverrides(config);
        registerLifecycleCallbacks(context);
    }

    /**
     * May be replaced at any time. While it is null, registration, arrival and received events are
     * dropped, but clicks are kept for replay.
     */
    public static void setMessageCallback(OnMessageArrivedCallback callback) {
        MixPush.messageCallback = callback;
    }

    public static void checkDebuggable(Context context) {
        if (debuggable == null) {
            debuggable = context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    /**
     * The type passed to each method may be null when it cannot be resolved. The body is either
     * the provider's raw payload or JSON rebuilt from intent extras.
     */
    public interface OnMessageArrivedCallback {
        void onRegistered(PushProvider.Type type, Context context);

        void onNotificationArrived(PushProvider.Type type, Context context, String body);

        void onMessageArrived(PushProvider.Type type, Context context, String body);

        void onNotificationClicked(PushProvider.Type type, Context context, String body);

        void onMessageReceived(PushProvider.Type type, Context context, String body);

        PushNotification getNotification(PushProvider.Type type);
    }

}
