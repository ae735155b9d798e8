/*
 * Defines the module registered under NAME. requestNotificationRedDot and getNotificationRedDot
 * each hand their result to JavaScript through a Promise. createBtnList takes a JavaScript object
 * as a ReadableMap and returns nothing. A subclass implements all three.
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

public abstract class NativeRNTopMoreBtnHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNTopMoreBtnHelper";

    public NativeRNTopMoreBtnHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * Neither Promise method here takes other input, so whatever it reports comes from state the
     * subclass holds or fetches.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void requestNotificationRedDot(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getNotificationRedDot(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void createBtnList(ReadableMap params);
}
