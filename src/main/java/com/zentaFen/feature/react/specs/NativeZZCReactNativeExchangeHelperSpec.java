/*
 * Declares the abstract React Native module contract, registered as NAME, for a full-screen
 * loading view, data fetching, verification, base config lookup, analytics config and a JSON push.
 * Methods that take a Promise answer JavaScript asynchronously, and the rest return nothing to the
 * caller.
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

public abstract class NativeZZCReactNativeExchangeHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "ZZCReactNativeExchangeHelper";

    public  NativeZZCReactNativeExchangeHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public  String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void showFullScreenLoadingView(ReadableMap params);

    @ReactMethod
    @DoNotStrip
    public abstract void removeFullScreenLoadingView();

    /**
     * The subclass must resolve or reject this promise, or the awaiting JavaScript call never
     * settles.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void fetchData(String link, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void verify(String str, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getNativeBaseConfig(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void analyticsConfig(ReadableMap obj, Promise promise);

    /**
     * Fire-and-forget: with no Promise parameter, JavaScript gets no result or error back.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void push(String json);

}
