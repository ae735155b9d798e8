/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.advert.utils;

import org.json.JSONObject;

import java.util.Collection;

/** UTM parameters of links that opened the app. */
public class ChannelUtils {
    public static final String[] UTM_KEYS = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};
    public static JSONObject latestUtmProperties = new JSONObject();

    public static boolean hasLinkUtmProperties(Collection<String> parameterNames) {
        if (parameterNames == null) {
            return false;
        }
        for (String key : UTM_KEYS) {
            if (parameterNames.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public static JSONObject getLatestUtmProperties() {
        return latestUtmProperties;
    }
}
