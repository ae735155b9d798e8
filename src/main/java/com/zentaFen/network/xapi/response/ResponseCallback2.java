/*
 * Works like ResponseCallback, parsing the body into the Response envelope with data of T, and
 * also keeps a NetResponse record of the HTTP code, message, raw body, parsed envelope and any
 * error. parseNetworkResponse starts a fresh record for each response, parses only a non-empty
 * body of a 2xx reply, and otherwise stores an HttpError. onError and onResponse then add the
 * error or the result to the record, creating it if parsing never ran.
 */
package com.zentaFen.network.xapi.response;

import android.text.TextUtils;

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

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * 根据返回 Response 的结构来实现的<br>
 * 除解析结果外，还把状态码、原始数据和错误信息记录在 {@link #getNetResponse()} 中<br>
 *
 * 建议 {@link ResponseCallback}
 */

public abstract class ResponseCallback2<T> extends BaseCallback<Response<T>> {

    /**
     * Replaced at the start of each parseNetworkResponse, so it describes the latest response this
     * instance handled.
     */
    public NetResponse<Response<T>> netResponse;

    /**
     * 通过 $Gson$Types.canonicalize 得到泛型参数 T 的实际类型
     */
    private Type resolveType(){
        // Only the runtime class's direct generic superclass is read, so the concrete class must
        // extend ResponseCallback2 itself with a type argument.
        Type superClass = getClass().getGenericSuperclass();

        if(superClass instanceof Class){
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType)superClass;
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
        // Each failure goes through onError, which here also stores an HttpError in netResponse,
        // so getNetResponse().hasError() becomes true.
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
            if (response.getCode() == 0) {
                return true;
            } else {
                onError(null, new IOException("Response is unsuccessful"), id);
            }
        }
        return false;
    }

    /**
     * 获取解析后的结果，如需其他更多信息使用此方法
     * @return
     */
    public NetResponse<Response<T>> getNetResponse() {
        return netResponse;
    }

    /**
     * 把错误信息记录到 netResponse 中
     * @param error
     * @param id
     */
    @Override
    public void onError(Call call, Exception error, int id) {
        super.onError(call, error, id);
        // When no record exists yet, as for a failure before any response was parsed, a blank one
        // is made, so the HttpError gets code 0 and a null message.
        if(netResponse==null){
            netResponse = new NetResponse<>();
        }
        // This replaces any HttpError already stored for a non-2xx reply, copies the code and
        // message from the record, and adds the exception as the cause.
        HttpError httpError = new HttpError()
                .setCode(netResponse.getCode())
                .setMessage(netResponse.getMessage())
                .setCause(error);
        netResponse.setError(httpError);
    }

    /**
     * 处理网络错误
     *
     * @param e
     * @return true-已处理
     */
    public boolean handleNetworkError(final Exception e) {
        if (e instanceof UnknownHostException) {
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
    public void onResponse(Response<T> response, int id){
        super.onResponse(response,id);
        if(netResponse == null){
            netResponse = new NetResponse<>();
        }
        // Data already stored by parseNetworkResponse is kept; onResponse fills it only when
        // parsing left it empty, for example when the parsed result was null.
        if(netResponse.getData()==null){
            netResponse.setData(response);
        }
    }

    @Override
    public Response<T> parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
        netResponse = new NetResponse<>();
        // The HTTP code and reason phrase are recorded before the body is read, so they are
        // present even when parsing fails or is skipped.
        netResponse.setCode(response.code());
        netResponse.setMessage(response.message());
        ResponseBody body = response.body();
        if(body!=null){
            rawResponse = body.string();
            netResponse.setBody(rawResponse);
        }
        Response<T> parsedResult = null;
        // An empty body returns null without parsing; a non-2xx reply with a body stores an
        // HttpError instead of being parsed, so parsedResult also stays null.
        if(!TextUtils.isEmpty(rawResponse)) {
            if(response.isSuccessful()){
                parsedResult = parseBody(rawResponse,id);
                // A status of 0, from an absent field or an explicit success value, is replaced by
                // the HTTP code. A 200 reply with {"code":0} ends with status 200, while a
                // non-zero status from the body is kept.
                if(parsedResult.getStatus()==0){
                    parsedResult.setStatus(response.code());
                }

                netResponse.setData(parsedResult);
            } else {
                netResponse.setError(new HttpError().setCode(response.code()).setMessage(response.message()));
            }
        }

        setParsedResult(parsedResult);
        return parsedResult;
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
        // Takes the same steps as ResponseCallback.parseBody. Malformed JSON throws, and a JSON
        // null body or a failed typed parse for a non-String T gives an empty envelope marked as
        // failed. A String T whose data is an object is recovered as that element's JSON text.
        JsonElement jsonElement = new JsonParser().parse(jsonString);
        Type dataType = resolveType();
        Type type2 = new ParameterizedTypeImpl(Response.class, new Type[]{dataType});

        Response<T> parsedResponse;

        try {
            Gson gson = new Gson();
            parsedResponse = gson.fromJson(jsonElement, type2);
            if (parsedResponse == null) {
                parsedResponse = new Response<>();
                parsedResponse.setParseFailed(true);
            } else {
                parsedResponse.setParseFailed(false);
            }
        } catch (JsonParseException e) {
            parsedResponse = new Response<>();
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
