/*
 * Answers the rn_queryBundleInfo action with the debug info RNCenter returns for the bundle named
 * in the first argument, wrapped in a JSON object with state 0, message "success" and that data. A
 * missing, empty or name-less argument gets an error response sent through success() rather than a
 * failure callback, and other actions go to BasePlugin.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.calneno.react.center.RNCenter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RNPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "rn_queryBundleInfo")) {
            JSONObject arg = args.optJSONObject(0);
            if (arg == null || arg.length() == 0 || !arg.has("name")) {
                success(action, PluginResponse.error().toString());
                return true;
            }

            String name = arg.optString("name");
            JSONObject data = RNCenter.getInstance().getBundleDebugInfo(name);

            JSONObject state = new JSONObject();
            state.put("state", 0);
            state.put("message", "success");
            state.put("data", data);

            success(action, state.toString());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

}
