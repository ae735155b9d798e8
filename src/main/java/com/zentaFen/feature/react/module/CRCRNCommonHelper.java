package com.zentaFen.feature.react.module;

import android.content.res.Resources;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.R;
import com.zentaFen.feature.react.specs.NativeCRCRNCommonHelperSpec;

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
   * Resolves the native navigation height in dp: the top bar plus the status bar, e.g. 44 + 24.
   */
  @Override
  public void getNavigationHeight(Promise promise) {
    Resources resources = getReactApplicationContext().getResources();
    float density = resources.getDisplayMetrics().density;
    int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
    int statusBarPx = statusBarId > 0 ? resources.getDimensionPixelSize(statusBarId) : 0;
    int topBarPx = resources.getDimensionPixelSize(R.dimen.app_topbar_height);
    promise.resolve((double) Math.round((topBarPx + statusBarPx) / density));
  }
}
