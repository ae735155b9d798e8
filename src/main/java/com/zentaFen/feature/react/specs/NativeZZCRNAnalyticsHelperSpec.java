/*
 * Declares the abstract React Native module contract registered under NAME, with a single
 * analytics method taking an options map; a concrete subclass must provide its body, and getName
 * ties the JavaScript module name to that constant.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeZZCRNAnalyticsHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "ZZCRNAnalyticsHelper";

    public  NativeZZCRNAnalyticsHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public  String getName() {
        return NAME;
    }

    /**
     * ReactMethod exposes this to JavaScript, and DoNotStrip stops code shrinking from removing
     * it, because the bridge finds it by name rather than through Java calls.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void analytics(ReadableMap options);

}
