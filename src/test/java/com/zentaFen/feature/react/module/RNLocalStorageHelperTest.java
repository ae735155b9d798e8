package com.zentaFen.feature.react.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNLocalStorageHelperTest {

    private RNLocalStorageHelper storage;

    /** Keeps the last settlement of a module call. */
    static class LastPromise implements Promise {
        Object value;
        String code;

        @Override public void resolve(Object v) { value = v; }
        @Override public void reject(String c, String m) { code = c; }
        @Override public void reject(String c, Throwable t) { code = c; }
        @Override public void reject(String c, String m, Throwable t) { code = c; }
        @Override public void reject(Throwable t) { }
        @Override public void reject(Throwable t, WritableMap u) { }
        @Override public void reject(String c, WritableMap u) { code = c; }
        @Override public void reject(String c, Throwable t, WritableMap u) { code = c; }
        @Override public void reject(String c, String m, WritableMap u) { code = c; }
        @Override public void reject(String c, String m, Throwable t, WritableMap u) { code = c; }
        @Override public void reject(String m) { }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        storage = new RNLocalStorageHelper(new BridgeReactContext(app));
    }

    @Test
    public void getItemReadsTheNamespaceAndDefaultsToLocalStorage() {
        SPUtils.getPreferences("LocalStorage").edit().putString("city", "Shanghai").commit();
        SPUtils.getPreferences("trip").edit().putString("city", "Hangzhou").commit();

        LastPromise plain = new LastPromise();
        storage.getItem(JavaOnlyMap.of("key", "city"), plain);
        assertEquals("Shanghai", plain.value);

        LastPromise named = new LastPromise();
        storage.getItem(JavaOnlyMap.of("key", "city", "namespace", "trip"), named);
        assertEquals("Hangzhou", named.value);

        LastPromise missing = new LastPromise();
        storage.getItem(JavaOnlyMap.of("key", "none"), missing);
        assertEquals("", missing.value);
    }

    @Test
    public void invalidCallsAndTheReadOnlyNamespaceAreRejected() {
        LastPromise noArgs = new LastPromise();
        storage.getItem(null, noArgs);
        assertEquals("storage_invalid_params", noArgs.code);

        LastPromise noKey = new LastPromise();
        storage.getItem(JavaOnlyMap.of("value", "x"), noKey);
        assertEquals("storage_invalid_key", noKey.code);

        SPUtils.getPreferences("AppLocalStorage").edit().putString("token", "t").commit();
        LastPromise write = new LastPromise();
        storage.setItem(JavaOnlyMap.of("namespace", "AppLocalStorage", "key", "token", "value", "x"), write);
        assertEquals("storage_read_only_namespace", write.code);
        LastPromise clear = new LastPromise();
        storage.clear(JavaOnlyMap.of("namespace", "AppLocalStorage"), clear);
        assertEquals("storage_read_only_namespace", clear.code);
        assertEquals("t", SPUtils.getPreferences("AppLocalStorage").getString("token", null));
    }

    @Test
    public void aValueNativeCodeStoredAsABooleanIsReadAsText() {
        SPUtils.getPreferences("AppLocalStorage").edit().putBoolean("pushOn", true).commit();

        LastPromise read = new LastPromise();
        storage.getItem(JavaOnlyMap.of("namespace", "AppLocalStorage", "key", "pushOn"), read);
        assertEquals("true", read.value);
    }
}
