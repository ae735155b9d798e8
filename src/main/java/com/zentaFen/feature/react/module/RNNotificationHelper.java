/*
 * Relays named notifications between JavaScript and native code over the default EventBus.
 * postNotification turns a JavaScript {name, info} pair into a NotificationEvent.
 * onNotificationEvent emits each qualifying NotificationEvent to JavaScript as an event with the
 * same name, carrying {info: arguments}. The subscription lasts from initialize to invalidate, and
 * isRegistered guards both steps.
 */
package com.zentaFen.feature.react.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNNotificationHelperSpec;
import com.zentaFen.util.LogUtils;
import com.calneno.react.lib.RNUtils;

import io.flutter.plugins.NotificationEvent;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@ReactModule(name = "RNNotificationHelper")
public class RNNotificationHelper extends NativeRNNotificationHelperSpec {
    public RNNotificationHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void invalidate() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.invalidate();
    }

    /**
     * Listener counts are not tracked; events are emitted whether or not JavaScript listens.
     */
    @Override
    public void addListener(String eventName) {

    }

    @Override
    public void removeListeners(double count) {

    }

    @Override
    public void postNotification(ReadableMap args) {
        // Reading uses the react.center RNUtils, while the reverse conversion below uses the
        // react.lib RNUtils.
        String name = com.calneno.react.center.RNUtils.getStringValue(args, "name");
        ReadableMap data = com.calneno.react.center.RNUtils.getMapValue(args, "info");
        // Starts as an empty object so that a failed conversion still posts the event, with empty
        // info, instead of aborting.
        JSONObject info = new JSONObject();
        try {
            info = com.calneno.react.center.RNUtils.toJsonObject(data);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("RNNotificationHelper: Failed to convert map to json", e);
        }
        // Posted even when name is null or empty; the subscriber below filters such events.
        EventBus.getDefault().post(new NotificationEvent(name, info));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent action) {
        // Events are emitted to JS only when the name is non-empty and the arguments are non-null.
        if (!TextUtils.isEmpty(action.getName()) && action.getArguments() != null) {
            WritableMap params = Arguments.createMap();
            // The converted arguments are nested under "info" rather than sent as the top-level
            // payload.
            params.putMap("info", RNUtils.toWritableMap(action.getArguments()));
            RNModuleSupport.emitEvent(getReactApplicationContext(), action.getName(), params);
        }
    }
}
