/*
 * Defines the module registered under NAME with a single abstract method,
 * closedPopGestureRecognizer, which a subclass implements and which returns nothing to JavaScript.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNBaseHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNBaseHelper";

    public NativeRNBaseHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * enabled is a Java primitive boolean, so JavaScript must pass true or false, and a null value
     * has no representation here.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void closedPopGestureRecognizer(boolean enabled);
}
