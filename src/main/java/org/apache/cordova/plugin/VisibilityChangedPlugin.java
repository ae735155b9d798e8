package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zentafen.m.model.VisibilityEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * Tells a page that listens on "onVisibilityChange" when its screen is shown, hidden, put to sleep
 * or made active ({"status": ..., "detail": ...}).
 */
public class VisibilityChangedPlugin extends BasePlugin {
    public static final String ACTION_VISIBILITY_CHANGE = "onVisibilityChange";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_VISIBILITY_CHANGE)) {
            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    public void onVisibilityChanged(VisibilityEvent event) {
        if (event == null || !hasListener(ACTION_VISIBILITY_CHANGE)) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", event.getStatus());
        if (event.getDetail() != null) {
            data.addProperty("detail", event.getDetail());
        }
        listener(ACTION_VISIBILITY_CHANGE, data.toString());
    }
}
