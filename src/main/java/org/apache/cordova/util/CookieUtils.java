/*
 * Wraps the WebView CookieManager singleton to read, write, remove and clear cookies, by default
 * for the host from CordovaEx.getInstance().getAppHost(). Each write path creates and starts a
 * CookieSyncManager for the application context, sets cookies, then calls flush, which calls
 * CookieManager.flush(). Reads parse the Cookie header string into an ArrayMap of name to value.
 * Removal reads that map, clears the whole store and writes the remaining names back. Nearly every
 * method swallows exceptions and returns null or does nothing.
 */
package org.apache.cordova.util;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.cordova.ex.CordovaEx;

public class CookieUtils {

    /**
     * Clears every cookie for all hosts asynchronously, and the callback only logs when the store
     * reports failure. flush is called right after the request, without waiting for the callback.
     */
    public static void clearCookies() {
        try {
            CookieSyncManager sync = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
            sync.startSync();
            final CookieManager manager = CookieManager.getInstance();
            manager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if (!value) {
                        LOG.e("清除cookies", "失败");
                    }
                }

            });
            flush(manager, sync);
        } catch (Exception ignored) {
        }
    }

    /**
     * 刷新
     */
    private static void flush(CookieManager manager, CookieSyncManager sync) {
        manager.flush();
    }

    /**
     * Persists cookies through CookieManager.flush alone, without creating a CookieSyncManager.
     * Failures are ignored.
     */
    public static void flushCookies() {
        try {
            CookieManager.getInstance().flush();
        } catch (Exception ignored) {
        }
    }

    /**
     * 刷新
     */
    public static void flushCookieManagers(CookieManager manager, CookieSyncManager sync) {
        flush(manager, sync);
    }

    /**
     * 获取app host
     */
    public static String getAppHost() {
        return CordovaEx.getInstance().getAppHost();
    }

    /**
     * 获取AppHost的cookies
     */
    public static String getCookie() {
        return getCookie(getAppHost());
    }

    /**
     * 获取cookies
     */
    public static ArrayMap<String, String> getCookies() {
        return getCookies(getAppHost());
    }

    /**
     * 获取cookie中指定数据
     */
    public static String getValue(String key) {
        return getValue(getAppHost(), key);
    }

    /**
     * 删除appHost的cookies
     */
    public static void removeCookies(ArrayMap<String, String> cookies) {
        removeCookies(getAppHost(), cookies);
    }

    /**
     * 设置是否接受第三方 Cookie.
     */
    @TargetApi(21)
    public static void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webview, accept);
        } catch (Exception ignored) {
        }
    }

    public static void syncCookie(String key, String value) {
        syncCookie(getAppHost(), key, value);
    }

    public static void syncCookies(String cookies) {
        syncCookies(getAppHost(), cookies);
    }

    /**
     * Returns the Cookie header string that CookieManager holds for hostUrl, or null when there is
     * none or an exception occurs.
     */
    public static String getCookie(String hostUrl) {
        try {
            CookieSyncManager sync = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
            sync.startSync();
            CookieManager manager = CookieManager.getInstance();
            return manager.getCookie(hostUrl);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static ArrayMap<String, String> getCookies(String hostUrl) {
        try {
            String cookie = getCookie(hostUrl);
            if (TextUtils.isEmpty(cookie)) {
                return null;
            }
            // Example: "a=1; b=x=y; c=" becomes {a=1, b=x=y}. Every space is stripped, including
            // inside values, and only the first '=' splits. Pairs with an empty name or value are
            // dropped, and a later duplicate name overwrites the earlier one.
            String[] arr = cookie.replaceAll(" ", "").split(";");
            ArrayMap<String, String> vals = new ArrayMap<>();
            for (String s : arr) {
                String[] split = s.split("=", 2);
                if (split.length == 2) {
                    String key = split[0];
                    String value = split[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        vals.put(key, value);
                    }
                }
            }
            return vals;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when hostUrl or key is empty, when the host has no parsable cookies, or when key is not
     * among them.
     */
    public static String getValue(String hostUrl, String key) {
        if (!TextUtils.isEmpty(hostUrl) && !TextUtils.isEmpty(key)) {
            ArrayMap<String, String> cookie = getCookies(hostUrl);
            if (cookie == null || cookie.isEmpty()) {
                return null;
            }
            return cookie.get(key);
        }
        return null;
    }

    /**
     * The values in the cookies argument are ignored; only its keys choose which names are
     * dropped. Nothing happens if the host currently has no cookies.
     */
    public static void removeCookies(final String hostUrl, ArrayMap<String, String> cookies) {
        if (!TextUtils.isEmpty(hostUrl) && cookies != null && !cookies.isEmpty()) {
            try {
                final ArrayMap<String, String> cookie = getCookies(hostUrl);
                if (cookie == null || cookie.isEmpty()) {
                    return;
                }
                for (Map.Entry<String, String> entry : cookies.entrySet()) {
                    cookie.remove(entry.getKey());
                }
                final CookieSyncManager sync = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
                sync.startSync();
                final CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                // Clear everything, then restore the cookies that were not removed
                manager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        // removeAllCookies empties every host, but this callback rewrites only the
                        // surviving names for hostUrl, as bare name=value pairs. Cookies of other
                        // hosts are not put back.
                        if (cookie.size() > 0) {
                            for (int i = 0; i < cookie.size(); i++) {
                                String key = cookie.keyAt(i);
                                String val = cookie.valueAt(i);
                                manager.setCookie(hostUrl, key + "=" + val);
                            }
                        }
                        flush(manager, sync);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Turns cookie acceptance on, then sets a single key=value cookie for hostUrl. An empty
     * hostUrl does nothing.
     */
    public static void syncCookie(String hostUrl, String key, String value) {
        if (!TextUtils.isEmpty(hostUrl)) {
            try {
                CookieSyncManager sync = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
                sync.startSync();
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                manager.setCookie(hostUrl, key + "=" + value);
                flush(manager, sync);
            } catch (Exception ignored) {
            }
        }
    }

    public static void syncCookies(String hostUrl, String cookies) {
        if (!TextUtils.isEmpty(hostUrl) && !TextUtils.isEmpty(cookies)) {
            try {
                // Each ';'-separated piece is passed unchanged to setCookie, so "a=1; b=2" sets
                // "a=1" and " b=2".
                String[] split = cookies.split(";");
                CookieSyncManager sync = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
                sync.startSync();
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                for (String s : split) {
                    manager.setCookie(hostUrl, s);
                }
                flush(manager, sync);

            } catch (Exception ignored) {
            }
        }
    }

    public static void syncCookies(ArrayMap<String, String> cookies) {
        syncCookies(getAppHost(), cookies);
    }

    /**
     * Writes each entry as key=value for hostUrl in ArrayMap index order. An empty host, or a null
     * or empty map, does nothing.
     */
    public static void syncCookies(String hostUrl, ArrayMap<String, String> cookies) {
        if (!TextUtils.isEmpty(hostUrl) && cookies != null && !cookies.isEmpty()) {
            try {
                CookieSyncManager sync = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
                sync.startSync();
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                for (int i = 0; i < cookies.size(); i++) {
                    String key = cookies.keyAt(i);
                    String val = cookies.valueAt(i);
                    manager.setCookie(hostUrl, key + "=" + val);
                }
                flush(manager, sync);
            } catch (Exception ignored) {
            }
        }
    }
}
