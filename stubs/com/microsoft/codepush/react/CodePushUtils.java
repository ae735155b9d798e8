/*
 * Stand-in for react-native-code-push's JSON helpers (com.microsoft.codepush.react), written from
 * the callers in com.calneno.react.center and the RN modules: conversions between org.json and the
 * bridge's maps, and a log line. Maps are built as JavaOnlyMap/JavaOnlyArray.
 */
package com.microsoft.codepush.react;

import android.util.Log;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class CodePushUtils {

    public static final String TAG = "CodePush";

    public static void log(String message) {
        Log.d(TAG, "[CodePush] " + message);
    }

    public static void setJSONValueForKey(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unable to set value " + value + " for key " + key, e);
        }
    }

    public static WritableMap convertJsonObjectToWritable(JSONObject jsonObj) {
        JavaOnlyMap map = new JavaOnlyMap();
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObj.opt(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonObjectToWritable((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonArrayToWritable((JSONArray) value));
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putNull(key);
            }
        }
        return map;
    }

    public static WritableArray convertJsonArrayToWritable(JSONArray jsonArr) {
        JavaOnlyArray arr = new JavaOnlyArray();
        for (int i = 0; i < jsonArr.length(); i++) {
            Object value = jsonArr.opt(i);
            if (value instanceof JSONObject) {
                arr.pushMap(convertJsonObjectToWritable((JSONObject) value));
            } else if (value instanceof JSONArray) {
                arr.pushArray(convertJsonArrayToWritable((JSONArray) value));
            } else if (value instanceof String) {
                arr.pushString((String) value);
            } else if (value instanceof Boolean) {
                arr.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                arr.pushInt((Integer) value);
            } else if (value instanceof Number) {
                arr.pushDouble(((Number) value).doubleValue());
            } else {
                arr.pushNull();
            }
        }
        return arr;
    }

    public static JSONObject convertReadableToJsonObject(ReadableMap map) {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (map.getType(key)) {
                case Map:
                    setJSONValueForKey(json, key, convertReadableToJsonObject(map.getMap(key)));
                    break;
                case Array:
                    setJSONValueForKey(json, key, convertReadableToJsonArray(map.getArray(key)));
                    break;
                case Boolean:
                    setJSONValueForKey(json, key, map.getBoolean(key));
                    break;
                case Number:
                    setJSONValueForKey(json, key, map.getDouble(key));
                    break;
                case String:
                    setJSONValueForKey(json, key, map.getString(key));
                    break;
                default:
                    setJSONValueForKey(json, key, JSONObject.NULL);
                    break;
            }
        }
        return json;
    }

    public static JSONArray convertReadableToJsonArray(ReadableArray arr) {
        JSONArray json = new JSONArray();
        for (int i = 0; i < arr.size(); i++) {
            switch (arr.getType(i)) {
                case Map:
                    json.put(convertReadableToJsonObject(arr.getMap(i)));
                    break;
                case Array:
                    json.put(convertReadableToJsonArray(arr.getArray(i)));
                    break;
                case Boolean:
                    json.put(arr.getBoolean(i));
                    break;
                case Number:
                    try {
                        json.put(arr.getDouble(i));
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    break;
                case String:
                    json.put(arr.getString(i));
                    break;
                default:
                    json.put(JSONObject.NULL);
                    break;
            }
        }
        return json;
    }
}
