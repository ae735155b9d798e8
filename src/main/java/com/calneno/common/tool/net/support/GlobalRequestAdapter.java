package com.calneno.common.tool.net.support;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 *
 *Description: 全局请求适配器
 */
public interface GlobalRequestAdapter {

    /**
     * 自定义请求头
     * @param originalRequest  原始请求对象
     * @param builder  请求构建器
     *
     */
    void customizeHeaders(Request originalRequest, Request.Builder builder);

    /**
     * 自定义URL
     * @param originalRequest  原始请求对象
     * @param urlBuilder HttpUrl.Builder
     *
     */
    void customizeUrl(Request originalRequest, HttpUrl.Builder urlBuilder);


    /**
     * 自定义RequestBody
     * @param originalRequest  原始请求对象
     * @param builder  请求构建器
     *
     */
    void customizeRequest(Request originalRequest,Request.Builder builder);

}
