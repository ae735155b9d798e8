package com.calneno.shortvideo.network;

/**
 * The reply envelope of the video API: a top-level code and message, the data groups and the
 * status groups, both keyed by the same group name.
 */
public class Response<T, S> {

    public int code;
    public String msg;
    public T data;
    public S status;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public S getStatus() {
        return status;
    }
}
