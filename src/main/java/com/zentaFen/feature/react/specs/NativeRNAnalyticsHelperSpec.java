/*
 * Defines the module registered under NAME. Its one abstract method, analytics, receives a
 * JavaScript object as a ReadableMap and sends no result back. It has the same shape as
 * NativeCRCRNAnalyticsHelperSpec but registers under a different name, so JavaScript sees two
 * separate modules.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNAnalyticsHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNAnalyticsHelper";

    public NativeRNAnalyticsHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void analytics(ReadableMap params);
}
