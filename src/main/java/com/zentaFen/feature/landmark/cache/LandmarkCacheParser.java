/*
 * Parses a JSON string into Response<T>. It builds the generic type Response<type> with
 * ParameterizedTypeImpl, deserializes it with Gson and sets parseFailed on the result. If Gson
 * throws JsonParseException and T is String, it parses again with data as a raw JsonElement,
 * stores that element's JSON text as the data, and copies status, code and message. Malformed JSON
 * from JsonParser.parse runs before the try and is thrown to the caller.
 */
package com.zentaFen.feature.landmark.cache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.network.xapi.response.ParameterizedTypeImpl;
import com.zentaFen.network.xapi.response.Response;

import java.lang.reflect.Type;

public class LandmarkCacheParser<T> {

    /**
     * Class of the data payload, kept at runtime because T is erased; for example, Foo.class
     * yields Response<Foo>.
     */
    public final Class<T> type;

    public LandmarkCacheParser(Class<T> type) {
        this.type = type;
    }

    public Response<T> parse(String jsonString) throws Exception {
        JsonParser parser = new JsonParser();
        JsonElement root = parser.parse(jsonString);
        Type dataType = new ParameterizedTypeImpl(Response.class, new Type[]{type});
        try {
            Response<T> result = new Gson().fromJson(root, dataType);
            // Gson returns null for a JSON null root; that case is reported as a failed, empty
            // Response.
            if (result == null) {
                result = new Response<T>();
                result.setParseFailed(true);
            } else {
                result.setParseFailed(false);
            }
            return result;
        } catch (JsonParseException e) {
            Response<T> typeRet = new Response<T>();
            // 目标为String时，把data原样转为JSON字符串
            if (String.class.equals(type)) {
                // Example: data {"a":1} with T=String cannot be read as a string, so it is read as
                // a JsonElement and stored as the text {"a":1}.
                Type jsonDataType = new TypeToken<Response<JsonElement>>() {
                }.getType();
                try {
                    Response<JsonElement> jsonDataRet = new Gson().fromJson(root, jsonDataType);
                    //转化为String类型
                    JsonElement jsonElement = jsonDataRet.getData();
                    // When data is absent or JSON null, data stays unset but the parse still
                    // counts as successful.
                    if (jsonElement != null && !jsonElement.isJsonNull()) {
                        // The unchecked cast holds only because this branch requires type to be
                        // String.class.
                        typeRet.setData((T) jsonElement.toString());
                    }

                    typeRet.setStatus(jsonDataRet.getStatus());
                    typeRet.setCode(jsonDataRet.getCode());
                    typeRet.setMessage(jsonDataRet.getMessage());

                    typeRet.setParseFailed(false);
                } catch (JsonParseException ignore) {
                    typeRet.setParseFailed(true);
                }
            } else {
                typeRet.setParseFailed(true);
            }
            return typeRet;
        }
    }
}
