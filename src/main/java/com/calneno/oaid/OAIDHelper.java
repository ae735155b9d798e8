package com.calneno.oaid;

import android.content.Context;
import android.util.Log;

/**
 * Asks the device's id service for the OAID. The vendors' id service SDK is not part of this
 * build, so every device counts as one without the service: the callback gets a null supplier.
 */
public class OAIDHelper {

    public static final String TAG = "OAIDHelper";

    public void requestOaid(Context context, OAIDConfig config) {
        if (config == null || config.callback == null) {
            return;
        }
        if (config.debug) {
            Log.d(TAG, "no device id service; cert set: " + (config.cert != null));
        }
        config.callback.onSupport(null);
    }
}
