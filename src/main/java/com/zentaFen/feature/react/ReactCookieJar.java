package com.zentaFen.feature.react;

import androidx.annotation.NonNull;

import com.facebook.react.modules.network.CookieJarContainer;
import com.zentaFen.common.ZZCApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies of RN's network requests: kept in the app's own cookie store, so RN shares the app's
 * session, and in the jar RN's networking module sets (its WebView cookie handler). On loading,
 * a cookie of the app's store wins over one of the same name from RN's jar.
 */
public class ReactCookieJar implements CookieJarContainer {

    public final CookieJar appCookieJar;
    public volatile CookieJar reactCookieJar;

    public ReactCookieJar() {
        appCookieJar = ZZCApplication.getInstance().getOkHttpClient().cookieJar();
    }

    @Override
    public void setCookieJar(@NonNull CookieJar cookieJar) {
        reactCookieJar = cookieJar;
    }

    @Override
    public void removeCookieJar() {
        reactCookieJar = null;
    }

    @Override
    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        appCookieJar.saveFromResponse(url, cookies);
        CookieJar jar = reactCookieJar;
        if (jar != null) {
            jar.saveFromResponse(url, cookies);
        }
    }

    @NonNull
    @Override
    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>(appCookieJar.loadForRequest(url));
        CookieJar jar = reactCookieJar;
        if (jar != null) {
            for (Cookie cookie : jar.loadForRequest(url)) {
                boolean present = false;
                for (Cookie kept : cookies) {
                    if (kept.name().equals(cookie.name())) {
                        present = true;
                        break;
                    }
                }
                if (!present) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
