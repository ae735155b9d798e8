package com.zentaFen.feature.react;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.uimanager.ViewManager;
import com.zentaFen.feature.react.header.AnyHeaderManager;
import com.zentaFen.feature.react.header.CRCHeaderManager;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.feature.swtich.ReactConfig;
import com.calneno.react.center.Callback;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.RNUtils;
import com.calneno.react.center.page.ReactNativeHost;
import com.calneno.react.center.test.RNDebugConfig;
import com.microsoft.codepush.react.CodePush;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The host of the app's RN pages: the center's packages plus the app's modules (MReactPackage for
 * the page's bundle) and the refresh header views. JS errors and white screens of the page go
 * through one ReactNativeExceptionHandler.
 */
public class MainReactNativeHost extends ReactNativeHost<MainReactActivity> {

  private static boolean networkPrepared;

  /**
   * The app's routing of rn/<Bundle> URLs, for RNCenter.setCallback: the rental and booking
   * bundles open their own pages, every other bundle a MainReactActivity.
   */
  public static final Callback ROUTES = new Callback() {
    @Override
    public void startReactActivity(Context context, String url) {
      Intent intent;
      switch (RNUtils.getBundleNameFromUrl(url)) {
        case "IntCarRental":
          intent = ICRReactActivity.getIntent(context, url);
          break;
        case "CNCarRental":
          intent = CNCarRentalActivity.getIntent(context, url);
          break;
        case "BookRN":
          intent = BookReactActivity.getIntent(context, url);
          break;
        default:
          intent = MainReactActivity.getIntent(context, url);
          break;
      }
      context.startActivity(intent);
    }
  };

  public final ReactNativeExceptionHandler exceptionHandler;

  public MainReactNativeHost(MainReactActivity activity) {
    super(activity);
    exceptionHandler = new ReactNativeExceptionHandler(activity);
  }

  /**
   * Before a page builds its launch options: RNCenter knows the application, RN's network module
   * uses the app's client (once per process), and the shared debug props are current.
   */
  public static synchronized void prepare(@NonNull MainReactActivity activity) {
    if (RNCenter.getInstance().getApplication() == null) {
      RNCenter.getInstance().init(activity.getApplication());
    }
    if (!networkPrepared) {
      OkHttpClientProvider.setOkHttpClientFactory(new ReactOkHttpClientFactory());
      networkPrepared = true;
    }
    RNDebugConfig.applyDefaultDebugProps();
  }

  /**
   * Rolls back every installed CodePush package that the app switch's rn blacklist names for
   * android (or for every platform, when the entry names none).
   */
  public static void rollbackBlacklistedPackages() {
    ReactConfig config = AppSwitch.getReactConfig();
    Application app = RNCenter.getInstance().getApplication();
    if (config == null || config.blacklist == null || app == null) {
      return;
    }
    for (ReactConfig.ReactPackage entry : config.blacklist) {
      if (entry == null || TextUtils.isEmpty(entry.deploymentKey) || TextUtils.isEmpty(entry.packageHash)
          || !(TextUtils.isEmpty(entry.platform) || "android".equalsIgnoreCase(entry.platform))) {
        continue;
      }
      CodePush codePush = RNCenter.getInstance().prepareCodePush(app, null, null, entry.deploymentKey);
      if (!entry.packageHash.equals(codePush.getUpdateManager().getCurrentPackageHash())) {
        continue;
      }
      try {
        codePush.getUpdateManager().rollbackPackage();
        codePush.removePendingUpdate();
      } catch (Exception e) {
        android.util.Log.w("RNCenter", "Rollback of blacklisted package failed: " + entry.packageHash, e);
      }
    }
  }

  @Override
  public List<ReactPackage> getPackages() {
    List<ReactPackage> packages = super.getPackages();
    packages.add(new MReactPackage(getHostKey()));
    packages.add(new ReactPackage() {
      @Override
      public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
      }

      @Override
      public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Arrays.asList(new AnyHeaderManager(), new CRCHeaderManager());
      }
    });
    return packages;
  }

  @Override
  public synchronized JSExceptionHandler getJSExceptionHandler() {
    return exceptionHandler;
  }

  /** Reports an error found outside JS (e.g. a white screen) like a JS error of the page. */
  public void reportJsError(String rawMsg) {
    exceptionHandler.reportWhiteScreen(rawMsg);
  }
}
