/*
 * Binds MainReactActivity to the app's React Native setup. The host it creates is a
 * MainReactNativeHost, root views come from the activity's getOrCreateRootView so they land in its
 * layout container, and launch options are the base options plus the debug props for the
 * component.
 */
package com.zentaFen.feature.react;

import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.zentaFen.feature.language.LanguageManager;
import com.calneno.react.center.page.ReactActivityDelegate;
import com.calneno.react.center.page.ReactNativeHost;
import com.calneno.react.center.test.RNDebugConfig;

import org.jetbrains.annotations.Nullable;

public class MainReactActivityDelegate extends ReactActivityDelegate<MainReactActivity> {
  public MainReactActivityDelegate(MainReactActivity activity, @Nullable String mainComponentName) {
    super(activity, mainComponentName);
  }

  /* 使用自定义的 MainReactNativeHost */
  @Override
  public ReactNativeHost<MainReactActivity> createReactNativeHost2() {
    return new MainReactNativeHost(getPlainActivity());
  }

  @Override
  public ReactRootView createRootView() {
    LanguageManager.getInstance().wrapContext(getPlainActivity());
    return getPlainActivity().getOrCreateRootView();
  }

  @Override
  public Bundle getLaunchOptions() {
    // prepare runs on the activity before the base launch options are built.
    MainReactNativeHost.prepare(getPlainActivity());
    Bundle bundle = super.getLaunchOptions();
    RNDebugConfig.putDebugProps(bundle, getMainComponentName());
    return bundle;
  }
}
