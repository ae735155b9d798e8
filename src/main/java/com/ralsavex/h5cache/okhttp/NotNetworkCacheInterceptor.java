package com.ralsavex.h5cache.okhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsavex.h5cache.H5CacheClient;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Without a network connection, requests are answered from the cache only (stale or not).
 */
public class NotNetworkCacheInterceptor implements Interceptor {
  @Override
  public okhttp3.Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    if (!isConnected()) {
      request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
    }
    return chain.proceed(request);
  }

  private static boolean isConnected() {
    H5CacheClient client = H5CacheClient.getInstance();
    Context context = client == null ? null : client.getContext();
    if (context == null) {
      return true;
    }
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
