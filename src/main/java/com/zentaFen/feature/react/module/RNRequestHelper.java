/*
 * Forwards each JavaScript apiRequest call unchanged to RNRequestSupport.sendRequest with its
 * argument map and promise, adding no validation or threading of its own.
 */
package com.zentaFen.feature.react.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNRequestHelperSpec;

@ReactModule(name = "RNRequestHelper")
public class RNRequestHelper extends NativeRNRequestHelperSpec {
    public RNRequestHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void apiRequest(ReadableMap args, Promise promise) {
        RNRequestSupport.sendRequest(args, promise);
    }
}
