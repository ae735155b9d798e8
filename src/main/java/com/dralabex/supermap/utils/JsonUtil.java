package com.dralabex.supermap.utils;

import com.google.gson.Gson;

/**
 * JSON to objects with Gson.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T toObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
