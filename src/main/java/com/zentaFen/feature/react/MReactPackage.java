/*
 * Supplies React Native with the native modules that JS can call, building each one lazily.
 * getReactModuleInfoProvider builds a map from name to metadata that tells the runtime which
 * modules exist, and getModule constructs a module on demand from its name. Both methods check the
 * main component name passed to the constructor. The six CRC modules are listed and built only
 * when that name equals "CNCarRental"; for any other bundle getModule returns null for them. The
 * map keys and the switch labels must match: a name that is listed but has no case in the switch
 * gets null from getModule. No view managers are contributed.
 */
package com.zentaFen.feature.react;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.zentaFen.feature.react.module.CRCRNAnalyticsHelper;
import com.zentaFen.feature.react.module.CRCRNCarListHelper;
import com.zentaFen.feature.react.module.CRCRNCommonHelper;
import com.zentaFen.feature.react.module.CRCRNRequestHelper;
import com.zentaFen.feature.react.module.CRCRNToastHelper;
import com.zentaFen.feature.react.module.CRCRNTopMoreBtHelper;
import com.zentaFen.feature.react.module.RNAnalyticsHelper;
import com.zentaFen.feature.react.module.RNBaseHelper;
import com.zentaFen.feature.react.module.RNCarListHelper;
import com.zentaFen.feature.react.module.RNFontHelper;
import com.zentaFen.feature.react.module.RNLocalStorageHelper;
import com.zentaFen.feature.react.module.RNLoginHelper;
import com.zentaFen.feature.react.module.RNNavigatorHelper;
import com.zentaFen.feature.react.module.RNNotificationHelper;
import com.zentaFen.feature.react.module.RNRequestHelper;
import com.zentaFen.feature.react.module.RNShareHelper;
import com.zentaFen.feature.react.module.RNToastHelper;
import com.zentaFen.feature.react.module.RNTopMoreBtnHelper;
import com.zentaFen.feature.react.module.ZZCRNAnalyticsHelper;
import com.zentaFen.feature.react.module.ZZCRNCouponsPopupHelper;
import com.zentaFen.feature.react.module.ZZCRNLottieHelper;
import com.zentaFen.feature.react.module.ZZCReactNativeExchangeHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * 注册js调用的原生模块
 */
public class MReactPackage extends BaseReactPackage {
  /**
   * Main component name of the bundle this package serves, fixed for the life of the package and
   * read only by isCrcRentCarBundle.
   */
  private final String mainComponentName;

  public MReactPackage(String mainComponentName) {
    this.mainComponentName = mainComponentName;
  }

  /// 判断是否是 CNCarRental bundle
  private boolean isCrcRentCarBundle() {
    // Exact, case-sensitive match; a null name yields false because equals is called on the
    // literal.
    return "CNCarRental".equals(mainComponentName);
  }

  private static void registerModule(Map<String, ReactModuleInfo> infos, String key, Class<? extends NativeModule> clazz) {
    ReactModule annotation = clazz.getAnnotation(ReactModule.class);
    String name = annotation != null ? annotation.name() : key;
    boolean canOverrideExistingModule = false;
    boolean needsEagerInit = false;
    boolean isCxxModule = false;
    if (annotation != null) {
      canOverrideExistingModule = annotation.canOverrideExistingModule();
      needsEagerInit = annotation.needsEagerInit();
      isCxxModule = annotation.isCxxModule();
    }
    // Derived from the class type itself, not from the annotation.
    boolean isTurboModule = ReactModuleInfo.classIsTurboModule(clazz);
    ReactModuleInfo reactModuleInfo =
        new ReactModuleInfo(name, clazz.getName(), canOverrideExistingModule, needsEagerInit, isCxxModule, isTurboModule);
    // A repeated key replaces the earlier entry.
    infos.put(key, reactModuleInfo);
  }

