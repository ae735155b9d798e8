/*
 * Installs this subclass as the OkHttpUtils singleton and adds the cache policies carried by
 * BaseCallback to request execution. executeInternal reads the callback's policy: CACHE answers
 * only from cache or fails with "No cache!", CACHE_ELSE_NETWORK returns cached data when present
 * and otherwise goes to the network, and any other policy goes straight to the parent's network
 * path. obtainCacheIfNeeded reads and parses cached text through ApiCacheManager.
 * saveCacheIfNeeded writes the raw response back when the callback asks for it.
 */
package com.zentaFen.network.xapi;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.network.xapi.cache.ApiCacheManager;
import com.zentaFen.network.xapi.cache.CacheStrategy;
import com.zentaFen.network.xapi.response.BaseCallback;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class XOkHttpUtils extends OkHttpUtils {

    public XOkHttpUtils(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    public static OkHttpUtils getInstance() {
        // Reuses the current singleton's client, so replacing a plain OkHttpUtils keeps its
        // OkHttpClient.
        return initClient(sInstance == null ? null : sInstance.getOkHttpClient());
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        // The singleton is replaced when it is null or not an XOkHttpUtils; once an XOkHttpUtils
        // is set, later calls return it and ignore the passed client.
        if (sInstance == null || !(sInstance instanceof XOkHttpUtils)) {
            synchronized (XOkHttpUtils.class) {
                if (sInstance == null || !(sInstance instanceof XOkHttpUtils)) {
                    sInstance = new XOkHttpUtils(okHttpClient);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void executeInternal(final RequestCall requestCall, final Callback callback) {
        final int id = requestCall.getOkHttpRequest().getId();
        final boolean isInMainThread = requestCall.isCallbackInMainThread();
        // Callbacks that are not BaseCallback skip cache handling entirely.
        if (callback instanceof BaseCallback) {
            String cachePolicy = ((BaseCallback) callback).getCachePolicy();
            if (CacheStrategy.CACHE.equals(cachePolicy)) {
                if (!obtainCacheIfNeeded(callback, requestCall, id, isInMainThread)) {
                    // 不存在cache, 则只使用错误回调
                    sendFailResultCallback(requestCall.getCall(), new IOException("No cache!"), callback, id, isInMainThread);
                }
                // With CACHE the network is never used, on a hit or a miss.
                return;
            } else if (CacheStrategy.CACHE_ELSE_NETWORK.equals(cachePolicy) && obtainCacheIfNeeded(callback, requestCall, id, isInMainThread)) {
                // 存在cache, 则已回调cache
                return;
            }
        }

        // NETWORK, NETWORK_ELSE_CACHE, unknown policies and cache misses under CACHE_ELSE_NETWORK
        // all reach the network here.
        super.executeInternal(requestCall, callback);
    }

    @Override
    public boolean obtainCacheIfNeeded(final Callback callback, final RequestCall requestCall, final int requestId, final boolean isCallbackInMainThread) {
        if (callback instanceof BaseCallback) {
            BaseCallback baseCallback = (BaseCallback) callback;
            // Any policy other than NETWORK may answer from cache here.
            if (!CacheStrategy.NETWORK.equals(baseCallback.getCachePolicy())) {
                String cacheKey = baseCallback.getCacheKey(requestCall);
                if (!TextUtils.isEmpty(cacheKey)) {
                    String content = ApiCacheManager.getInstance().readCache(cacheKey);
                    if (!TextUtils.isEmpty(content)) {
                        // A parse failure counts as a miss, so CACHE reports "No cache!" and
                        // CACHE_ELSE_NETWORK falls back to the network.
                        try {
                            Object result = baseCallback.parseBody(content, requestId);
                            sendSuccessResultCallback(result, callback, requestId, isCallbackInMainThread);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean saveCacheIfNeeded(final Callback callback, final RequestCall requestCall) {
        if (callback instanceof BaseCallback) {
            BaseCallback baseCallback = (BaseCallback) callback;
            String content = baseCallback.getRawResponse();
            // The callback decides from its parsed result whether to store; the raw text is
            // written under the same key that reads use.
            boolean useCacheFallback = baseCallback.usesCacheFallback(baseCallback.getParsedResult());
            if (useCacheFallback) {
                String cacheKey = baseCallback.getCacheKey(requestCall);
                if (!TextUtils.isEmpty(cacheKey)) {
                    ApiCacheManager.getInstance().writeCache(cacheKey, content);
                    return true;
                }
            }
        }
        return false;
    }

}
