/*
 * Defines the module registered under NAME. Its only methods are addListener and removeListeners,
 * the bookkeeping a JavaScript NativeEventEmitter calls as subscriptions are added and removed,
 * and a subclass implements both.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeTESTRNAppStateHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "TESTRNAppStateHelper";

    public NativeTESTRNAppStateHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void addListener(String eventName);

    /**
     * count is the number of subscriptions just removed, passed as a double because JavaScript
     * numbers cross the bridge as doubles.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);
}