  @Nonnull @Override public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    // The package adds no native UI components.
    return Collections.emptyList();
  }

  /**
   * Each call builds a new instance for a known name; any name without a case returns null.
   */
  @Override public NativeModule getModule(@Nonnull String name, @Nonnull ReactApplicationContext reactContext) {
    switch (name) {
      case "RNAnalyticsHelper":
        return new RNAnalyticsHelper(reactContext);
      case "ZZCRNAnalyticsHelper":
        return new ZZCRNAnalyticsHelper(reactContext);
      case "RNBaseHelper":
        return new RNBaseHelper(reactContext);
      case "RNCarListHelper":
        return new RNCarListHelper(reactContext);
      case "RNFontHelper":
        return new RNFontHelper(reactContext);
      case "RNLocalStorageHelper":
        return new RNLocalStorageHelper(reactContext);
      case "RNLoginHelper":
        return new RNLoginHelper(reactContext);
      case "RNNotificationHelper":
        return new RNNotificationHelper(reactContext);
      case "RNNavigatorHelper":
        return new RNNavigatorHelper(reactContext);
      case "RNShareHelper":
        return new RNShareHelper(reactContext);
      case "RNTopMoreBtnHelper":
        return new RNTopMoreBtnHelper(reactContext);
      case "RNToastHelper":
        return new RNToastHelper(reactContext);
      case "RNRequestHelper":
        return new RNRequestHelper(reactContext);
      case "ZZCRNCouponsPopupHelper":
        return new ZZCRNCouponsPopupHelper(reactContext);
      case "ZZCReactNativeExchangeHelper":
        return new ZZCReactNativeExchangeHelper(reactContext);
      case "ZZCRNLottieHelper":
        return new ZZCRNLottieHelper(reactContext);

      case "CRCRNCommonHelper":
        // Same gate as the CRC registrations in getReactModuleInfoProvider, so these modules are
        // neither listed nor built for other bundles.
        return isCrcRentCarBundle() ? new CRCRNCommonHelper(reactContext) : null;
      case "CRCRNTopMoreBtHelper":
        return isCrcRentCarBundle() ? new CRCRNTopMoreBtHelper(reactContext) : null;
      case "CRCRNCarListHelper":
        return isCrcRentCarBundle() ? new CRCRNCarListHelper(reactContext) : null;
      case "CRCRNToastHelper":
        return isCrcRentCarBundle() ? new CRCRNToastHelper(reactContext) : null;
      case "CRCRNAnalyticsHelper":
        return isCrcRentCarBundle() ? new CRCRNAnalyticsHelper(reactContext) : null;
      case "CRCRNRequestHelper":
        return isCrcRentCarBundle() ? new CRCRNRequestHelper(reactContext) : null;

      default:
        return null;
    }
  }

  /**
   * The map is rebuilt on every call. The returned lambda captures the finished map, so every
   * lookup through that provider sees the same map instance.
   */
  @Override public ReactModuleInfoProvider getReactModuleInfoProvider() {
    final Map<String, ReactModuleInfo> infos = new HashMap<>();
    registerModule(infos, "RNAnalyticsHelper", RNAnalyticsHelper.class);
    registerModule(infos, "RNBaseHelper", RNBaseHelper.class);
    registerModule(infos, "RNCarListHelper", RNCarListHelper.class);
    registerModule(infos, "RNFontHelper", RNFontHelper.class);
    registerModule(infos, "RNLocalStorageHelper", RNLocalStorageHelper.class);
    registerModule(infos, "RNLoginHelper", RNLoginHelper.class);
    registerModule(infos, "RNNotificationHelper", RNNotificationHelper.class);
    registerModule(infos, "RNNavigatorHelper", RNNavigatorHelper.class);
    registerModule(infos, "RNShareHelper", RNShareHelper.class);
    registerModule(infos, "RNTopMoreBtnHelper", RNTopMoreBtnHelper.class);
    registerModule(infos, "RNToastHelper", RNToastHelper.class);
    registerModule(infos, "ZZCReactNativeExchangeHelper", ZZCReactNativeExchangeHelper.class);
    registerModule(infos, "ZZCRNAnalyticsHelper", ZZCRNAnalyticsHelper.class);
    registerModule(infos, "ZZCRNLottieHelper", ZZCRNLottieHelper.class);
    registerModule(infos, "RNRequestHelper", RNRequestHelper.class);
    registerModule(infos, "ZZCRNCouponsPopupHelper", ZZCRNCouponsPopupHelper.class);
    // Must mirror the gated cases in getModule.
    if (isCrcRentCarBundle()) {
      registerModule(infos, "CRCRNCommonHelper", CRCRNCommonHelper.class);
      registerModule(infos, "CRCRNCarListHelper", CRCRNCarListHelper.class);
      registerModule(infos, "CRCRNTopMoreBtHelper", CRCRNTopMoreBtHelper.class);
      registerModule(infos, "CRCRNToastHelper", CRCRNToastHelper.class);
      registerModule(infos, "CRCRNAnalyticsHelper", CRCRNAnalyticsHelper.class);
      registerModule(infos, "CRCRNRequestHelper", CRCRNRequestHelper.class);
    }
    return () -> infos;
  }
}
