/*
 * Shows a native toast for base_toast, taking the text from the first argument and the duration
 * from the second. A missing or null duration falls back to Toast.LENGTH_SHORT, and a non-numeric
 * one makes getInt throw out of execute. The toast is posted to the UI thread and the page gets
 * "finish" right away, before the toast appears.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.widget.Toast;

import com.calneno.common.util.ToastUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class ToastPlugin extends BasePlugin {


    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "base_toast")) {
            final String msg = data.optString(0);
            final int duration = data.isNull(1) ? Toast.LENGTH_SHORT : data.getInt(1);
            cordova.getActivity().runOnUiThread(() -> ToastUtils.show(msg, duration));
            success(action, PluginResponse.success("finish").toString());
            return true;
        }

        return super.execute(action, data, callbackContext);
    }
}
