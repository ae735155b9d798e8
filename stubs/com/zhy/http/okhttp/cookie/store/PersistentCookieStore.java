/* Stand-in for okhttputils (com.zhy.http.okhttp), which is not served: written from the app's callers. */
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zhy.http.okhttp.cookie.CookieUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies by host, kept in memory and in SharedPreferences "CookiePrefsFile" (each persistent
 * cookie as its Set-Cookie text, keyed by host and name) so they survive a restart.
 */
public class PersistentCookieStore implements CookieStore {
    public static final String COOKIE_PREFS = "CookiePrefsFile";
    public final Map<String, List<Cookie>> cookies = new ConcurrentHashMap<>();
    public final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            int sep = key.indexOf('|');
            if (sep <= 0 || !(entry.getValue() instanceof String)) {
                continue;
            }
            String host = key.substring(0, sep);
            HttpUrl url = HttpUrl.parse("https://" + host + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null && !CookieUtils.isCookieExpired(cookie)) {
                list(host).add(cookie);
            }
        }
    }

    public List<Cookie> list(String host) {
        List<Cookie> list = cookies.get(host);
        if (list == null) {
            list = new ArrayList<>();
            cookies.put(host, list);
        }
        return list;
    }

    public static String key(String host, Cookie cookie) {
        return host + "|" + cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    /** Replaces a cookie of the same name, domain and path; an expired one is removed. */
    public void add(HttpUrl uri, Cookie cookie) {
        String host = uri.host();
        List<Cookie> list = list(host);
        synchronized (list) {
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            if (!CookieUtils.isCookieExpired(cookie)) {
                list.add(cookie);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (cookie.persistent() && !CookieUtils.isCookieExpired(cookie)) {
            editor.putString(key(host, cookie), cookie.toString());
        } else {
            editor.remove(key(host, cookie));
        }
        editor.apply();
    }

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            add(uri, cookie);
        }
    }

    @Override
    public List<Cookie> get(HttpUrl uri) {
        List<Cookie> list = list(uri.host());
        synchronized (list) {
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                if (CookieUtils.isCookieExpired(it.next())) {
                    it.remove();
                }
            }
        }
        return list;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> all = new ArrayList<>();
        for (List<Cookie> list : cookies.values()) {
            all.addAll(list);
        }
        return all;
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> list = cookies.get(uri.host());
        prefs.edit().remove(key(uri.host(), cookie)).apply();
        return list != null && list.remove(cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        cookies.clear();
        return true;
    }
}
