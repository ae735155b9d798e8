/*
 * Defines the module registered under NAME with one abstract method, apiRequest. The subclass
 * reads the JavaScript object passed as a ReadableMap and answers through the Promise. It has the
 * same signature as apiRequest in NativeCRCRNRequestHelperSpec but registers separately.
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

public abstract class NativeRNRequestHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNRequestHelper";

    public NativeRNRequestHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * The promise must be settled once per call, because an unsettled promise leaves the
     * JavaScript await pending.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void apiRequest(ReadableMap data, Promise promise);
}
