/*
 * Defines the module registered under NAME. closeDateLocationPicker answers through a Promise, and
 * toggleDateLocationPicker takes a JavaScript object and returns nothing. addListener and
 * removeListeners give a JavaScript NativeEventEmitter the subscription bookkeeping it calls. A
 * subclass implements all four.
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

public abstract class NativeRNCarListHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNCarListHelper";

    public NativeRNCarListHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * This is the only method here that hands a result back, and the JavaScript caller waits until
     * promise is resolved or rejected.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void closeDateLocationPicker(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void toggleDateLocationPicker(ReadableMap params);

    @ReactMethod
    @DoNotStrip
    public abstract void addListener(String eventName);

    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);
}
