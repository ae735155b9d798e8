/*
 * Defines the module contract registered under NAME. Its only methods are the listener bookkeeping
 * pair that a JavaScript NativeEventEmitter calls when subscriptions are added or removed, and a
 * subclass must implement both.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRCRNCarListHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "CRCRNCarListHelper";

    public NativeCRCRNCarListHelperSpec(ReactApplicationContext reactContext) {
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
     * count arrives as a double because JavaScript numbers cross the bridge as doubles.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);
}
