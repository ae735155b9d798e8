/*
 * Parses an OkHttp reply into a DralabexResponse2<D> and records the outcome in a NetResponse that
 * every callback method shares. parseNetworkResponse runs first. It stores the HTTP code, message
 * and raw body, then hands a successful body to parseBody. parseBody builds the type
 * DralabexResponse2<D> from the subclass's type argument and maps the JSON with Gson. onResponse
 * and onError then add data or an error to the same NetResponse, creating one if parsing never
 * ran. Callers read the result through getNetResponse.
 */
package com.zentaFen.network.xapi.response.dralabex;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.network.xapi.response.BaseCallback;
import com.zentaFen.network.xapi.response.HttpError;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.ParameterizedTypeImpl;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Subclasses must give D as a concrete type, for example new DralabexResponseCallback<Foo>() {}. D is
 * read from the generic superclass at parse time.
 */
public abstract class DralabexResponseCallback<D> extends BaseCallback<DralabexResponse2<D>> {

    /**
     * Replaced on each parseNetworkResponse call, so it holds only the latest reply; onResponse
     * and onError create it when parsing did not run.
     */
    public NetResponse<DralabexResponse2<D>> netResponse;

    /**
     * Resolves the subclass's type argument through Gson's internal canonicalize.
     */
    private Type resolveDataType() {
        // For an anonymous subclass that fixes D, the generic superclass is a ParameterizedType
        // whose first argument is D; a subclass that leaves it out yields a plain Class and fails
        // at once.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        Object[] args = new Object[1];
        ParameterizedType dralabexResponseClassType = (ParameterizedType) superClass;
        try {
            // A failure in the lookup or the invocation is printed and returned as null rather
            // than thrown, so parseBody then receives null as the data type.
            Class<?> gsonTypes = Class.forName("com.google.gson.internal.$Gson$Types");
            Method method = gsonTypes.getMethod("canonicalize", Type.class);
            // Index 0 is D, the only type argument of DralabexResponseCallback.
            Type childDataClassType = dralabexResponseClassType.getActualTypeArguments()[0];
            args[0] = childDataClassType;
            return (Type) method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public NetResponse<DralabexResponse2<D>> getNetResponse() {
        return netResponse;
    }

    @Override
    public void onResponse(DralabexResponse2<D> response, int id) {
        super.onResponse(response, id);
        // Creates a holder if parsing was skipped, and keeps data already stored by
        // parseNetworkResponse instead of overwriting it with the delivered response.
        if (null == netResponse) {
            netResponse = new NetResponse<>();
        }
        if (null == netResponse.getData()) {
            netResponse.setData(response);
        }
    }

    @Override
    public DralabexResponse2<D> parseNetworkResponse(Response response, int id) throws Exception {
        netResponse = new NetResponse<>();

        netResponse.setCode(response.code());
        netResponse.setMessage(response.message());
        ResponseBody body = response.body();
        if (null != body) {
            // body.string() consumes the stream, so the text is kept both in rawResponse for
            // parsing and as the NetResponse body.
            rawResponse = body.string();
            netResponse.setBody(rawResponse);
        }
        DralabexResponse2<D> result = null;
        // An empty or absent body leaves result null and records neither data nor error; a non-2xx
        // reply with a body records an HttpError and is not parsed.
        if (!TextUtils.isEmpty(rawResponse)) {
            if (response.isSuccessful()) {
                result = parseBody(rawResponse, id);
                // A body without a status or state key leaves status at 0, so the HTTP code is
                // copied in: a 200 reply whose JSON lacks status ends with status 200.
                if (result.status == 0) {
                    result.status = response.code();
                }
                netResponse.setData(result);
            } else {
                netResponse.setError(new HttpError().setCode(response.code()).setMessage(response.message()));
            }
        }
        setParsedResult(result);
        return result;
    }

    @Override
    public DralabexResponse2<D> parseBody(String rawResponse, int id) throws Exception {
        // Parsing into a tree first lets the fallback below map the same tree again with a looser
        // type.
        JsonParser parser = new JsonParser();
        JsonElement json = parser.parse(rawResponse);

        Class type = DralabexResponse2.class;
        Type childDataType = resolveDataType();
        // Builds DralabexResponse2<D> at runtime so Gson can map data to D.
        Type finalDataType = new ParameterizedTypeImpl(type, new Type[]{childDataType});
        try {
            // Gson returns null for JSON null input; that case becomes an empty envelope flagged
            // as failed rather than a null result.
            DralabexResponse2 result = new Gson().fromJson(json, finalDataType);
            if (null == result) {
                result = new DralabexResponse2();
                result.isParseFailed = true;
            } else {
                result.isParseFailed = false;
            }
            return result;
        } catch (JsonParseException e) {
            DralabexResponse2 result = new DralabexResponse2();
            // Only a String payload is retried. The envelope is mapped with data as a raw
            // JsonElement, and data's JSON text is stored. Example: {"status":1,"data":{"id":5}}
            // fails as String, then yields status 1 and data holding the text {"id":5}.
            if (String.class.equals(childDataType)) {
                Type dralabexResponseType = new TypeToken<DralabexResponse2<JsonElement>>() {
                }.getType();
                try {
                    DralabexResponse2<JsonElement> tempResult = new Gson().fromJson(json, dralabexResponseType);
                    JsonElement dataJson = tempResult.data;
                    // A missing or JSON null data leaves data null rather than storing the text
                    // null.
                    if (null != dataJson && !dataJson.isJsonNull()) {
                        result.data = dataJson.toString();
                    }
                    result.status = tempResult.status;
                    result.code = tempResult.code;
                    result.message = tempResult.message;
                    result.childStatus = tempResult.childStatus;
                    result.isParseFailed = false;
                } catch (JsonParseException e1) {
                    result.isParseFailed = true;
                }
            } else {
                // For any other D, a failed mapping returns an empty envelope flagged
                // isParseFailed.
                result.isParseFailed = true;
            }
            return result;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        if (null == netResponse) {
            netResponse = new NetResponse<>();
        }
        // Code and message come from what parseNetworkResponse stored; when it never ran they are
        // those of a fresh NetResponse, and e is kept as the cause.
        HttpError error = new HttpError().setCode(netResponse.getCode()).setMessage(netResponse.getMessage()).setCause(e);
        netResponse.setError(error);
    }
}
