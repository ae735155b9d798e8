package com.zentaFen.feature.react.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeCRCRNRequestHelperSpec;

/**
 * Requests of the CNCarRental bundle. Each call carries its own url, method and parameters and is
 * sent like RNRequestHelper.apiRequest, resolving the response or an error payload.
 */
@ReactModule(name = "CRCRNRequestHelper")
public class CRCRNRequestHelper extends NativeCRCRNRequestHelperSpec {

  public CRCRNRequestHelper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public void apiRequest(ReadableMap data, Promise promise) {
    RNRequestSupport.sendRequest(data, promise);
  }

  @Override
  public void requestCarList(ReadableMap data, Promise promise) {
    RNRequestSupport.sendRequest(data, promise);
  }

  @Override
  public void requestClid(ReadableMap data, Promise promise) {
    RNRequestSupport.sendRequest(data, promise);
  }
}
