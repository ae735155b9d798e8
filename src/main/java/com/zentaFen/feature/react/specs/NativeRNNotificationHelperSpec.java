/*
 * Defines the module registered under NAME. postNotification takes a JavaScript object as a
 * ReadableMap and returns nothing. addListener and removeListeners are the subscription calls a
 * JavaScript NativeEventEmitter makes. A subclass implements all three.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNNotificationHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNNotificationHelper";

    public NativeRNNotificationHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void postNotification(ReadableMap params);

    /**
     * eventName is the event that a JavaScript subscriber has just asked to listen for.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void addListener(String eventName);

    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);
}
