/*
 * Turns an OkHttp response into an HttpResponse envelope and routes the outcome to the subclass's
 * onSuccess or onFailure. parseNetworkResponse decodes only @Expose fields and lets the envelope
 * parse its status. When a responseType was given, it also decodes the data element into that
 * type. onResponse then passes on either the data or the status code and message, and transport
 * errors and a null envelope both reach onFailure with code -9999.
 */
package com.dralabex.module.common.network.okhttp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.okhttp.response.HttpResponse;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallback<T> extends Callback<HttpResponse<T>> {
    public static final String TAG = "HttpCallback";
    /**
     * Null after the no-argument constructor, in which case this class never decodes the data
     * element.
     */
    public Type responseType;

    public HttpCallback() {
    }


    public HttpCallback(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public void onResponse(HttpResponse<T> response, int id) {
        if (response != null) {
            if (response.isSuccess()) {
                LogUtils.logError(TAG, "onResponse : " + response.toString());
                onSuccess(response.getData());
            } else {
                LogUtils.logError(TAG, "onResponse : " + response.toString());
                onFailure(response.getStatusCode(), response.getMsg());
            }
        } else {
            LogUtils.logError(TAG, "onResponse : null");
            onFailure(-9999, "null");
        }
    }

    @Override
    public HttpResponse parseNetworkResponse(Response response, int id) throws Exception {
        // The body is consumed here and cannot be read a second time.
        String json = response.body().string();
        LogUtils.logError(TAG, "json : " + json);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Gson returns null for an empty body, which onResponse turns into onFailure(-9999,
        // "null").
        HttpResponse httpResponse = gson.fromJson(json, HttpResponse.class);
        if (httpResponse != null) {
            httpResponse.parseStatus();
            if (httpResponse.isSuccess() && responseType != null) {
                httpResponse.setData(gson.fromJson(httpResponse.getDataElement(), responseType));
            }
        }

        return httpResponse;
    }

    public abstract void onFailure(int code, String msg);

    public abstract void onSuccess(T result);

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.logWarning(TAG, "onError: " + e.toString());
        onFailure(-9999, e.getMessage());
    }

}
