/*
 * Declares the native side of a React Native module that JavaScript finds by the name held in
 * NAME. A concrete subclass supplies analytics, which receives a JavaScript object as a
 * ReadableMap and returns nothing to the caller.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRCRNAnalyticsHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "CRCRNAnalyticsHelper";

    public NativeCRCRNAnalyticsHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * JavaScript gets no result or error back from this call, because it has no Promise or
     * Callback.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void analytics(ReadableMap data);
}
