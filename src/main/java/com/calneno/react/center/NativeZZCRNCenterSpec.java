/*
 * Abstract spec for the native module that JavaScript reaches as "RNCenterModule". It declares
 * methods that read native props, install, atomically promote and roll back bundle packages, find
 * bundle paths, restart the center, and save or load bundle state per deployment key.
 * Implementations act as both a bridge module and a TurboModule. Every method returns void and
 * reports its outcome through the trailing Promise.
 */
package com.calneno.react.center;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeZZCRNCenterSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * RNCenterHost looks up this exact string during context initialization, so renaming it breaks
   * that lookup as well as the JavaScript side.
   */
  public static final String NAME = "RNCenterModule";

  public NativeZZCRNCenterSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void getNativeCommonProps(com.facebook.react.bridge.Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void installBundlePackage(String projectKey, String bundleName, String packageHash, com.facebook.react.bridge.ReadableMap packageInfo, String channelName, @Nullable String savePath, com.facebook.react.bridge.Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void atomicPromotePackage(String projectKey, String bundleName, String oldPackageHash, String newPackageHash, com.facebook.react.bridge.Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void rollbackBundlePackage(String projectKey, String bundleName, String from, @Nullable String deploymentKey, com.facebook.react.bridge.Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getBundlePaths(String projectKey, String bundleName, String packageHash, com.facebook.react.bridge.Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void restartCenter(com.facebook.react.bridge.Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void saveBundleState(String projectKey, String bundleName, String deploymentKey, com.facebook.react.bridge.ReadableMap state, @Nullable Double timestamp, com.facebook.react.bridge.Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void loadBundleState(String projectKey, String bundleName, String deploymentKey, com.facebook.react.bridge.Promise promise);
}
