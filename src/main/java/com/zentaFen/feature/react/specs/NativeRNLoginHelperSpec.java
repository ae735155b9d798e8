/*
 * Defines the module registered under NAME. login takes a JavaScript object as a ReadableMap and
 * log takes a string, and neither returns a value. addListener and removeListeners are the calls a
 * JavaScript NativeEventEmitter makes when subscriptions change. A subclass implements all four.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNLoginHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNLoginHelper";

    public NativeRNLoginHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void login(ReadableMap userInfo);

    @ReactMethod
    @DoNotStrip
    public abstract void log(String string);

    @ReactMethod
    @DoNotStrip
    public abstract void addListener(String eventName);

    /**
     * count is a double because JavaScript numbers cross the bridge as doubles.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);
}
