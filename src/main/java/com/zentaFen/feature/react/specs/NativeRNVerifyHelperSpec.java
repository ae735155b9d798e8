/*
 * Defines the module registered under NAME. Its one abstract method, verify, takes a JavaScript
 * object as a ReadableMap and reports back through a Callback rather than a Promise.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNVerifyHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNVerifyHelper";

    public NativeRNVerifyHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * A React Native Callback permits only one invocation, and a second invoke throws, so the
     * implementation must call it on exactly one path.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void verify(ReadableMap data, Callback callback);
}
