package com.zentaFen.network.xapi.response;

import androidx.annotation.UiThread;

import okhttp3.Request;

/**
 * Description: 提供进度，状态码等其他信息的回调
 */

public abstract class NetResponseListener2<T> implements NetResponseListener<T>{

    /**
     * 进度回调
     * @param progress 进度
     * @param total
     * @param id
     */
    @UiThread
    public void onProgress(float progress, long total, int id) {
    }

    /**
     * http 状态码
     * @param code
     */
    @UiThread
    public void onStatusCode(int code) {
    }

    @UiThread
    public void onRequest(Request request, int id){

    }

    /**
     * 请求结束（成功或失败之后）
     * @param errorCode http 状态码
     */
    @UiThread
    public void onFinish(int errorCode) {
    }
}
