/*
 * Passes the page's securityCheckResult to native code. The first argument is placed in a
 * RentCarInfo built with the crc_search tag and posted on the default EventBus, where any
 * registered subscribers receive it. The page gets no response, and an exception while building or
 * posting is printed and logged. The action is still reported as handled.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.feature.rentcar.RentCarInfo;
import com.zentaFen.util.LogUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 租车 安检 plugin
 */
public class SecurityCheckResultPlugin extends BasePlugin {
    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "securityCheckResult")) {
            try {
                String pass = data.optString(0);
                RentCarInfo info = new RentCarInfo("crc_search");
                info.securityResult = pass;
                EventBus.getDefault().post(info);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(e.getMessage());
            }
            return true;
        }
        return super.execute(action, data, callbackContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
