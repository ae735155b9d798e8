package com.ralsavex.h5cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

/**
 * Callbacks a WebView client forwards to the cache layer.
 * H5CacheClient.createWebViewRequestInterceptor creates one per WebView.
 */
public interface WebViewRequestInterceptor {

  /**
   * These page lifecycle hooks receive the WebView they fire for, alongside the page URL.
   */
  void onPageStarted(WebView view, String url);

  /**
   * header holds the page's headers exactly as the caller passes them in.
   */
  void onPageFinished(WebView view, String url, Map<String, String> header);

  /**
   * Handles a request of the WebView to load a resource.
   *
   * @param webResourceRequest Object containing the details of the request.
   */
  WebResourceResponse shouldInterceptRequest(WebResourceRequest webResourceRequest);

  /**
   * Determines whether the cache is enabled.
   *
   * @return true if WebView Cache enabled, false otherwise.
   */
  boolean isCacheEnabled();

  /**
   * Called after a resource has been scheduled to be cached.
   *
   * @param url  URL to the resource
   * @param path Path to the cached data
   */
  void onResourceCached(String url, String path);

  /**
   * Clear the resource with the given url in the cache.
   *
   * @param url URL to the resource
   */
  void clearCache(String url);

  /**
   * Retrieves the resource with the given url from the cache.
   *
   * @return WebResourceResponse
   */
  WebResourceResponse getCachedResponse(String url);

  /**
   * Called after a resource Response Header has been received.
   *
   * @param url     request URL to the resource
   * @param headers Response header info
   * @param mime    MIME type of the resource
   */
  void onResponseReceived(String url, Map<String, String> headers, String mime);

}
