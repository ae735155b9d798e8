/*
 * Handles the changeUserLanguage action: it saves the first argument as the language and reports
 * through success(). On a successful save it also syncs a "lang" cookie and then applies the
 * language. All other actions go to the base plugin.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.util.CookieUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class LanguagePlugin extends BasePlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if(TextUtils.equals(action, "changeUserLanguage")){
            String lang = args.optString(0);
            boolean saved = LanguageUtils.saveLanguage(lang);
            // A failed save still replies through success(), with an error payload, so the cookie
            // sync and the language change are skipped.
            if (saved) {
                CookieUtils.syncCookieToHosts("lang",lang);
                success(action, PluginResponse.success().toString());
                // Apply the new language on the UI thread after responding.
                cordova.getActivity().runOnUiThread(() -> {
                    LanguageManager.getInstance().applyLanguage(webView.getContext(), 3);
                });
            } else {
                success(action, PluginResponse.error("\u8bed\u8a00\u4e0d\u80fd\u4e3a\u7a7a", null).toString());
            }
            return true;
        }

        // Actions not handled here return whatever the base class decides.
        return super.execute(action, args, callbackContext);
    }
}
