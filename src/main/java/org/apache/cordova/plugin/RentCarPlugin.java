/*
 * Carries pick-up city changes from native code to the web page. When the page calls
 * onPickUpCityChange, the plugin registers itself on the default EventBus and answers with a
 * success response. Each CityEvent posted afterwards arrives on the main thread and is dropped
 * unless the page still has that listener. Otherwise the stored pick-up city id is read from the
 * foreign storage on the Cordova thread pool and pushed to the page as a city JSON object.
 * onDestroy unregisters, which ends the subscription.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class RentCarPlugin extends BasePlugin {

    private static final String ACTION_CHANGE_CITY = "onPickUpCityChange";

    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, ACTION_CHANGE_CITY)) {
            // The check lets the page call this action repeatedly, since EventBus throws when an
            // already registered subscriber registers again.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        }

        return super.execute(action, data, callbackContext);
    }

    public boolean hasLoginStatusListener() {
        return hasListener(ACTION_CHANGE_CITY);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickUpCityChanged(CityEvent status) {
        if (!hasLoginStatusListener()) {
            return;
        }

        // The storage read and the listener push run on the thread pool rather than on the main
        // thread the event came in on; the payload looks like {"type":"city","id":<pick-up city
        // id>}.
        cordova.getThreadPool().execute(() -> {
            FrcLocalStorage forCarStorage = ZZCLocalStorage.getInstance().getForeignStorage();

            final JsonObject jsonResult = new JsonObject();
            jsonResult.addProperty("type", "city");
            jsonResult.addProperty("id", forCarStorage.getPickUpCityId());
            listener(ACTION_CHANGE_CITY, jsonResult.toString());
        });
    }

    /**
     * Carries no data; it only signals a change, and the id is always read fresh from storage.
     */
    public static class CityEvent {
    }

}
