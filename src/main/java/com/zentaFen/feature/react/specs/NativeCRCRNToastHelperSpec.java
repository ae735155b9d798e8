/*
 * Defines the module registered under NAME. A subclass implements showToast, which takes a string,
 * and two calls with no arguments, showLoading and hideLoading. None of the three returns anything
 * to JavaScript.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRCRNToastHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "CRCRNToastHelper";

    public NativeCRCRNToastHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void showToast(String content);

    /**
     * Neither this method nor hideLoading takes an argument, so any pairing of the two calls is
     * left to the implementation and its JavaScript callers.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void showLoading();

    @ReactMethod
    @DoNotStrip
    public abstract void hideLoading();
}
