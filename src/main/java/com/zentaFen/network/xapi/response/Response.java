/*
 * Gson model of the common reply envelope. Gson reads code, message, status, generic data and the
 * success flag from the JSON, and the callbacks set isParseFailed, originalData and isSuccessful
 * after parsing. isValid combines only those two client-side flags, so it ignores code and status.
 */
package com.zentaFen.network.xapi.response;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * http 返回数据的封装
 */
@Keep
public class Response<T> {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCEL = 1001;



    /**
     * 响应码
     */
    private int code;
    /*** 信息 */
    @SerializedName(alternate = {
            "msg",
            "text"
    }, value = "message")
    private String message = "";
    /**
     * 状态，0 为成功
     */
    @SerializedName(alternate = {
            "state"
    }, value = "status")
    private int status;

    /** 数据，可以为空 */
    @SerializedName(
            value = "data",
            alternate = {
                    "rs"
            }
    )
    private T data;

    /**
     * success 字段
     */
    @SerializedName(value = "success")
    private boolean hasSuccessfulData;
    /**
     * 是否解析失败
     */
    private boolean isParseFailed;

    /** 原始的响应数据 */
    private String originalData;

    /**
     * 响应码是否成功
     */
    private boolean isSuccessful = true;

    public int getCode() {
        return this.code;
    }

    public T getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public String getOriginalData() {
        return this.originalData;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean hasSuccessfulData() {
        return this.hasSuccessfulData;
    }

    public boolean isParseFailed() {
        return this.isParseFailed;
    }


    public boolean isSuccessful() {
        return this.isSuccessful;
    }

    /**
     * 响应成功并且解析成功时，视为 data 是有效的
     *
     * @return
     */
    public boolean isValid() {
        // The field defaults are isSuccessful true and isParseFailed false, so an instance whose
        // flags were never set counts as valid.
        return this.isSuccessful && !this.isParseFailed;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    public void setParseFailed(boolean isParseFailed) {
        this.isParseFailed = isParseFailed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public void setSuccessfulData(boolean hasSuccessfulData) {
        this.hasSuccessfulData = hasSuccessfulData;
    }

    @Override
    public String toString() {
        // Gson writes the primary SerializedName values (message, status, data, success) as keys,
        // and the client-side fields appear under their own field names.
        return new Gson().toJson(this);
    }
}
