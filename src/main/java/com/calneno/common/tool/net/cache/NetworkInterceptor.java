package com.calneno.common.tool.net.cache;

import com.calneno.common.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean hasNetwork = NetworkUtils.isConnected();
        CacheControl cacheControl = request.cacheControl();

        if(hasNetwork == false) {
            // No header rewrite happens on this path.
            return chain.proceed(request);
        }
        Response response = CacheStrategyUtil.getCachedResponse(chain, request);
        if (response != null) {
            return response;
        }
        // 用请求的缓存控制覆盖响应头
        Response originalResponse = chain.proceed(request);
        return originalResponse.newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", cacheControl.toString())
                .build();
    }
}
