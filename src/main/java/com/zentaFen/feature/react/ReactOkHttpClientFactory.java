/*
 * Builds one OkHttp client for the React Native network module from the application's client, with
 * ReactEnvironmentHostInterceptor first in the interceptor chain and its own ReactCookieJar.
 */
package com.zentaFen.feature.react;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.zentaFen.common.ZZCApplication;

import okhttp3.OkHttpClient;

public class ReactOkHttpClientFactory implements OkHttpClientFactory {
    public final OkHttpClient client;

    public ReactOkHttpClientFactory() {
        // 基于应用的 OkHttp 客户端创建 RN 网络模块使用的客户端。
        OkHttpClient.Builder builder = ZZCApplication.getInstance().getOkHttpClient().newBuilder();
        // 放在拦截器链的首位。
        builder.interceptors().add(0, new ReactEnvironmentHostInterceptor());
        // Replaces the cookie jar for this derived client only.
        builder.cookieJar(new ReactCookieJar());
        client = builder.build();
    }

    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        // Returns the instance built in the constructor, not a new client per call.
        return client;
    }
}
