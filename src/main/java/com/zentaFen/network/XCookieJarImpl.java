package com.zentaFen.network;

import com.zhy.http.okhttp.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The app client's cookie jar: responses' cookies go into the store (XCookieStore), and each
 * request carries the stored cookies that match its url.
 */
public class XCookieJarImpl implements CookieJar {

    public final CookieStore cookieStore;

    public XCookieJarImpl(CookieStore cookieStore) {
        if (cookieStore == null) {
            throw new IllegalArgumentException("cookieStore can not be null.");
        }
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> stored = cookieStore.get(url);
        List<Cookie> matching = new ArrayList<>();
        synchronized (stored) {
            for (Cookie cookie : stored) {
                if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
        }
        return matching;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
