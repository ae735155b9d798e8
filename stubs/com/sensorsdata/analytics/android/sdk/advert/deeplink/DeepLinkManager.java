/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.advert.deeplink;

import android.net.Uri;

import com.sensorsdata.analytics.android.sdk.advert.utils.ChannelUtils;

import org.json.JSONObject;

/** Reads a deep link's UTM parameters; they become the latest UTM properties. */
public class DeepLinkManager {
    public static boolean parseDeepLink(String url, boolean save) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        JSONObject utm = new JSONObject();
        for (String key : ChannelUtils.UTM_KEYS) {
            String value = uri.isHierarchical() ? uri.getQueryParameter(key) : null;
            if (value != null) {
                try {
                    utm.put("$latest_" + key, value);
                } catch (Exception ignored) {
                }
            }
        }
        if (utm.length() == 0) {
            return false;
        }
        ChannelUtils.latestUtmProperties = utm;
        return true;
    }
}
