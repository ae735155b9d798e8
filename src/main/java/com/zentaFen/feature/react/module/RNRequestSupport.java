/*
 * Turns a request description sent from React Native into an HTTP GET or POST through the OkHttp
 * wrapper. The promise is only ever resolved, never rejected: it gets either the raw response body
 * or a JSON error string with code -1 and a message. sendRequest reads url, method, a cache flag,
 * parameters and head_parameters from the map, and stops early on a URL that is not a network URL.
 * It then merges the caller's parameters over the signed base parameters from ApiSignUtils and
 * runs the call with a callback that resolves on the main thread. The early exit and the
 * network-error path both build their error string through errorJson.
 */
package com.zentaFen.feature.react.module;

import android.webkit.URLUtil;

import androidx.collection.ArrayMap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.network.ApiSignUtils;
import com.zentaFen.network.xapi.response.BaseCallback;
import com.calneno.react.center.RNUtils;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class RNRequestSupport {
  public RNRequestSupport() {
  }

  public static String errorPayload(String message) {
    return errorJson(message);
  }

  public static void sendRequest(ReadableMap info, Promise promise) {
    String url = RNUtils.getStringValue(info, "url");
    String method = RNUtils.getStringValue(info, "method");
    boolean cache = false;
    // The cache flag accepts three JS shapes: a boolean, the string "true" in any case, or the
    // number 1. For example "TRUE" gives true, 2 gives false, and a missing key or any other type
    // leaves it false.
    if (info.hasKey("cache")) {
      switch (info.getType("cache")) {
        case Boolean:
          cache = RNUtils.getBooleanValue(info, "cache");
          break;
        case String:
          cache = "true".equalsIgnoreCase(RNUtils.getStringValue(info, "cache"));
          break;
        case Number:
          cache = RNUtils.getIntValue(info, "cache") == 1;
          break;
        default:
          break;
      }
    }
    Map params = RNUtils.toMap(RNUtils.getMapValue(info, "parameters"));
    Map headParams = RNUtils.toMap(RNUtils.getMapValue(info, "head_parameters"));

    // URLUtil.isNetworkUrl accepts only http and https URLs, so a missing or malformed url
    // resolves with invalid_request_url before any request is built.
    if (!URLUtil.isNetworkUrl(url)) {
      promise.resolve(errorJson("invalid_request_url"));
      return;
    }

    // Caller parameters are added after the base map from ApiSignUtils.getParams(cache), so a key
    // present in both takes the caller's value.
    ArrayMap<String, String> paramsMap = ApiSignUtils.getParams(cache);
    if (params != null && params.size() > 0) {
      paramsMap.putAll(params);
    }

    RequestCall requestCall;
    // Any method other than "POST" in any case, including a missing method, is sent as GET.
    if ("POST".equalsIgnoreCase(method)) {
      PostFormBuilder postFormBuilder = IOkHttpUtils.post().url(url);
      if (headParams != null && headParams.size() > 0) {
        postFormBuilder.headers(headParams);
      }
      requestCall = postFormBuilder.params(paramsMap).build();
    } else {
      GetBuilder getBuilder = IOkHttpUtils.get().url(url);
      if (headParams != null && headParams.size() > 0) {
        getBuilder.headers(headParams);
      }
      requestCall = getBuilder.params(paramsMap).build();
    }

    BaseCallback<String> networkCallback = new BaseCallback<String>() {
      @Override
      public String parseNetworkResponse(Response response, int id) throws Exception {
        // parseBody stores the same string as both the raw response and the parsed result and
        // returns it unchanged, so onResponse hands the body text to JS as it came.
        String resString = response.body().string();
        return parseBody(resString, id);
      }

      @Override
      public String parseBody(String resString, int id) throws Exception {
        setRawResponse(resString);
        setParsedResult(resString);
        return resString;
      }

      @Override
      public void onBefore(Request request, int id) {
      }

      @Override
      public void onAfter(int id) {
      }

      @Override
      public void onError(Call call, Exception e, int id) {
        // Network failures also resolve rather than reject; a null exception or a null message
        // becomes "unknown_error" in errorJson.
        promise.resolve(errorPayload(e == null ? null : e.getMessage()));
      }

      @Override
      public void onResponse(String response, int id) {
        promise.resolve(response);
      }
    };

    // The network_else_cache policy is set only when the cache flag came out true; otherwise the
    // callback keeps its default policy.
    if (cache) {
      networkCallback.setCachePolicy("network_else_cache");
    }
    requestCall.setCallbackInMainThread(true)
        .execute(networkCallback);
  }

  public static String errorJson(String message) {
    try {
      JSONObject errObj = new JSONObject();
      errObj.put("code", -1)
          .put("message", message == null ? "unknown_error" : message);
      return errObj.toString();
    } catch (JSONException e) {
      return "{\"code\":-1,\"message\":\"unknown_error\"}";
    }
  }
}
