package com.zentaFen.feature.react;

import androidx.annotation.NonNull;

import com.calneno.react.center.test.RNDebugConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points RN requests for the local Metro address (localhost:8081) at the Metro host of the bundle
 * being debugged, so a page debugged over a remote IP reaches that computer. Other requests, and
 * all requests when no bundle is debugged through a remote host, pass unchanged.
 */
public class ReactEnvironmentHostInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String address = url.host() + ":" + url.port();
        if (!RNDebugConfig.DEFAULT_HOST.equals(address)) {
            return chain.proceed(request);
        }
        String metroHost = RNDebugConfig.getDebugHost(RNDebugConfig.getActiveMetroBundle());
        if (!RNDebugConfig.isValidHostAddress(metroHost) || RNDebugConfig.DEFAULT_HOST.equals(metroHost)) {
            return chain.proceed(request);
        }
        int colon = metroHost.lastIndexOf(':');
        HttpUrl target = url.newBuilder()
                .host(metroHost.substring(0, colon))
                .port(Integer.parseInt(metroHost.substring(colon + 1)))
                .build();
        return chain.proceed(request.newBuilder().url(target).build());
    }
}
