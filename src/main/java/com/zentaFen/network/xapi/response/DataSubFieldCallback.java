/*
 * Parses a JSON object body and converts either one top-level field or, when dataKey is empty, the
 * whole object into T. parseNetworkResponse reads the body once, stores it as the raw response,
 * runs parseBody and stores the result. parseBody picks the element, convertElement turns it into
 * T, and resolveDataType supplies T from the subclass's generic superclass. A body that is not an
 * object, lacks the key, or fails Gson conversion yields null rather than an exception.
 */
package com.zentaFen.network.xapi.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 从json中截取某个字段，转成T，如果传入""字符串，则截取整个返回结果
 */

public abstract class DataSubFieldCallback<T> extends BaseCallback<T> {
    /**
     * 需要截取的字段
     */
    public final String dataKey;

    /**
     * @param dataKey 需要截取的字段，如果传入"",则截取整个返回结果
     */
    public DataSubFieldCallback(String dataKey) {
        this.dataKey = dataKey;

    }

    public DataSubFieldCallback() {
        // Defaults to the "data" field, so {"data":{...}} yields the inner object converted to T.
        this("data");
    }


    @Override
    public T parseBody(String jsonString, int id) throws Exception{
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonString);
        // Arrays and primitives, such as a body of [1,2], give null instead of failing.
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return null;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (TextUtils.isEmpty(dataKey)) {
            return convertElement(jsonElement);
        }
        if (jsonObject.has(this.dataKey)) {
            // has data, return data
            return convertElement(jsonObject.get(dataKey));
        }

        return null;
    }

    /**
     * 通过 $Gson$Types.canonicalize 得到泛型参数 T 的实际类型
     */
    public final Type resolveDataType(){
        Type superclass = getClass().getGenericSuperclass();

        // A raw subclass has a plain Class as its superclass, so T cannot be known and this
        // throws. Because only the direct superclass is read, the concrete class must extend this
        // class itself with a type argument.
        if(superclass instanceof Class){
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType)superclass;
        try {
            // Reaches Gson's internal canonicalize by reflection; any reflective failure is
            // printed and becomes null, which convertElement then returns as a null result.
            Class clazz = Class.forName("com.google.gson.internal.$Gson$Types");
            Method method =clazz.getMethod("canonicalize", Type.class);
            return (Type) method.invoke(null, parameterized.getActualTypeArguments()[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public T convertElement(JsonElement jsonElement) throws Exception{

       Type dataType = resolveDataType();
        if(dataType == null) return null;

        if(dataType instanceof JsonElement){
            return (T) jsonElement;
        }

        // Primitives give their text, while objects, for which getAsString throws, fall back to
        // their JSON text; for example, {"a":1} becomes the string {"a":1}.
        if(dataType.equals(String.class)){
            if (jsonElement.isJsonNull()) {
                return null;
            }
            try {
                return (T) jsonElement.getAsString();
            }catch (Exception e){
                return (T) jsonElement.toString();
            }
        }

        T data;
        try {
            // A JsonParseException from Gson is swallowed as a null result.
            data = new Gson().fromJson(jsonElement, dataType);
        } catch (JsonParseException e) {
            data = null;
        }

        return data;
    }

    @Override
    public T parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
        // The body can be consumed only once, so it is captured as a string and kept as the raw
        // response before parsing.
        String jsonString = response.body().string();
        setRawResponse(jsonString);
        T parsedResult = parseBody(jsonString,id);
        setParsedResult(parsedResult);
        return parsedResult;
    }
}
