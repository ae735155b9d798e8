/*
 * Defines the module registered under NAME. Two of its JavaScript-callable methods have empty
 * default bodies. The one abstract method, getNavigationHeight, can hand its result to JavaScript
 * only through the Promise that the subclass resolves or rejects.
 */
package com.zentaFen.feature.react.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRCRNCommonHelperSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "CRCRNCommonHelper";

    public NativeCRCRNCommonHelperSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * Because this default is concrete and empty, subclasses need not override it, and a
     * JavaScript call then has no effect.
     */
    @ReactMethod
    @DoNotStrip
    public void closePopGestureRecognizer() {
    }

    @ReactMethod
    @DoNotStrip
    public void openPopGestureRecognizer() {
    }

    /**
     * The JavaScript await stays pending until the implementation calls resolve or reject on
     * promise.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void getNavigationHeight(Promise promise);
}
