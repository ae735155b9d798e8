/*
 * Hosts one React Native bundle inside an inflated layout, with edge-to-edge insets,
 * locale-wrapped resources and a white-screen watchdog. The delegate asks getOrCreateRootView for
 * a root view. ensureLayoutInflated inflates the layout once, and attachRootView places the
 * ReactRootView in rootContainer and then registers the marker listener. Unless developer support
 * is on, the listener waits for a CONTENT_APPEARED marker that matches this component.
 * markContentShown then posts a delayed display report and tears the watchdog down. If 20 seconds
 * pass with no content, checkWhiteScreen reports the white screen through the host or an exception
 * handler. onDestroy cancels pending callbacks and drops the view references.
 */
package com.zentaFen.feature.react;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.common.lib.umeng.UmengUtils;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.sensorsdata.analytics.android.autotrack.core.business.SAPageTools;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.locale.LocaleFactory2Wrapper;
import com.zentaFen.feature.language.locale.LocaleResourcesWrapper;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.tool.analytics.PageAnalyticsManager;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.react.center.BaseReactNativeHost;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.RNUtils;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.page.ReactActivityDelegate;
import com.calneno.react.center.page.ReactNativeHost;
import com.calneno.react.center.test.RNDebugConfig;
import com.calneno.react.center.test.holder.BundleHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainReactActivity extends ReactActivity implements SubScreenAutoTracker {
  /** 白屏检测超时：20 秒 */
  public static final long whiteScreenTimeoutMs = 20 * 1000L;
  /** 内容出现后延迟此时间再上报 */
  public static final long reportDelayMs = 1000L;

  public ReactRootView rootView;
  public ViewGroup rootContainer;
  public View contentView;
  public Resources localeResources;
  /**
   * Kept as a field so removeCallbacks can cancel the exact instance that was posted.
   */
  public final Runnable whiteScreenCheck = () -> checkWhiteScreen();
  public final Runnable reportTask = () -> reportRootDisplayed();
  /**
   * The same instance is passed to addListener and removeListener, so removal can find it.
   */
  public final ReactMarker.MarkerListener markerListener =
      (marker, tag, instanceKey) -> onMarkerEvent(marker, tag, instanceKey);
  /**
   * True only while markerListener is registered with ReactMarker; cleanupWatchdog resets it.
   */
  public boolean markerListenerAdded;
  /**
   * One-way flag that keeps markContentShown from acting more than once.
   */
  public boolean contentShown;
  /**
   * Keeps reportTask from being posted twice before it runs or is cancelled.
   */
  public boolean reportScheduled;
  // -1:未回调onResume; 1:首次；0：不是首次
  public int resumeState = -1;

  public MainReactActivity() {
  }

  /**
   * Returns launchUrl unchanged unless debug mode is on, the target bundle is armed, the URL is
   * not already a Metro URL and a debug host is configured. In that case it appends metro=1 and
   * metroHost. Example: a launch URL ending "?x=1" whose bundle has host H becomes
   * "...?x=1&metro=1&metroHost=H". Empty input and any exception both return the input as it was.
   */
  public static String resolveLaunchUrl(@Nullable String launchUrl, @Nullable String bundlePath) {
    String targetUrl = launchUrl;
    if (TextUtils.isEmpty(targetUrl)) {
      return targetUrl;
    }

    try {
      Uri uri = Uri.parse(targetUrl);
      String launchBundlePath = null;
      try {
        launchBundlePath = RNUtils.getBundleNameFromUri(uri);
      } catch (IllegalArgumentException notRnRoute) {
        // Not an rn/<Bundle> route: bundlePath decides.
      }
      // A bundle named in the URL takes precedence over the bundlePath argument.
      String targetBundlePath = TextUtils.isEmpty(launchBundlePath) ? bundlePath : launchBundlePath;
      if (TextUtils.isEmpty(targetBundlePath)
          || !RNCenter.getInstance().isDebugMode()
          || RNDebugConfig.isMetroUrl(targetBundlePath, launchUrl)
          || !RNDebugConfig.isArmedBundle(targetBundlePath)) {
        return targetUrl;
      }

      String metroHost = RNDebugConfig.getDebugHost(targetBundlePath);
      if (TextUtils.isEmpty(metroHost)) {
        return targetUrl;
      }
      return uri.buildUpon()
          .appendQueryParameter("metro", "1")
          .appendQueryParameter("metroHost", metroHost)
          .build()
          .toString();
    } catch (Exception ignored) {
      return targetUrl;
    }
  }

  public static Intent getIntent(@NonNull Context context, @NonNull String url) {
    // bundlePath is null here, so only a bundle named in the URL itself can add the Metro
    // parameters.
    return ReactActivity.buildIntent(context, resolveLaunchUrl(url, null), MainReactActivity.class);
  }

  @Override
  public ReactActivityDelegate<MainReactActivity> createReactActivityDelegate() {
    return new MainReactActivityDelegate(this, getMainComponentName());
  }

  /**
   * The insets listener is installed once per content view; a repeat call on the same view only
   * asks for insets to be re-dispatched. Edge-to-edge mode is enabled only when a top bar exists.
   */
  public final void setupSystemBarInsets() {
    final View view = findContentView();
    if (view == null) {
      return;
    }
    final View topBar = findTopBarView();
    if (topBar != null) {
      setupStatusBar();
    }
    if (view == contentView) {
      ViewCompat.requestApplyInsets(view);
      return;
    }
    contentView = view;
    SystemBarInsetsUtils.setStatusBarInsetsListener(view, this::onSystemInsetsChanged);
  }

  public final void attachRootView(@NonNull ReactRootView rootView) {
    // Inflating first makes rootContainer available. If the layout has no such container, the root
    // view becomes the whole content view instead.
    ensureLayoutInflated();
    if (rootContainer == null) {
      super.setContentView(rootView);
      this.rootView = rootView;
      registerMarkerListener(rootView);
      return;
    }
    // A view can have only one parent, so it is detached before being re-added.
    if (rootView.getParent() instanceof ViewGroup) {
      ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
    if (rootContainer.getChildCount() == 1 && rootContainer.getChildAt(0) == rootView) {
      this.rootView = rootView;
      registerMarkerListener(rootView);
      return;
    }
    // Leaves the root view as the only child of the container, filling it.
    rootContainer.removeAllViews();
    rootContainer.addView(rootView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    this.rootView = rootView;
    registerMarkerListener(rootView);
  }

  public ReactRootView getOrCreateRootView() {
    ensureLayoutInflated();
    // Reuses the existing root view, so repeated calls never create a second one.
    if (rootView == null) {
      rootView = new ReactRootView(this);
    }
    this.attachRootView(rootView);
    updateDevButton();
    return rootView;
  }

  public final void setupStatusBar() {
    SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
    StatusBarUtils.setLightMode(this, true);
  }

  /**
   * Idempotent once rootContainer is found. onLayoutInit runs before the insets setup so that
   * views a subclass adds there are in place when insets are applied.
   */
  public final void ensureLayoutInflated() {
    if (rootContainer != null) {
      return;
    }
    super.setContentView(getLayoutResId());
    rootContainer = (ViewGroup) findViewById(getRootContainerId());
    onLayoutInit();
    setupSystemBarInsets();
    updateDevButton();
  }

  public final View findTopBarView() {
    View topBar = findViewById(R.id.topbarLayout);
    // The CRC top bar id is the fallback when the standard one is absent.
    return topBar != null ? topBar : findViewById(R.id.crctopbarLayout);
  }

  public int getRootContainerId() {
    return R.id.reactRootContainer;
  }

  @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(LanguageManager.getInstance().wrapContext(newBase));
  }

  public final View findContentView() {
    // The first child of the window content is the inflated layout root; before any content is
    // set, the method falls back to rootContainer.
    ViewGroup contentHost = (ViewGroup) findViewById(android.R.id.content);
    if (contentHost != null && contentHost.getChildCount() > 0) {
      return contentHost.getChildAt(0);
    }
    return rootContainer;
  }

  public int getLayoutResId() {
    return R.layout.activity_react;
  }

  public void onLayoutInit() {
  }

  @Nullable
  public final ReactNativeHost<MainReactActivity> getNativeHost() {
    // Any failure while reading the delegate is treated as having no host.
    try {
      ReactActivityDelegate<MainReactActivity> delegate = getTypedDelegate();
      if (delegate == null) {
        return null;
      }
      return delegate.getReactNativeHost();
    } catch (Exception ignored) {
      return null;
    }
  }

  public void updateDevButton() {
    View btn = findViewById(R.id.developIv);
    if (btn == null) {
      return;
    }
    // When shown, the button is raised above the React content. Its elevation of 16dp becomes
    // pixels through density, so a density of 3 gives 48px.
    if (RNDebugConfig.isShowInfo(getMainComponentName())) {
      btn.setVisibility(View.VISIBLE);
      btn.bringToFront();
      btn.setElevation(getResources().getDisplayMetrics().density * 16f);
      btn.setOnClickListener(this::onDevButtonClick);
    } else {
      btn.setVisibility(View.GONE);
      btn.setOnClickListener(null);
    }
  }

  public final boolean isAlive() {
    return !isFinishing() && !isDestroyed();
  }

  /**
   * 仅当 marker 的组件名与 mainComponentName 相同，且（rootView 尚未就绪 / rootView 的 tag 未分配 /
   * marker 的 tag 为 0 / 与 rootView 的 tag 一致）时，才视为本页面内容已渲染。
   */
  public final boolean isContentReadyFor(String marker, int rootTag) {
    if (!TextUtils.equals(marker, getMainComponentName())) {
      return false;
    }
    ReactRootView current = rootView;
    if (current == null) {
      return true;
    }
    int rootViewTag = current.getRootViewTag();
    // Example: if rootViewTag is 11, marker tag 0 or 11 is accepted, while 21 is rejected.
    if (rootViewTag == -1 || rootViewTag == 0) {
      return true;
    }
    if (rootTag == 0 || rootTag == rootViewTag) {
      return true;
    }
    return false;
  }

  /** 使用多语言包装的 Resources */
  @Override
  public Resources getResources() {
    // Wrapped once and cached, so every caller shares one locale-aware Resources instance.
    if (localeResources == null) {
      localeResources = new LocaleResourcesWrapper(super.getResources());
    }
    return localeResources;
  }

  @Override
  public JSONObject getTrackProperties() throws JSONException {
    ReactActivityDelegate<MainReactActivity> delegate = getTypedDelegate();
    String url = delegate.getRoute();
    // Page properties for analytics: the delegate's route as url and "rn-" plus the component name
    // as title, with tracking turned off on this event.
    return SATracker.page()
        .url(url)
        .title("rn-" + getMainComponentName())
        .enableTrack(false)
        .build();
  }

  public final void onSystemInsetsChanged(View view, int diffTop, WindowInsetsCompat insets) {
    // The top bar is pushed down by diffTop, and the container by the bar height plus diffTop so
    // content starts below the bar. Example: topH 48px and diffTop 24 give the container a 72px
    // margin.
    int topH = this.getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
    View topView = findTopBarView();
    if (topView != null) {
      SystemBarInsetsUtils.setTopMargin(topView, diffTop);
      SystemBarInsetsUtils.setTopMargin(rootContainer, topH + diffTop);
    }

    View menuView = findViewById(R.id.rightMenuPlaceholder);
    // The menu placeholder is resized whether or not a top bar exists.
    SystemBarInsetsUtils.setHeight(menuView, topH + diffTop);
  }

  public final void onDevButtonClick(View view) {
    BundleHolder.showBundleInfo(view.getContext(), getMainComponentName());
  }

  /**
   * 是否第一次回调 onResume 生命周期
   */
  public boolean isFirstResumed() {
    return resumeState == 1;
  }

  public final void onMarkerEvent(ReactMarkerConstants state, String tag, int instancekey) {
    // The marker tag carries a component name and instanceKey serves as the root tag; only
    // CONTENT_APPEARED counts.
    if (state == ReactMarkerConstants.CONTENT_APPEARED && isContentReadyFor(tag, instancekey)) {
      markContentShown();
    }
  }

  public final void markContentShown() {
    if (contentShown) {
      return;
    }
    // Sets the flag before the side effects, so a re-entrant call returns at once.
    contentShown = true;
    scheduleReport();
    cleanupWatchdog();
  }

  public void onLayoutInitPlaceholder() {
  }

  public final void checkWhiteScreen() {
    if (contentShown || !isAlive()) {
      cleanupWatchdog();
      return;
    }
    // Children that are present mean the content rendered but the marker was missed, so this
    // counts as shown rather than as a white screen.
    if (rootView != null && rootView.getChildCount() > 0) {
      markContentShown();
      return;
    }
    // The watchdog is torn down before reporting, so a white screen is reported once.
    cleanupWatchdog();
    ReactNativeHost<MainReactActivity> host = getNativeHost();
    String rawMsg = "RN white screen timeout: bundle=" + getMainComponentName()
        + ", timeoutMs=" + whiteScreenTimeoutMs;
    // A MainReactNativeHost reports through its own JS-error path; any other host, or none, uses a
    // fresh exception handler.
    if (host instanceof MainReactNativeHost) {
      ((MainReactNativeHost) host).reportJsError(rawMsg);
    } else {
      new ReactNativeExceptionHandler(this).reportWhiteScreen(rawMsg);
    }
  }

  public final void scheduleReport() {
    if (reportScheduled) {
      return;
    }
    reportScheduled = true;
    // The delay lets content settle before reportRootDisplayed rechecks contentShown and isAlive.
    ThreadManager.getMainHandler().postDelayed(reportTask, reportDelayMs);
  }

  public final boolean isDeveloperSupportEnabled() {
    try {
      ReactActivityDelegate<MainReactActivity> delegate = getTypedDelegate();
      if (delegate == null) {
        return false;
      }
      BaseReactNativeHost host = delegate.getReactNativeHost();
      // A missing host, or any exception, counts as developer support being off.
      return host != null && host.getUseDeveloperSupport();
    } catch (Exception ignored) {
      return false;
    }
  }

  @Override
  public void onDestroy() {
    // Pending callbacks are removed first so none runs against a destroyed activity.
    cancelReport();
    cleanupWatchdog();
    super.onDestroy();
    rootView = null;
    rootContainer = null;
    contentView = null;
    UmengUtils.releaseShare(this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    ReactActivityDelegate<MainReactActivity> delegate = getTypedDelegate();
    // The old route must be read before super.onNewIntent and setIntent can change what the
    // delegate reports.
    String oldUrl = delegate == null ? null : getTypedDelegate().getRoute();
    String routeUrl = intent == null ? null : intent.getStringExtra("_route");
    super.onNewIntent(intent);
    if (intent != null) {
      setIntent(intent);
    }
    if (TextUtils.isEmpty(routeUrl)) {
      return;
    }
    // The page is recreated only for a non-empty route that differs from the current one.
    if (TextUtils.equals(oldUrl, routeUrl)) {
      return;
    }

    recreate();
  }

  /**
   * 页面可见
   * 可重写onPageResume作自己的功能
   */
  public void onPageResume(boolean isFirstResume) {
    if (!isFirstResume) {
      // 刷新当前界面埋点数据
      PageAnalyticsManager.getInstance().onResume(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    PageAnalyticsManager.getInstance().onPause(this);
  }

  @Override
  public void onResume() {
    // -1 becomes 1 on the first resume and 0 on every later one.
    resumeState = resumeState == -1 ? 1 : 0;
    super.onResume();
    updateDevButton();
    onPageResume(isFirstResumed());
  }

  public final void registerMarkerListener(@NonNull ReactRootView rootView) {
    // Registers at most once. In developer-support mode it never registers, so neither the
    // watchdog nor the display report runs there.
    if (markerListenerAdded) {
      return;
    }
    if (isDeveloperSupportEnabled()) {
      return;
    }
    markerListenerAdded = true;
    ReactMarker.addListener(markerListener);
    // 内容可能在监听建立前已渲染，主动检查一次子 View
    if (rootView.getChildCount() > 0) {
      markContentShown();
    } else {
      // Removing any earlier post first leaves a single pending check.
      ThreadManager.getMainHandler().removeCallbacks(whiteScreenCheck);
      ThreadManager.getMainHandler().postDelayed(whiteScreenCheck, whiteScreenTimeoutMs);
    }
  }

  public final void cancelReport() {
    ThreadManager.getMainHandler().removeCallbacks(reportTask);
    // Clearing the flag allows a later scheduleReport to post again.
    reportScheduled = false;
  }

  public final void cleanupWatchdog() {
    ThreadManager.getMainHandler().removeCallbacks(whiteScreenCheck);
    // The flag is cleared after removal, so a later registerMarkerListener can add the listener
    // again.
    if (markerListenerAdded) {
      ReactMarker.removeListener(markerListener);
      markerListenerAdded = false;
    }
  }

  public final void reportRootDisplayed() {
    // Cleared first, so the report can be scheduled again after this run.
    reportScheduled = false;
    if (contentShown && isAlive()) {
      RNCenter.getInstance().onBundleDisplayed(getMainComponentName());
    }
  }

  @Override
  public final void setContentView(View view) {
    // Root views passed in by the framework go into rootContainer instead of replacing the whole
    // layout.
    if (view instanceof ReactRootView) {
      this.attachRootView((ReactRootView) view);
      return;
    }
    super.setContentView(view);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installed before super.onCreate, so it is in place before any layout is inflated.
    LocaleFactory2Wrapper.install(getLayoutInflater());
    super.onCreate(savedInstanceState);
    StatusBarUtils.setLightMode(this, true);
    setupSystemBarInsets();

    // Passes the delegate's route and the current analytics screen URL to the network layer for
    // this page.
    NetServerApi.getInstance().setPageUrls(getTypedDelegate().getRoute(), SAPageTools.getCurrentScreenUrl());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Share results are forwarded after the framework handles the result.
    UmengUtils.handleShareActivityResult(this, requestCode, resultCode, data);
  }
}
