/*
 * Defines the module registered under NAME. clear, getAllItems, getItem, removeItem and setItem
 * each receive their arguments packed into one JavaScript object as a ReadableMap. Each hands any
 * result or error back through a Promise. Which keys each map carries is settled between the
 * subclass and its JavaScript callers, not here.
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

public abstract class NativeRNLocalStorageHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "RNLocalStorageHelper";

    public NativeRNLocalStorageHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void clear(ReadableMap params, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getAllItems(ReadableMap params, Promise promise);

    /**
     * This is Promise-based like the methods around it, so JavaScript sees each call as
     * asynchronous and must await it.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void getItem(ReadableMap params, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void removeItem(ReadableMap params, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void setItem(ReadableMap params, Promise promise);
}
