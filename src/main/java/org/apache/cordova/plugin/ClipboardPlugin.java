/*
 * Handles "setNativeClipboard": copies argument 0 when non-empty, shows argument 1 as a toast when
 * non-empty, and then reports success whatever was done; other actions go to BasePlugin.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.ToastUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class ClipboardPlugin extends BasePlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if(TextUtils.equals(action, "setNativeClipboard")){
            String copyContent = args.optString(0);
            if(!TextUtils.isEmpty(copyContent)){
                ClipboardUtils.copyText(copyContent);
            }
            String toastContent = args.optString(1);
            if(!TextUtils.isEmpty(toastContent)){
                // A null or missing argument 2 gives duration 0; a non-numeric value makes getInt
                // throw a JSONException out of execute.
                int duration = args.isNull(2) ? 0 : args.getInt(2);
                ToastUtils.showSafe(toastContent, duration);
            }
            success(action, PluginResponse.success().toString());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
