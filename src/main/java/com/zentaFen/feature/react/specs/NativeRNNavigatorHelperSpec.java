/*
 * Defines the module registered under NAME with six abstract methods: navigatorManagerPush,
 * navigatorManagerPop, navigatorManagerDismiss, navigatorManagerPresent, navigatorManagerOpenUrl
 * and navigatorManagerReplace. Each takes one JavaScript object as a ReadableMap and returns
 * nothing, so JavaScript cannot learn from these calls whether they succeeded.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNNavigatorHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNNavigatorHelper";

    public NativeRNNavigatorHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * All six methods share this one-ReadableMap signature, but each override reads params on its
     * own, so a change in the keys JavaScript sends must be followed in every override that uses
     * them.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void navigatorManagerPush(ReadableMap params);

    @ReactMethod
    @DoNotStrip
    public abstract void navigatorManagerPop(ReadableMap params);

    @ReactMethod
    @DoNotStrip
    public abstract void navigatorManagerDismiss(ReadableMap params);

    @ReactMethod
    @DoNotStrip
    public abstract void navigatorManagerPresent(ReadableMap params);

    @ReactMethod
    @DoNotStrip
    public abstract void navigatorManagerOpenUrl(ReadableMap params);

    @ReactMethod
    @DoNotStrip
    public abstract void navigatorManagerReplace(ReadableMap params);
}
