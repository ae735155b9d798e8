/*
 * Lets web pages subscribe to and post named notifications over the default EventBus.
 * onNotification records a name in registerEventNames and registers the plugin as a subscriber.
 * postNotification also registers it and posts a NotificationEvent carrying the name and an
 * argument object. onNotificationEvent receives events on the main thread and forwards them to the
 * page only for registered names, and only while an onNotification listener exists. onDestroy
 * unregisters the plugin from the bus.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import io.flutter.plugins.NotificationEvent;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPlugin extends BasePlugin {

    /**
     * Names are only added, never removed, for the plugin's lifetime. A repeated subscription to
     * the same name changes nothing.
     */
    Set<String> registerEventNames = new HashSet<>();

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "onNotification")) {
            String name = args.optString(0);
            if (TextUtils.isEmpty(name)) {
                // An empty name gets an error reply and skips registration.
                success(action, PluginResponse.error("event name is empty").toString(), callbackContext.hasListener());
                return true;
            }

            // The name is recorded before registering, so the first matching event already passes
            // the filter.
            registerEventNames.add(name);

            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        } if (TextUtils.equals(action, "postNotification")) {
            String name = args.optString(0);
            JSONObject arguments = args.optJSONObject(1);
            if (TextUtils.isEmpty(name)) {
                success(action, PluginResponse.error("event name is empty").toString(), callbackContext.hasListener());
                return true;
            }

            // Registering here as well means this instance also receives its own posts. They are
            // forwarded only if the name was registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            EventBus.getDefault().post(new NotificationEvent(name, arguments));

            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    public boolean hasNotificationListener() {
        return hasListener("onNotification");
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        if (TextUtils.isEmpty(event.getName())) {
            return;
        }

        if (registerEventNames.contains(event.getName())
                && hasNotificationListener()) {
            // Forwarding runs on cordova's thread pool. "name" is put into the event's own
            // arguments object, replacing any existing "name" entry; e.g. {"id":1} posted as
            // "refresh" reaches the page as {"id":1,"name":"refresh"}.
            cordova.getThreadPool().execute(() -> {
                JSONObject data = event.getArguments();
                try {
                    data.put("name", event.getName());
                } catch (JSONException e) {
                }
                // The data is delivered under the onNotification action name.
                listener("onNotification", data.toString());
            });
        }
    }
}
