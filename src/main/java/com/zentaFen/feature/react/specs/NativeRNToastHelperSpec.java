/*
 * Defines the module registered under NAME with one abstract method, toast. It takes a string from
 * JavaScript and returns nothing, so JavaScript cannot tell whether the call did anything.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNToastHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNToastHelper";

    public NativeRNToastHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * content can be null when JavaScript passes null, because String is a reference type.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void toast(String content);
}
