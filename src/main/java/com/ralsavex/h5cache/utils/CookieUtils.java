package com.ralsavex.h5cache.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Shares cookies between the cache layer's HTTP client and the web views, through the web view
 * cookie store.
 */
public class CookieUtils {

  /** The web view cookies that a request to url carries. */
  public static List<Cookie> getCookies(String url) {
    List<Cookie> cookies = new ArrayList<>();
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      return cookies;
    }
    String header = CookieManager.getInstance().getCookie(url);
    if (TextUtils.isEmpty(header)) {
      return cookies;
    }
    for (String pair : header.split(";")) {
      Cookie cookie = Cookie.parse(httpUrl, pair.trim());
      if (cookie != null) {
        cookies.add(cookie);
      }
    }
    return cookies;
  }

  /** Stores a response's cookies for the web views. */
  public static void saveCookies(String url, List<Cookie> cookies) {
    if (cookies == null || cookies.isEmpty()) {
      return;
    }
    CookieManager manager = CookieManager.getInstance();
    for (Cookie cookie : cookies) {
      manager.setCookie(url, cookie.toString());
    }
    manager.flush();
  }
}
