/*
 * Builds JavaScript that writes native network and location state into the page's window.zzcApp
 * object, and calls page-side APIs and events inside a WebView. The two build methods return
 * "javascript:" strings that the caller loads itself. execJsApi and triggerJsEvent hand their code
 * to the inherited loadJavascript, along with the name of the page object they call.
 */
package com.zentaFen.util;

import android.text.TextUtils;
import android.webkit.WebView;

import org.apache.cordova.LOG;
import org.apache.cordova.model.IPInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class JSUtils extends org.apache.cordova.util.JSUtils {
    // JS
    public static final String zzcAppJs = "window.zzcApp";
    public static final String networkStateJs = zzcAppJs + ".networkIsConnection";
    public static final String networkTypeJs = zzcAppJs + ".networkType";
    public static final String userLocationJs = zzcAppJs + ".userLocation";

    public static final String execJsApiObject = "window.EXEC_JS_API";
    public static final String zzcTriggerObject = "window.zzc.trigger";

    public static final String ONLINE_STATE = "online";
    public static final String OFFLINE_STATE = "offline";

    public static final String userLocationChangeEvent = "app:userLocationChange";
    public static final String visibilityChangeEvent = "visibilitychange";

    public static final String afterActiveEvent = "after-active";
    public static final String afterLoginEvent = "after-login";
    public static final String afterLogoutEvent = "after-logout";

    /**
     * Maps NetworkUtils.isConnected() onto one of the two state strings, "online" or "offline".
     */
    public static String getNetworkStatus() {
        return NetworkUtils.isConnected() ? ONLINE_STATE : OFFLINE_STATE;
    }

    /**
     * The guard creates window.zzcApp as an empty object when the page has not defined it, so the
     * two assignments never write into undefined. The connected flag is inserted as a bare JS
     * boolean, and the network type value is concatenated without quotes.
     */
    public static String buildNetworkStateJs() {
        return "javascript:if(typeof(" + zzcAppJs + ")==='undefined'){" + zzcAppJs + "={};}" +
                networkStateJs + "=" + NetworkUtils.isConnected() + ";" +
                networkTypeJs + "=" + NetworkUtils.getNetworkType().getValue() + ";";
    }

    /**
     * Returns null when the IPInfo has no location or when building the JSON fails, so callers
     * must check for null. For example, lat 31.2, lng 121.5 and mainland true give
     * userLocation={"lat":31.2,"lng":121.5,"is_mainland":true} inside an immediately invoked
     * function.
     */
    public static String buildUserLocationJs(IPInfo info) {
        IPInfo.Location location = info.getLocation();
        if (location != null) {
            try {
                JSONObject oo = new JSONObject();
                oo.put("lat", location.getLat());
                oo.put("lng", location.getLng());
                oo.put("is_mainland", info.isMainland());
                return "javascript:(function(){if(typeof(" + zzcAppJs + ")==='undefined'){" + zzcAppJs + "={};}" +
                        userLocationJs + "=" + oo + ";})();";
            } catch (JSONException e) {
                LOG.e("JSUtils", "buildUserLocationJS", e);
            }
        }
        return null;
    }

    /**
     * An empty or null p gives a one-argument call. Otherwise p is inserted verbatim as the second
     * argument, so it must already be a valid JS expression such as JSON text. jsapi is wrapped in
     * single quotes.
     */
    public static void execJsApi(WebView webView, String jsapi, String p) {
        if (TextUtils.isEmpty(p)) {
            loadJavascript(webView, execJsApiObject, execJsApiObject + "('" + jsapi + "');");
        } else {
            loadJavascript(webView, execJsApiObject, execJsApiObject + "('" + jsapi + "', " + p + ");");
        }
    }

    /**
     * Same shape as execJsApi: the event name is quoted, and data is appended unquoted only when
     * it is non-empty.
     */
    public static void triggerJsEvent(WebView webView, String event, String data) {
        if (TextUtils.isEmpty(data)) {
            loadJavascript(webView, zzcTriggerObject, zzcTriggerObject + "('" + event + "');");
        } else {
            loadJavascript(webView, zzcTriggerObject, zzcTriggerObject + "('" + event + "', " + data + ");");
        }
    }
}
