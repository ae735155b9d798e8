/*
 * Copies OkHttp cookies into the inherited per-host cookie store, so pages loaded from the app
 * host and from the account's extra cookie hosts see the same cookies. Cookies for a URL are read
 * from the client's XCookieJarImpl store. They are then pushed host by host through the inherited
 * syncCookies and syncCookie. syncCookieToHosts uses CookieHostResolver to merge the hosts,
 * dropping blanks and duplicates.
 */
package com.zentaFen.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.Account;
import com.zentaFen.network.XCookieJarImpl;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieUtils extends org.apache.cordova.util.CookieUtils {
    public static final String USER_ACTION_ID_KEY = "user_action_id";

    public static final String CDB_UID_KEY = "cdb_uid";

    @Nullable
    public static String getUserActionId() {
        return getValue(USER_ACTION_ID_KEY);
    }

    /**
     * Returns the index of the last cookie in {@code cookies} whose name, value and domain
     * equal those of {@code target}, or -1 if there is none.
     */
    public static int indexOfCookie(@Nullable List<Cookie> cookies, @Nullable Cookie target) {
        if (target == null || cookies == null || cookies.isEmpty()) {
            return -1;
        }
        // Scans from the end, so the last match wins; path and expiry are not compared, and null
        // entries are skipped.
        for (int i = cookies.size() - 1; i >= 0; i--) {
            Cookie cookie = cookies.get(i);
            if (cookie != null
                    && TextUtils.equals(cookie.name(), target.name())
                    && TextUtils.equals(cookie.value(), target.value())
                    && TextUtils.equals(cookie.domain(), target.domain())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mirrors the cookies stored for {@code url} onto the app host and
     * the account's cookie hosts.
     */
    public static void syncCookiesForAccount(@Nullable HttpUrl url, @Nullable Account account) {
        if (account == null || url == null) {
            return;
        }
        // Requires the client's cookie jar to be an XCookieJarImpl; otherwise the cast throws.
        List<Cookie> cookies = ((XCookieJarImpl) ZZCApplication.getInstance().getOkHttpClient().cookieJar()).getCookieStore().get(url);
        String appHost = getAppHost();
        // The app host is synced first, whether or not the account lists any cookie hosts.
        syncCookiesToHost(appHost, cookies);
        List<String> cookieHosts = account.getCookieHosts();
        if (cookieHosts == null || cookieHosts.isEmpty() || cookies == null || cookies.isEmpty()) {
            return;
        }
        for (int i = 0, size = cookieHosts.size(); i < size; i++) {
            String host = cookieHosts.get(i);
            // Skips the app host, which was already written above.
            if (TextUtils.equals(host, appHost)) {
                continue;
            }
            syncCookiesToHost(host, cookies);
        }

    }

    /**
     * 把cookie同步保存到 {@link Account#getCookieHosts()} 集合整体
     * + 基本网页内嵌H5,Html链接所使用的App Host
     *
     * @param name  cookie name
     * @param value cookie value
     */
    public static void syncCookieToHosts(String name, String value) {
        // An empty value is still written to every host; only a null value is ignored.
        if (TextUtils.isEmpty(name) || value == null) {
            return;
        }

        Account account = ZZCApplication.getInstance().getAccount();
        List<String> cookieHosts = account == null ? null : account.getCookieHosts();

        // With no account, only the app host is used. Example: app host a.com and cookie hosts
        // [a.com, " ", b.com] give [a.com, b.com].
        List<String> hosts = CookieHostResolver.resolveHosts(getAppHost(), cookieHosts);
        for (String host : hosts) {
            syncCookie(host, name, value);
        }
    }

    /**
     * 同步cookie
     *
     * @param host    目标域名
     * @param cookies 要同步的cookie
     */
    public static void syncCookiesToHost(String host, List<Cookie> cookies) {
        if (TextUtils.isEmpty(host) || cookies == null || cookies.isEmpty()) {
            return;
        }
        ArrayMap<String, String> cookieMap = new ArrayMap<>();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            Cookie cookie = cookies.get(i);
            // Keyed by name only, so a later cookie with the same name replaces an earlier one:
            // sid=1 followed by sid=2 sends sid=2. Domain and path are not carried over.
            cookieMap.put(cookie.name(), cookie.value());
        }
        syncCookies(host, cookieMap);
    }

    /**
     * 同步Cookie到 当前内嵌H5所使用的域名
     *
     * @param cookies 要同步的cookie
     */
    public static void syncCookiesToAppHost(List<Cookie> cookies) {
        syncCookiesToHost(getAppHost(), cookies);
    }

    public static void syncCookiesFromUrl(@Nullable HttpUrl url) {
        XCookieJarImpl cookieJar = ((XCookieJarImpl) ZZCApplication.getInstance().getOkHttpClient().cookieJar());
        // Mirrors the cookies to the app host only, unlike syncCookiesForAccount.
        List<Cookie> cookies = cookieJar.getCookieStore().get(url);
        syncCookiesToAppHost(cookies);
    }
}
