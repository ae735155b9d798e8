/*
 * Defines the module registered under NAME with one concrete empty method, test, and two abstract
 * ones that a subclass must implement. createBtnList takes a JavaScript object as a ReadableMap,
 * and showLocationTimeController takes nothing. None reports a result back to JavaScript.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRCRNTopMoreBtHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "CRCRNTopMoreBtHelper";

    public NativeCRCRNTopMoreBtHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * Has an empty default body, so JavaScript may call test and nothing happens unless a subclass
     * overrides it.
     */
    @ReactMethod
    @DoNotStrip
    public void test() {
    }

    @ReactMethod
    @DoNotStrip
    public abstract void createBtnList(ReadableMap data);

    @ReactMethod
    @DoNotStrip
    public abstract void showLocationTimeController();
}
