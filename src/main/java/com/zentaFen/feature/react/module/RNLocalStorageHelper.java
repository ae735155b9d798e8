/*
 * Exposes promise-based key/value storage to JavaScript, backed by the preference store that
 * SPUtils.getPreferences returns for a namespace. Every call first rejects a null argument map
 * through checkNull, then picks the namespace, defaulting to "LocalStorage". clear, removeItem and
 * setItem also reject the read-only "AppLocalStorage" namespace through checkWrite. They commit
 * synchronously and either resolve a map holding msg or reject with a storage_*_failed code.
 * getItem and getAllItems return every value in string form. The check helpers return true after
 * they have rejected, so each caller must return at once, or the promise would be settled twice.
 */
package com.zentaFen.feature.react.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNLocalStorageHelperSpec;
import com.calneno.common.util.SPUtils;
import com.calneno.react.center.RNUtils;

import java.util.Map;

import javax.annotation.Nonnull;

@ReactModule(name = "RNLocalStorageHelper")
public class RNLocalStorageHelper extends NativeRNLocalStorageHelperSpec {
    public RNLocalStorageHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String KEY = "key";
    private static final String MSG = "msg";
    private static final String VALUE = "value";
    private static final String NAMESPACE = "namespace";

    /**
     * Returns true after rejecting with storage_invalid_key; TextUtils.isEmpty treats null and ""
     * alike, so a missing key and an empty key are both rejected.
     */
    private boolean checkKey(String key, Promise promise) {
        if (TextUtils.isEmpty(key)) {
            promise.reject("storage_invalid_key", "key不能为空");
            return true;
        }
        return false;
    }

    /**
     * Same reject-then-return-true contract as checkKey, applied to the whole argument map before
     * any field is read.
     */
    private boolean checkNull(ReadableMap args, Promise promise) {
        if (RNUtils.isNullMap(args)) {
            promise.reject("storage_invalid_params", "数据不能为空");
            return true;
        }
        return false;
    }

    /**
     * A missing or empty namespace falls back to "LocalStorage", so {key:"a"} and {namespace:"",
     * key:"a"} read and write the same store.
     */
    private String getNamespace(@Nonnull ReadableMap args) {
        String namespace = RNUtils.getStringValue(args, NAMESPACE);
        return TextUtils.isEmpty(namespace) ? "LocalStorage" : namespace;
    }

    /**
     * Only this exact, case-sensitive name is blocked for writes: "applocalstorage" is writable,
     * and reads of "AppLocalStorage" are allowed.
     */
    private boolean isAppLocalStorage(String namespace) {
        // 目前只读的原生数据
        return "AppLocalStorage".equals(namespace);
    }

    /**
     * Used only by the writing methods, and always before the key is checked, so a write to the
     * read-only namespace is rejected even when its key is empty.
     */
    private boolean checkWrite(String namespace, Promise promise) {
        if (isAppLocalStorage(namespace)) {
            promise.reject("storage_read_only_namespace", "namespace(" + namespace + ")不允许修改");
            return true;
        }
        return false;
    }

    @Override
    public void clear(ReadableMap args, Promise promise) {
        if (checkNull(args, promise)) return;
        String namespace = getNamespace(args);
        if (checkWrite(namespace, promise)) return;
        WritableMap responseData = Arguments.createMap();
        // commit writes synchronously and reports success as a boolean; clear removes every key of
        // this namespace only, leaving other namespaces untouched.
        if (SPUtils.getPreferences(namespace).edit().clear().commit()) {
            responseData.putString(MSG, "清除数据成功");
            promise.resolve(responseData);
        } else {
            promise.reject("storage_clear_failed", "清除数据失败");
        }
    }

    @Override
    public void getAllItems(ReadableMap args, Promise promise) {
        if (checkNull(args, promise)) return;
        // No checkWrite here, so the read-only namespace can be listed; a namespace with no
        // entries resolves to an empty array.
        Map<String, ?> allData = SPUtils.getPreferences(getNamespace(args)).getAll();
        WritableArray responseData = Arguments.createArray();
        if (allData != null) {
            for (Map.Entry<String, ?> entry : allData.entrySet()) {
                WritableMap data = Arguments.createMap();
                data.putString(KEY, entry.getKey());
                Object value = entry.getValue();
                // Non-string values are flattened with String.valueOf, e.g. an int 3 becomes "3"
                // and a boolean true becomes "true"; null becomes "".
                data.putString(VALUE, value == null ? "" : String.valueOf(value));
                responseData.pushMap(data);
            }
        }
        promise.resolve(responseData);
    }

    @Override
    public void getItem(ReadableMap args, Promise promise) {
        if (checkNull(args, promise)) return;
        // The key is checked after the null-map check and before any storage access; reads skip
        // checkWrite.
        String key = RNUtils.getStringValue(args, KEY);
        if (checkKey(key, promise)) return;
        // A missing key and a stored empty string both resolve to "". A key holding a non-string
        // value resolves to its string form, as in getAllItems.
        Map<String, ?> allData = SPUtils.getPreferences(getNamespace(args)).getAll();
        Object stored = allData == null ? null : allData.get(key);
        String result = stored == null ? "" : String.valueOf(stored);
        promise.resolve(result);
    }

    @Override
    public void removeItem(ReadableMap args, Promise promise) {
        if (checkNull(args, promise)) return;
        String namespace = getNamespace(args);
        if (checkWrite(namespace, promise)) return;
        // Namespace is resolved and write-checked before the key is read, so the rejection code
        // depends on that order.
        String key = RNUtils.getStringValue(args, KEY);
        if (checkKey(key, promise)) return;
        WritableMap responseData = Arguments.createMap();
        if (SPUtils.getPreferences(namespace).edit().remove(key).commit()) {
            responseData.putString(MSG, "移除数据成功");
            promise.resolve(responseData);
        } else {
            promise.reject("storage_remove_failed", "移除数据失败");
        }
    }

    @Override
    public void setItem(ReadableMap args, Promise promise) {
        if (checkNull(args, promise)) return;
        String namespace = getNamespace(args);
        if (checkWrite(namespace, promise)) return;
        String key = RNUtils.getStringValue(args, KEY);
        if (checkKey(key, promise)) return;
        WritableMap responseData = Arguments.createMap();
        // The value is not validated; whatever getStringValue returns for "value" is passed to
        // putString as is.
        String value = RNUtils.getStringValue(args, VALUE);
        // Success resolves {msg}; a failed commit rejects with storage_write_failed and leaves the
        // promise otherwise untouched.
        if (SPUtils.getPreferences(namespace).edit().putString(key, value).commit()) {
            responseData.putString(MSG, "保存数据成功");
            promise.resolve(responseData);
        } else {
            promise.reject("storage_write_failed", "保存数据失败");
        }
    }
}
