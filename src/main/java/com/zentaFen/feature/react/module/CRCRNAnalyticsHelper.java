package com.zentaFen.feature.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeCRCRNAnalyticsHelperSpec;

import javax.annotation.Nonnull;

/**
 * Analytics of the CNCarRental bundle: the same reports as ZZCRNAnalyticsHelper, which handles them.
 */
@ReactModule(name = "CRCRNAnalyticsHelper")
public class CRCRNAnalyticsHelper extends NativeCRCRNAnalyticsHelperSpec {

  private final ZZCRNAnalyticsHelper analyticsHelper;

  public CRCRNAnalyticsHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    analyticsHelper = new ZZCRNAnalyticsHelper(reactContext);
  }

  @Override
  public void analytics(ReadableMap data) {
    analyticsHelper.analytics(data);
  }
}
