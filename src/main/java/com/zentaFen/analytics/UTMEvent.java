/*
 * Carries UTM campaign parameters from an opened link to later consumers through a sticky EventBus
 * event. On request it replays the link as a hidden web visit and a deep-link parse.
 */
package com.zentaFen.analytics;

import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.advert.deeplink.DeepLinkManager;
import com.zentaFen.network.NetConfig;
import com.calneno.common.tool.ThreadManager;

import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UTMEvent {
    public final String url;
    public final JSONObject params;
    public final JSONObject extras;

    public UTMEvent(String url, JSONObject params) {
        this(url, params, null);
    }

    public UTMEvent(String url, JSONObject params, JSONObject extras) {
        this.url = url;
        this.params = params;
        this.extras = extras;
    }

    /**
     * Runs on a background thread and keeps only the query parameters whose names start with utm:
     * ?utm_source=ad&id=3 gives {utm_source: ad}. The event is posted as sticky only when at least
     * one such parameter exists, so a subscriber that registers later still receives it; errors
     * are printed and dropped.
     */
    public static void postUtmEvent(@NonNull Uri uri) {
        ThreadManager.execute(() -> {
            try {
                Set<String> names = uri.getQueryParameterNames();
                if (names != null && names.size() > 0) {
                    JSONObject params = new JSONObject();
                    for (String name : names) {
                        if (name.startsWith("utm")) {
                            params.put(name, uri.getQueryParameter(name));
                        }
                    }
                    if (params.length() > 0) {
                        EventBus.getDefault().postSticky(new UTMEvent(uri.toString(), params));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getParams() {
        return params;
    }

    public JSONObject getExtras() {
        return extras;
    }

    /**
     * A url that is not http or https is wrapped in the utm.php page on the base URL, with every
     * param copied as a query parameter and the original url added as link, and that page is
     * loaded in a hidden WebView. Either way, the sticky event is then removed and the url is
     * passed to the SDK's deep-link parser, where errors are only logged.
     */
    public void openLink(FragmentActivity activity) {
        if (!URLUtil.isNetworkUrl(url)) {
            Uri.Builder builder = Uri.parse(NetConfig.getBaseUrlBuilder().append("/w/utm.php").toString()).buildUpon();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                builder.appendQueryParameter(key, params.optString(key));
            }
            builder.appendQueryParameter("link", url);
            UtmSilentWebLoader.load(activity, builder.build().toString());
        }
        try {
            EventBus.getDefault().removeStickyEvent(UTMEvent.class);
            DeepLinkManager.parseDeepLink(url, SensorsDataAPI.getConfigOptions().isSaveDeepLinkInfo());
        } catch (Exception e) {
            SALog.i("SA.SensorsDataAPI", "trackUTM:" + e);
        }
    }
}
