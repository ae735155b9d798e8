/*
 * Defines the module registered under NAME with a matched pair of methods, registerFont and
 * unregisterFont. Each takes a font name string and a Promise, through which the subclass reports
 * success or failure to JavaScript.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNFontHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNFontHelper";

    public NativeRNFontHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void registerFont(String fontName, Promise promise);

    /**
     * As with registerFont, the Promise must be settled once per call, or the JavaScript side
     * stays pending.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void unregisterFont(String fontName, Promise promise);
}
