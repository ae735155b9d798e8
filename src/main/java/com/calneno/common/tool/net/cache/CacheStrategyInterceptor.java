package com.calneno.common.tool.net.cache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies the cache strategy that a request names in its "cachestg" header (see
 * CacheStrategy), and strips that header before the request goes out:
 * network and refresh always ask the server; cache and getandrefresh answer from the cache when
 * it has the reply, else from the server; onlycache never asks the server; cache1hour lets a
 * reply be reused for an hour. Without the header the request is left as it is.
 * NetworkInterceptor stores a fetched reply under the request's cache control, so network and
 * refresh ask with max-age=0 rather than no-cache, which would keep the reply from later cache reads.
 */
public class CacheStrategyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String strategy = CacheStrategyUtil.getStrategy(request);
        if (strategy == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder().removeHeader(CacheStrategyUtil.HEADER);
        switch (strategy) {
            case CacheStrategy.NETWORK:
            case CacheStrategy.REFRESH:
                return chain.proceed(builder.cacheControl(new CacheControl.Builder()
                        .maxAge(0, TimeUnit.SECONDS).build()).build());
            case CacheStrategy.ONLY_CACHE:
                return chain.proceed(builder.cacheControl(CacheControl.FORCE_CACHE).build());
            case CacheStrategy.CACHE_1_HOUR:
                return chain.proceed(builder.cacheControl(new CacheControl.Builder()
                        .maxAge(1, TimeUnit.HOURS).build()).build());
            case CacheStrategy.CACHE:
            case CacheStrategy.GET_AND_REFRESH: {
                Response cached = chain.proceed(builder.cacheControl(CacheControl.FORCE_CACHE).build());
                if (cached.isSuccessful()) {
                    return cached;
                }
                cached.close();
                return chain.proceed(request.newBuilder().removeHeader(CacheStrategyUtil.HEADER).build());
            }
            default:
                return chain.proceed(builder.build());
        }
    }
}
