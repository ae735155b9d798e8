package com.ralsavex.h5cache.okhttp;

import android.text.TextUtils;

import com.ralsavex.h5cache.CacheFilter;
import com.ralsavex.h5cache.H5CacheClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A resource that the cache filter accepts and whose server says nothing about caching is kept
 * for a day; what the server says otherwise stands.
 */
public class NetworkCacheInterceptor implements Interceptor {
  public static final int DEFAULT_MAX_AGE_SECONDS = 24 * 60 * 60;

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Response response = chain.proceed(request);
    H5CacheClient client = H5CacheClient.getInstance();
    CacheFilter filter = client == null ? null : client.getCacheFilter();
    boolean cacheable = filter == null || filter.isCacheable(request.url().toString());
    if (cacheable && response.isSuccessful()
      && TextUtils.isEmpty(response.header("Cache-Control")) && TextUtils.isEmpty(response.header("Expires"))) {
      return response.newBuilder()
        .removeHeader("Pragma")
        .header("Cache-Control", "public, max-age=" + DEFAULT_MAX_AGE_SECONDS)
        .build();
    }
    return response;
  }
}
