/*
 * Declares the abstract React Native module contract, registered as NAME, for showing a coupon
 * popup from a parameter map and for the event listener bookkeeping JavaScript performs.
 * Subclasses implement all three methods, and getName ties the JavaScript module name to the
 * constant.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeZZCRNCouponsPopupHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "ZZCRNCouponsPopupHelper";

    public  NativeZZCRNCouponsPopupHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void showPopup(ReadableMap params);

    /**
     * JavaScript event emitters call this with each event name they subscribe to, paired with
     * removeListeners when they unsubscribe.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void addListener(String eventName);

    /**
     * The count arrives as a double because JavaScript numbers cross the bridge as doubles.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);
}
