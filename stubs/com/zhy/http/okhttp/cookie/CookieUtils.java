/* Stand-in for okhttputils (com.zhy.http.okhttp), which is not served: written from the app's callers. */
package com.zhy.http.okhttp.cookie;

import okhttp3.Cookie;

public class CookieUtils {

    public static boolean isCookieExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /** A server deletes a cookie by sending it with an empty value or an expiry in the past. */
    public static boolean isCookieDeleted(Cookie cookie) {
        return cookie.value() == null || cookie.value().isEmpty() || "deleted".equals(cookie.value());
    }
}
