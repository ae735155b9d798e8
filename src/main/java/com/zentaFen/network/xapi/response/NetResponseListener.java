package com.zentaFen.network.xapi.response;

/**
 * Description: 仅进行简单交互
 * 如果需要进度信息，请拓展此类进行回调，或者 {@link NetResponseListener2}
 */

public interface NetResponseListener<T>{
    /**
     * NetResponseListener3 routes this to onErrorResponse; NetResponseListener2 leaves both
     * methods abstract.
     */
    void onError(String message, Throwable throwable);
    void onSuccess(T obj);
}
