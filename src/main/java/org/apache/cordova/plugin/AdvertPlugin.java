/*
 * Claims every action, including the reward-video one, and returns true without doing anything or
 * replying.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.json.JSONException;

public class AdvertPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "loadAndShowRewardVideoAd")) {
        }
        return true;
    }
}
