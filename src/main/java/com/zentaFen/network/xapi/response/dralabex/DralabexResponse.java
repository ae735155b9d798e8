/*
 * Generic envelope for a JSON reply, mapped by Gson: a status, a code and a message, a child
 * status of type S and a payload of type D, plus a flag for a failed parse.
 */
package com.zentaFen.network.xapi.response.dralabex;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DralabexResponse<S, D> {

    @SerializedName(value = "status", alternate = {"state"})
    public int status;

    public int code;

    @SerializedName(value = "message", alternate = {"msg"})
    public String message = "";

    @SerializedName(value = "child_status")
    public S childStatus;

    @SerializedName(value = "data")
    public D data;

    /**
     * Set by DralabexResponseCallback.parseBody after Gson runs; true when the body mapped to null
     * or failed to map.
     */
    public boolean isParseFailed;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class ChildStatus implements Serializable {

        @SerializedName(value = "status", alternate = {"state"})
        public int status;

        public int code;

        @SerializedName(value = "message", alternate = {"msg"})
        public String msg;
    }

    public static class ChildData<T> implements Serializable {

        public T data;
    }
}
