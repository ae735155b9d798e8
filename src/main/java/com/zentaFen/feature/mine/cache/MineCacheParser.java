/*
 * Turns a cached JSON string back into a Response wrapping data of the class passed to the
 * constructor. parse first tries a full Gson mapping to Response<T>. If that mapping throws and T
 * is String, it maps the envelope again with data as a raw JsonElement. It then stores that
 * element's JSON text as the data and copies status, code and message. Other mapping failures
 * return a Response marked parse-failed, but syntax errors from the initial JsonParser.parse
 * propagate to the caller.
 */
package com.zentaFen.feature.mine.cache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.network.xapi.response.ParameterizedTypeImpl;
import com.zentaFen.network.xapi.response.Response;

import java.lang.reflect.Type;

public class MineCacheParser<T> {
    public final Class<T> type;

    public MineCacheParser(Class<T> type) {
        this.type = type;
    }

    public Response<T> parse(String json) throws Exception {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        // Builds the runtime type Response<T> from the stored class, because erasure otherwise
        // leaves T unknown to Gson.
        ParameterizedTypeImpl typeUser = new ParameterizedTypeImpl(Response.class, new Type[]{type});
        try {
            Response<T> response = new Gson().fromJson(element, typeUser);
            // fromJson yields null when the input is a JSON null, and that case counts as a failed
            // parse.
            if (response == null) {
                response = new Response<>();
                response.setParseFailed(true);
                return response;
            }
            response.setParseFailed(false);
            return response;
        } catch (JsonParseException e) {
            Response<T> parseFailedResponse = new Response<>();
            // String 类型时退回按 JsonElement 解析，把 data 原样转成字符串
            if (String.class.equals(type)) {
                Type elementType = new TypeToken<Response<JsonElement>>() {
                }.getType();
                try {
                    Response<JsonElement> elementResponse = new Gson().fromJson(element, elementType);
                    JsonElement data = elementResponse.getData();
                    if (data != null && !data.isJsonNull()) {
                        // toString gives the element's JSON text, so string data keeps its quotes
                        // (abc becomes "abc") and objects become compact JSON. A missing or null
                        // data leaves data unset but still counts as success.
                        parseFailedResponse.setData((T) data.toString());
                    }
                    parseFailedResponse.setStatus(elementResponse.getStatus());
                    parseFailedResponse.setCode(elementResponse.getCode());
                    parseFailedResponse.setMessage(elementResponse.getMessage());
                    parseFailedResponse.setParseFailed(false);
                } catch (JsonParseException jsonParseEx) {
                    parseFailedResponse.setParseFailed(true);
                }
            } else {
                parseFailedResponse.setParseFailed(true);
            }
            return parseFailedResponse;
        }
    }

}
