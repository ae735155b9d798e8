/*
 * Lets React Native show a short native toast through ToastUtils.showSafe.
 */
package com.zentaFen.feature.react.module;

import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNToastHelperSpec;
import com.calneno.common.util.ToastUtils;

import javax.annotation.Nonnull;

@ReactModule(name = RNToastHelper.NAME)
public class RNToastHelper extends NativeRNToastHelperSpec {

  public RNToastHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public void toast(String content) {
    // Null or empty content returns without showing anything, so JS can pass an empty string to
    // show no toast.
    if (TextUtils.isEmpty(content)) {
      return;
    }
    ToastUtils.showSafe(content, Toast.LENGTH_SHORT);
  }

  public static final String NAME = "RNToastHelper";
}
