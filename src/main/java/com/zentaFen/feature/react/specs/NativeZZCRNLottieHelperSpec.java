/*
 * Declares the abstract React Native module contract, registered as NAME, with one toLottie method
 * taking an options map whose handling is left to a subclass.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeZZCRNLottieHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    /**
     * JavaScript must look the module up with exactly this string, because getName returns it.
     */
    public static final String NAME = "ZZCRNLottieHelper";

    public  NativeZZCRNLottieHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public  String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void toLottie(ReadableMap options);

}
