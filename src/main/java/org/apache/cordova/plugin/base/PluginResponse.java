package org.apache.cordova.plugin.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer a plugin gives the page: {"status": 0 for success, else an error code,
 * "message": text, "data": any value}. {@link #toString()} gives that JSON.
 */
public class PluginResponse<T> {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = -1;

    private static final Gson GSON = new Gson();

    private int status;
    private String message;
    private T data;

    public PluginResponse() {
    }

    public PluginResponse(int status, String message, T data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public static <T> PluginResponse<T> success() {
        return new PluginResponse<>(STATUS_SUCCESS, null, null);
    }

    public static <T> PluginResponse<T> success(T data) {
        return new PluginResponse<>(STATUS_SUCCESS, null, data);
    }

    public static <T> PluginResponse<T> success(String message, T data) {
        return new PluginResponse<>(STATUS_SUCCESS, message, data);
    }

    public static <T> PluginResponse<T> error() {
        return new PluginResponse<>(STATUS_ERROR, null, null);
    }

    public static <T> PluginResponse<T> error(String message) {
        return new PluginResponse<>(STATUS_ERROR, message, null);
    }

    public static <T> PluginResponse<T> error(T data) {
        return new PluginResponse<>(STATUS_ERROR, null, data);
    }

    public static <T> PluginResponse<T> error(String message, T data) {
        return new PluginResponse<>(STATUS_ERROR, message, data);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        if (message != null) {
            json.addProperty("message", message);
        }
        if (data != null) {
            json.add("data", toJsonTree(data));
        }
        return json.toString();
    }

    private static JsonElement toJsonTree(Object value) {
        // org.json values are taken by their text; Gson would write their inner fields instead.
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return JsonParser.parseString(value.toString());
        }
        return GSON.toJsonTree(value);
    }
}
