package com.ralsavex.h5cache.okhttp;

import com.ralsavex.h5cache.utils.H5CacheLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each resource request and where its answer came from (cache or network).
 */
public class UrlInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Response response = chain.proceed(request);
    if (H5CacheLog.isEnabled()) {
      H5CacheLog.d(request.method() + " " + request.url() + " -> " + response.code()
        + (response.cacheResponse() != null && response.networkResponse() == null ? " (cache)" : ""));
    }
    return response;
  }
}
