/*
 * Describes a failed request by status code, message, detail and the causing exception, with
 * setters that return this so calls can be chained. Its predicates classify the failure by the
 * cause's type or by the code, and handleError turns three of those classes into a short toast.
 */
package com.zentaFen.network.xapi.response;

import com.google.gson.JsonParseException;
import com.zentaFen.R;
import com.calneno.common.util.ToastUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络请求错误
 */

public class HttpError {
    /**
     * 错误码
     */
    public int code;
    /**
     * 错误信息
     */
    public String message;

    /**
     * 详细错误信息
     */
    public String detail;

    /**
     * 引起的异常
     */
    public Throwable cause;

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public Throwable getCause() {
        return cause;
    }

    public String getMessage() {
        return message;
    }

    public boolean handleError() {
        // The checks run in this order, so at most one toast appears; for example, code 503 with a
        // SocketTimeoutException cause shows the timeout text. A parse error, or a code below 500
        // with any other cause, returns false and is left to the caller.
        if (isUnknownHost()) {
            ToastUtils.showShortRes(R.string.network_error);
            return true;
        }

        if (isTimeout()) {
            ToastUtils.showShortRes(R.string.network_timeout);
            return true;
        }

        if (isServerError()) {
            ToastUtils.showShortRes(R.string.server_error);
            return true;
        }
        return false;
    }


    public boolean isUnknownHost() {
        return cause != null && cause instanceof UnknownHostException;
    }

    public boolean isParseError() {
        return cause != null && cause instanceof JsonParseException;
    }

    public boolean isServerError() {
        // Depends on the code alone, so the default of 0 never counts as a server error.
        return code >= 500;
    }

    public boolean isTimeout() {
        return cause != null && cause instanceof SocketTimeoutException;
    }

    public HttpError setCode(int code) {
        this.code = code;
        return this;
    }

    public HttpError setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public HttpError setCause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    public HttpError setMessage(String message) {
        this.message = message;
        return this;
    }
}
