package com.ralsavex.h5cache;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ralsavex.h5cache.utils.H5CacheLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads a web view's resource requests through the cache layer's HTTP client (H5CacheClient),
 * whose disk cache then serves them again. Only GET requests that the cache filter accepts are
 * taken, and no media streams; for anything else, or when the client has no answer, the web view
 * loads the resource itself.
 */
public class WebViewCacheSupport {
  private final String userAgent;

  public WebViewCacheSupport(WebView webView) {
    userAgent = webView == null ? null : webView.getSettings().getUserAgentString();
  }

  public boolean isCacheEnabled() {
    return H5CacheClient.getInstance() != null;
  }

  public WebResourceResponse interceptRequest(String url, String method, Map<String, String> headers) {
    H5CacheClient client = H5CacheClient.getInstance();
    if (client == null || !"GET".equalsIgnoreCase(method)) {
      return null;
    }
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      return null;
    }
    CacheFilter filter = client.getCacheFilter();
    String extension = extensionOf(httpUrl);
    if (filter != null && (!filter.isCacheable(url) || filter.isMediaExtension(extension))) {
      return null;
    }

    Request.Builder builder = new Request.Builder().url(httpUrl);
    if (headers != null) {
      for (Map.Entry<String, String> header : headers.entrySet()) {
        if (header.getKey() != null && header.getValue() != null) {
          builder.header(header.getKey(), header.getValue());
        }
      }
    }
    if (!TextUtils.isEmpty(userAgent) && (headers == null || !headers.containsKey("User-Agent"))) {
      builder.header("User-Agent", userAgent);
    }

    try {
      Response response = client.getOkHttpClient().newCall(builder.build()).execute();
      ResponseBody body = response.body();
      int code = response.code();
      if (body == null || code < 200 || code >= 300) {
        response.close();
        return null;
      }
      MediaType type = body.contentType();
      String mime = type != null ? type.type() + "/" + type.subtype()
        : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      String encoding = type != null && type.charset() != null ? type.charset().name() : null;
      Map<String, String> responseHeaders = new HashMap<>();
      for (String name : response.headers().names()) {
        responseHeaders.put(name, response.header(name));
      }
      String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
      H5CacheLog.d("served " + url);
      return new WebResourceResponse(mime, encoding, code, reason, responseHeaders, body.byteStream());
    } catch (IOException e) {
      H5CacheLog.d("failed " + url + ": " + e);
      return null;
    }
  }

  /** Drops the cached copy of url (its anchor aside). */
  public void clearCache(String url) {
    H5CacheClient client = H5CacheClient.getInstance();
    Cache cache = client == null ? null : client.getOkHttpClient().cache();
    if (cache == null || TextUtils.isEmpty(url)) {
      return;
    }
    String target = stripAnchor(url);
    try {
      Iterator<String> urls = cache.urls();
      while (urls.hasNext()) {
        if (TextUtils.equals(stripAnchor(urls.next()), target)) {
          urls.remove();
        }
      }
    } catch (IOException e) {
      H5CacheLog.d("clearCache " + url + ": " + e);
    }
  }

  private static String stripAnchor(String url) {
    int anchor = url.indexOf('#');
    return anchor >= 0 ? url.substring(0, anchor) : url;
  }

  private static String extensionOf(HttpUrl url) {
    String path = url.encodedPath();
    int slash = path.lastIndexOf('/');
    int dot = path.lastIndexOf('.');
    return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
  }
}
