package com.zentaFen.feature.react.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeCRCRNCommonHelperSpec;
import com.zentaFen.util.SystemBarInsetsUtils;

import javax.annotation.Nonnull;

/**
 * Common calls of the CNCarRental bundle. The pop-gesture calls keep the spec's no-op, as
 * RNBaseHelper does on Android.
 */
@ReactModule(name = "CRCRNCommonHelper")
public class CRCRNCommonHelper extends NativeCRCRNCommonHelperSpec {

  public CRCRNCommonHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Resolves the status bar height of the current page in px, as TESTRNNotificationHelper does;
   * 0 without a page.
   */
  @Override
  public void getNavigationHeight(Promise promise) {
    promise.resolve(SystemBarInsetsUtils.getStatusBarHeightOfActivity(getCurrentActivity()));
  }
}
