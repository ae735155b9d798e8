/*
 * Defines the request module registered under NAME. Its three abstract methods each take a
 * JavaScript object as a ReadableMap plus a Promise, so every answer flows back to JavaScript
 * asynchronously through that Promise.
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

public abstract class NativeCRCRNRequestHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "CRCRNRequestHelper";

    public NativeCRCRNRequestHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        // JavaScript looks the module up by this string, so changing NAME breaks every caller that
        // uses the old name.
        return NAME;
    }

    /**
     * Like the two methods below, this must settle its promise once per call, or the JavaScript
     * caller keeps waiting.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void apiRequest(ReadableMap data, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void requestCarList(ReadableMap data, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void requestClid(ReadableMap data, Promise promise);
}
