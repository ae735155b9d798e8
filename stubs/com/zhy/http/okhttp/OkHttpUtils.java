/* Stand-in for okhttputils (com.zhy.http.okhttp), which is not served: written from the app's callers. */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.zhy.http.okhttp.utils.Platform;

import okhttp3.OkHttpClient;

/** The shared facade: one OkHttp client, callbacks delivered through the Platform. No cache. */
public class OkHttpUtils extends IOkHttpUtils {

    protected static volatile OkHttpUtils sInstance;

    public OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
        mPlatform = Platform.get();
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return sInstance;
    }

    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    @Override
    public boolean obtainCacheIfNeeded(Callback callback, RequestCall call, int id, boolean mCallbackMainThread) {
        return false;
    }

    @Override
    public boolean saveCacheIfNeeded(Callback callback, RequestCall call) {
        return false;
    }
}
