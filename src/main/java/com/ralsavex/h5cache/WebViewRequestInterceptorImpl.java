/*
 * Delegates request interception, the cache-enabled check and cache clearing to a
 * WebViewCacheSupport created for the given WebView. The page lifecycle, resource-cached and
 * response-received callbacks do nothing, and getCachedResponse always returns null.
 */
package com.ralsavex.h5cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public class WebViewRequestInterceptorImpl implements WebViewRequestInterceptor {

  public final WebViewCacheSupport cacheSupport;

  public WebViewRequestInterceptorImpl(WebView webView) {
    cacheSupport = new WebViewCacheSupport(webView);
  }

  @Override
  public void onPageStarted(WebView view, String url) {
  }

  @Override
  public void onPageFinished(WebView view, String url, Map<String, String> headers) {
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
    return cacheSupport.interceptRequest(request.getUrl().toString(),
      request.getMethod(), request.getRequestHeaders());
  }

  @Override
  public boolean isCacheEnabled() {
    return cacheSupport.isCacheEnabled();
  }

  @Override
  public void onResourceCached(String url, String path) {
  }

  @Override
  public void clearCache(String url) {
    cacheSupport.clearCache(url);
  }

  @Override
  public WebResourceResponse getCachedResponse(String url) {

    return null;
  }

  @Override
  public void onResponseReceived(String url, Map<String, String> headers, String mime) {
  }
}
