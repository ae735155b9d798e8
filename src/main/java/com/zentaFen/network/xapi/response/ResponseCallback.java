/*
 * Callback that reads the whole body as the Response envelope with a data payload of T, the type
 * argument of the concrete subclass. parseNetworkResponse stores the raw string, parses it with
 * parseBody, then records the HTTP success flag and the raw text on the result. checkResponseCode
 * runs validateResponse first, and both report problems through onError instead of throwing.
 * handleNetworkError shows a toast for unknown-host and timeout exceptions.
 */
package com.zentaFen.network.xapi.response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.R;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.calneno.common.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 根据返回 Response 的结构来实现的
 * {@link Response}
 */

public abstract class ResponseCallback<T> extends BaseCallback<Response<T>> {

    /**
     * 通过 $Gson$Types.canonicalize 得到泛型参数 T 的实际类型
     */
    private Type resolveType(){
        // Only the runtime class's direct generic superclass is read, so the concrete class must
        // extend ResponseCallback with a type argument; a raw subclass throws, and any reflection
        // failure returns null.
        Type superclass = getClass().getGenericSuperclass();

        if(superclass instanceof Class){
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType)superclass;
        try {
            Class clazz = Class.forName("com.google.gson.internal.$Gson$Types");
            Method method =clazz.getMethod("canonicalize", Type.class);
            return (Type) method.invoke(null, parameterized.getActualTypeArguments()[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 做基本的 Response 验证
     * @param response
     * @return
     */
    public boolean validateResponse(Response<T> response, int id) {
        // The checks stop at the first failure, and each one passes a different exception type to
        // onError with a null call: a null response, then a non-2xx HTTP result, then a parse
        // failure.
        if (response == null) {
            onError(null, new NullPointerException("Response is null"), id);
            return false;
        } else if (!response.isSuccessful()) {
            onError(null, new IOException("Response is unsuccessful"), id);
            return false;
        } else if (response.isParseFailed()) {
            onError(null, new JsonParseException("Response is parsed failed"), id);
            return false;
        }
        return true;
    }

    /**
     * 返回码状态检查
     * code 为 0 时，视为请求正常
     * @param response
     * @param id
     * @return
     */
    public boolean checkResponseCode(Response<T> response, int id) {
        if (validateResponse(response, id)) {
            // Only the envelope's code is tested, not status. For example, {"code":0,"status":5}
            // passes, a body with no code field also leaves code at 0, and a code of 1 reports an
            // IOException.
            if (response.getCode() == 0) {
                return true;
            } else {
                onError(null, new IOException("Response is unsuccessful"), id);
            }
        }
        return false;
    }

    /**
     * 处理网络错误
     *
     * @param e
     * @return true-已处理
     */
    public boolean handleNetworkError(final Exception e) {
        if (e instanceof UnknownHostException) {
            // The toast is shown through the delivery executor instead of directly; any other
            // exception type returns false so the caller handles it.
            XOkHttpUtils.getInstance().getDelivery().execute(() -> {
                ToastUtils.showShortRes(R.string.network_error);
            });
            return true;
        }

        if (e instanceof SocketTimeoutException) {
            XOkHttpUtils.getInstance().getDelivery().execute(() -> {
                ToastUtils.showShortRes(R.string.network_timeout);
            });
            return true;
        }
        return false;
    }

    @Override
    public Response<T> parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
        // parseBody as defined here never returns null, so the flags below can be set without a
        // check; setSuccessful replaces the default true with the HTTP outcome.
        setRawResponse(response.body().string());
        Response<T> parsedResponse = parseBody(getRawResponse(),id);
        parsedResponse.setSuccessful(response.isSuccessful());
        parsedResponse.setOriginalData(getRawResponse());
        setParsedResult(parsedResponse);
        return parsedResponse;
    }

    /**
     * 按 Response<T> 解析 json，T 的具体类型由 resolveType 得到
     * @param jsonString
     * @param id
     * @return
     * @throws Exception
     */
    @Override
    public Response<T> parseBody(String jsonString, int id) throws Exception {
        // Malformed JSON makes the parser throw outside the try, so that exception leaves the
        // method and no fallback runs.
        JsonElement jsonElement = new JsonParser().parse(jsonString);
        Type dataType = resolveType();
        // Builds the runtime type Response<T> so Gson fills data as T; a subclass of
        // ResponseCallback<List<Item>> gives Response<List<Item>>.
        Type type2 = new ParameterizedTypeImpl(Response.class, new Type[]{dataType});

        Response<T> parsedResponse;

        try {
            Gson gson = new Gson();
            parsedResponse = gson.fromJson(jsonElement, type2);
            // Gson returns null for a JSON null body, and that is marked as a parse failure
            // instead of being returned as null.
            if (parsedResponse == null) {
                parsedResponse = new Response<>();
                parsedResponse.setParseFailed(true);
            } else {
                parsedResponse.setParseFailed(false);
            }
        } catch (JsonParseException e) {
            parsedResponse = new Response<>();
            // When T is String but data holds an object, the typed parse fails. Rereading data as
            // a JsonElement recovers its JSON text, so {"code":0,"data":{"id":1}} gives data
            // {"id":1}. Any other T, or a second failure, leaves an empty Response marked as
            // failed.
            boolean dataISString = String.class.equals(dataType);
            boolean parsedAsString = false;
            // data 为 String 类型时，按 Response<JsonElement> 重新解析，再把 data 转成字符串
            if (dataISString) {
                Type newType = new TypeToken<Response<JsonElement>>() {
                }.getType();
                try {
                    Response<JsonElement> spec = new Gson().fromJson(jsonElement, newType);
                    JsonElement data = spec.getData();
                    if (data != null && (!data.isJsonNull())) {
                        parsedResponse.setData((T) data.toString());
                    }
                    parsedResponse.setStatus(spec.getStatus());
                    parsedResponse.setCode(spec.getCode());
                    parsedResponse.setMessage(spec.getMessage());
                    parsedResponse.setParseFailed(false);
                    parsedAsString = true;
                } catch (JsonParseException e2) {
                    parsedAsString = false;
                }
            }

            if (!parsedAsString) {
                parsedResponse.setParseFailed(true);
            }
        }
        return parsedResponse;
    }
}
