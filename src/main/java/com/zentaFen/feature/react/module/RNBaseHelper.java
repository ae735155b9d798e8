/*
 * Registers the RNBaseHelper module so that JavaScript can call closedPopGestureRecognizer; the
 * flag passed in is ignored.
 */
package com.zentaFen.feature.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNBaseHelperSpec;

import javax.annotation.Nonnull;

// Android 端为空实现。
@ReactModule(name = "RNBaseHelper")
public class RNBaseHelper extends NativeRNBaseHelperSpec {

    public RNBaseHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void closedPopGestureRecognizer(boolean disable) {
    }
}
