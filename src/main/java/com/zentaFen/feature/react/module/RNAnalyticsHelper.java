/*
 * Registers the RNAnalyticsHelper module so that JavaScript calls to analytics succeed; the
 * parameter map is accepted and nothing is done with it.
 */
package com.zentaFen.feature.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNAnalyticsHelperSpec;

import javax.annotation.Nonnull;

// 旧版占位模块，不做任何处理。
@Deprecated
@ReactModule(name = "RNAnalyticsHelper")
public class RNAnalyticsHelper extends NativeRNAnalyticsHelperSpec {

    public RNAnalyticsHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void analytics(ReadableMap params) {
    }
}
