/*
 * Holds the outcome of one request: the HTTP status code and message, the unparsed body, the
 * parsed data and an HttpError when something failed. hasError checks only for an error object,
 * while hasData needs a 2xx or 3xx code and non-null data, so an unset code of 0 always makes
 * hasData false.
 */
package com.zentaFen.network.xapi.response;

/**
 * 经过我们网络策略处理并返回的结果
 */
public class NetResponse<T>{
    /**
     * 返回码，一般是 http 状态码
     */
    public int code;
    /**
     * 错误响应
     */
    public HttpError error;
    /**
     * 提示信息
     */
    public String message;

    /**
     * 没有解析过的返回数据
     */
    public String body;

    /**
     * 解析后的数据
     */
    public T data;

    public NetResponse() {
    }

    public int getCode() {
        return code;
    }

    public HttpError getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    /**
     * 获取解析后的数据
     * @return
     */
    public T getData() {
        return data;
    }

    public boolean hasError(){
        return error!=null;
    }
    /**
     * 状态码是否在 200-399 之间
     * @return
     */
    public boolean isSuccessCode() {
        // The upper bound is exclusive: 399 passes and 400 does not.
        return code >= 200 && code < 400;
    }
    /**
     * 状态码成功并且有解析后的数据
     * @return
     */
    public boolean hasData(){
        return isSuccessCode() && data != null;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setError(HttpError error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setData(T data) {
        this.data = data;
    }
}
