/*
 * Defines the module registered under NAME. Its one abstract method, share, takes a JavaScript
 * object as a ReadableMap and reports its outcome to JavaScript through the Promise, which the
 * subclass resolves or rejects.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNShareHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNShareHelper";

    public NativeRNShareHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * The JavaScript caller keeps waiting until the implementation settles promise.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void share(ReadableMap params, Promise promise);
}
