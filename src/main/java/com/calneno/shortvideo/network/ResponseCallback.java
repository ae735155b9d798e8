package com.calneno.shortvideo.network;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Reads the reply body into Response&lt;T, S&gt;, with T and S taken from the subclass's type
 * arguments. A transport or parse failure reaches onFailure with its message.
 */
public abstract class ResponseCallback<T, S> extends Callback<Response<T, S>> {

    public abstract void onSuccess(Response<T, S> response);

    public abstract void onFailure(String msg, Throwable throwable);

    @Override
    public Response<T, S> parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
        return new Gson().fromJson(response.body().string(), responseType());
    }

    /**
     * Without type arguments on the subclass, the groups stay untyped maps.
     */
    public Type responseType() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return new ParameterizedTypeImpl(Response.class, ((ParameterizedType) superType).getActualTypeArguments());
        }
        return Response.class;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(e == null ? "" : e.getMessage(), e);
    }

    @Override
    public void onResponse(Response<T, S> response, int id) {
        if (response == null) {
            onFailure("empty response", null);
        } else {
            onSuccess(response);
        }
    }
}
