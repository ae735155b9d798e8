/*
 * Builds Android Bundles for the hotline popup's props. createPropsBundle copies the service code
 * and language into string entries, in insertion order. fromJsonString parses a JSON object with
 * Gson and converts it recursively under the hotlineData key. Maps become nested Bundles, lists
 * become ArrayLists whose map items also become Bundles, and scalars become typed entries.
 */
package com.zentaFen.feature.react.csp;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CSPHotlineProps {

    public static final String SERVICE_CODE_KEY = "serviceCode";
    public static final String LANG_KEY = "lang";
    public static final String HOTLINE_DATA_KEY = "hotlineData";
    /**
     * The TypeToken keeps the generic Map<String, Object> type, so Gson produces nested maps,
     * lists, strings, booleans and doubles.
     */
    public static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    public static Bundle createPropsBundle(String serviceCode, String lang) {
        Bundle props = new Bundle();
        // A null argument is stored as a null string, so the key is still present.
        for (Map.Entry<String, String> entry : createPropsMap(serviceCode, lang).entrySet()) {
            props.putString(entry.getKey(), entry.getValue());
        }
        return props;
    }

    public static Map<String, String> createPropsMap(String serviceCode, String lang) {
        Map<String, String> props = new LinkedHashMap<>();
        props.put(SERVICE_CODE_KEY, serviceCode);
        props.put(LANG_KEY, lang);
        return props;
    }

    public static Bundle fromJsonString(String responseHotlineData) {
        Map<String, Object> parsed = parseJsonMap(responseHotlineData);
        if (parsed == null) {
            // Null, blank or unparsable input gives null, not an empty Bundle. A JSON literal null
            // also ends here.
            return null;
        }

        Bundle result = new Bundle();
        result.putBundle(HOTLINE_DATA_KEY, mapToBundle(parsed));
        return result;
    }

    public static Bundle mapToBundle(Map<?, ?> source) {
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            // Keys go through String.valueOf, so a null key is stored under "null".
            putValue(bundle, String.valueOf(entry.getKey()), entry.getValue());
        }
        return bundle;
    }

    public static Map<String, Object> parseJsonMap(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, MAP_TYPE);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void putValue(Bundle bundle, String key, Object value) {
        if (value == null) {
            // The key is kept with a null string value rather than left out.
            bundle.putString(key, null);
            return;
        }
        if (value instanceof Map<?, ?>) {
            bundle.putBundle(key, mapToBundle((Map<?, ?>) value));
            return;
        }
        if (value instanceof List<?>) {
            bundle.putSerializable(key, convertList((List<?>) value));
            return;
        }
        if (value instanceof String) {
            bundle.putString(key, (String) value);
            return;
        }
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
            return;
        }
        if (value instanceof Number) {
            // Every number is stored as a double, so 3 from JSON or an Integer 3 both become 3.0.
            bundle.putDouble(key, ((Number) value).doubleValue());
            return;
        }
        if (value instanceof Serializable) {
            // Values that are not Serializable and match none of the cases above are dropped
            // without notice.
            bundle.putSerializable(key, (Serializable) value);
        }
    }

    public static ArrayList<Object> convertList(List<?> source) {
        ArrayList<Object> converted = new ArrayList<>(source.size());
        for (Object item : source) {
            if (item instanceof Map<?, ?>) {
                converted.add(mapToBundle((Map<?, ?>) item));
            } else if (item instanceof List<?>) {
                converted.add(convertList((List<?>) item));
            } else {
                // Unlike putValue, scalars in lists are kept as they are, so numbers are not
                // converted to double here.
                converted.add(item);
            }
        }
        return converted;
    }
}
