package com.zentaFen.network.xapi.response;

/**
 * Description: 提供进度，状态码,详细的结果(具有解析后的数据，错误信息和原始数据等内容)等其他信息的回调，
 * 此抽象类继承了 {@link NetResponseListener2}
 */

public abstract class NetResponseListener3<T> extends NetResponseListener2<T> {


    /**
     * @param response 存在error属性出错
     */
    public abstract void onErrorResponse(NetResponse<T> response);
    /**
     * Successful results arrive only here; onSuccess below is empty.
     */
    public abstract void onSuccessResponse(NetResponse<T> response);

    /**
     * 将错误包装成 {@link NetResponse} 后交给 {@link #onErrorResponse(NetResponse)}
     * @param message
     * @param throwable
     */
    @Override
    public void onError(String message, Throwable throwable)  {
        // The wrapper has code 0 and no body or data, so isSuccessCode and hasData are false and
        // hasError is true.
        NetResponse<T> response = new NetResponse<>();
        response.setMessage(message);
        response.setError(new HttpError().setCause(throwable).setMessage(message));
        onErrorResponse(response);
    }

    /**
     * 空实现
     */
    @Override
    public void onSuccess(T obj) {
    }
}
