/*
 * Defines the module registered under NAME. exitApp and openPushSetting take nothing and return
 * nothing. checkPushState and getNavigationHeight hand their results to JavaScript through a
 * Promise. A subclass implements all four.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeTESTRNNotificationHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "TESTRNNotificationHelper";

    public NativeTESTRNNotificationHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void exitApp();

    @ReactMethod
    @DoNotStrip
    public abstract void openPushSetting();

    @ReactMethod
    @DoNotStrip
    public abstract void checkPushState(Promise promise);

    /**
     * This has the same signature as getNavigationHeight in NativeCRCRNCommonHelperSpec, but that
     * module registers under a different NAME, so JavaScript reaches two separate implementations.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void getNavigationHeight(Promise promise);
}
