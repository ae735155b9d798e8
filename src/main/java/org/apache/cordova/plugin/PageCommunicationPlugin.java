/*
 * Relays a JavaScript string between pages. base_pageCommunication wraps argument 0 in a
 * PageCommunication tagged with the action name, posts it on the default EventBus and answers
 * success. destinationJS builds a script that triggers an 'app:destinationChange' event carrying
 * the pick-up city id read from ZZCLocalStorage.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.model.PageCommunication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * base_pageCommunication     页面之间通信
 */
public class PageCommunicationPlugin extends BasePlugin {

    public final static String ACTION_PAGE_COMMMUNICATION = "base_pageCommunication";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_PAGE_COMMMUNICATION)) {
            // A missing argument gives "", which is still posted.
            String jsContent = args.optString(0);
            PageCommunication pageCommunication = new PageCommunication();
            pageCommunication.setAction(ACTION_PAGE_COMMMUNICATION);
            pageCommunication.setJsContent(jsContent);
            EventBus.getDefault().post(pageCommunication);
            success(action, PluginResponse.success().toString());

            return true;
        }

        return super.execute(action, args, callbackContext);

    }

    public static String destinationJS() {
        // The city id is concatenated without quotes, so it lands in the script as a bare value;
        // e.g. id 42 gives data: {id: 42, type: 'city'}. state 0 and an empty msg are fixed.
        return "zzc.trigger('app:destinationChange', {state: 0, msg: '', data: {id: " + ZZCLocalStorage.getInstance().getForeignStorage().getPickUpCityId() + ", type: 'city'}})";
    }
}
