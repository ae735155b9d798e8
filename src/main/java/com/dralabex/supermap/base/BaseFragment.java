/*
 * Hosts a Flutter-backed map page inside an activity that must implement ExclusiveAppComponent,
 * and gives subclasses empty hook methods that run at fixed points. onAttach runs a fixed setup
 * sequence: it reads the launch Uri, derives a plugin id from it, builds the FlutterViewController
 * with its event listeners, installs one page-control helper for WebViewUtils and PhotoUtils, and
 * registers fragment lifecycle callbacks and EventBus. onDetach releases the controller and
 * unregisters the callbacks and EventBus. Pages opened through the helper are shown as
 * DialogWrapperFragment dialogs, and a handler loop can close several top fragments one after
 * another.
 */
package com.dralabex.supermap.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.fragment.FragmentLifecycleCallbacks;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.module.common.utils.PageControlHelper;
import com.dralabex.supermap.base.listener.MapViewEventListenerImpl;
import com.dralabex.supermap.base.listener.SuperMapEventListenerImpl;
import com.dralabex.supermap.base.widget.WebViewBaseFragment;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.utils.FlutterUtil;
import com.dralabex.supermap.zzc.FlutterAARUtil;

import io.flutter.embedding.android.ExclusiveAppComponent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class BaseFragment extends Fragment {
  private static final String TAG = BaseActivity.class.getSimpleName();
  /**
   * Request codes for subclasses; onActivityResult and onRequestPermissionsResult forward every
   * result to flutterViewController whatever its code.
   */
  protected static final int WRITE_STORAGE_REQUEST_CODE = 20001;
  protected static final int CALL_CARS_LOCATION_REQUEST_CODE = 20002;

  /**
   * Taken from the "Uri" argument in initUri; it stays null when that argument is missing or is
   * not a Uri, and pluginId then stays empty.
   */
  protected Uri uri;

  protected FlutterViewController flutterViewController;
  /**
   * Static, so it is shared by all instances: any attach sets it to true and any detach sets it to
   * false.
   */
  public static boolean isOpen = false;
  /**
   * Read from FlutterAARUtil once, when the fragment is constructed.
   */
  protected Map<String, Object> extendData = FlutterAARUtil.INSTANCE.getExtendData();

  protected String pluginId = "";
  protected ExclusiveAppComponent<FragmentActivity> exclusiveAppComponent;
  protected FragmentActivity mFragmentActivity;
  protected Activity mActivity;
  /**
   * Static and set through setFlutterListenerHelper; when present, every later
   * initFlutterViewController takes its SuperMapEventListener from it instead of the default
   * SuperMapEventListenerImpl.
   */
  private static FlutterListenerHelper flutterListenerHelper;

  private FragmentLifecycleCallbacks fragmentLifecycleCallbacks;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The host activity is stored three times, under three types; any other context makes attach
    // fail with a RuntimeException.
    if (context instanceof ExclusiveAppComponent) {
      this.exclusiveAppComponent = (ExclusiveAppComponent<FragmentActivity>) context;
      this.mActivity = (Activity) context;
      this.mFragmentActivity = (FragmentActivity) context;
    } else {
      throw new RuntimeException("context must implement ExclusiveAppComponent<FragmentActivity>");
    }

    // The order matters: initUri must run before initPluginId, which reads uri, and
    // checkPluginInit runs after initFlutterViewController, so an override of onDiffPluginInit can
    // already use the controller.
    beforeInitFlutterView();

    initUri();
    initPluginId();
    this.isOpen = true;
    FlutterUtil.init(mActivity);
    initFragmentLifecycleCallbacks();
    initPageHelper();
    StatusBarUtil.setTranslucentStatusBar(mActivity, false);
    initFlutterViewController();
    checkPluginInit();
    // Paired with the unregister call in onDetach.
    EventBus.getDefault().register(this);
  }

  /**
   * onCreateView inflates whatever id this returns, so a subclass that shows its own view returns
   * its layout here.
   */
  public int getContentViewLayoutId() {
    return -1;
  }

  public void initUri() {
    Bundle arguments = getArguments();
    if (null != arguments) {
      Parcelable uri = arguments.getParcelable("Uri");
      // The instanceof test alone already rejects null.
      if (null != uri && uri instanceof Uri) {
        this.uri = (Uri) uri;
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    int layoutId = getContentViewLayoutId();
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(layoutId, container, false);
    initView(rootView);
    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    this.flutterViewController.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    this.flutterViewController.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onDetach() {
    // Undoes what onAttach set up: the controller is released only if it was built, and the
    // callbacks object registered in initFragmentLifecycleCallbacks is removed.
    this.isOpen = false;
    if (this.flutterViewController != null) {
      this.flutterViewController.releaseFlutter();
    }
    ((FragmentActivity) this.mActivity).getSupportFragmentManager().
        unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
    EventBus.getDefault().unregister(this);
    super.onDetach();
  }

  /**
   * Hook for back handling; the default returns false, meaning the fragment did not consume the
   * press.
   */
  public boolean onBackPressed() {
    return false;
  }

  public void initView(View mainView) {

  }

  /**
   * 检查权限
   */
  public boolean checkPermissions(String[] permissions) {
    // Stops at the first permission that is not granted; an empty array returns true.
    for (int i = 0; i < permissions.length; i++) {
      if (PackageManager.PERMISSION_GRANTED != ContextCompat
          .checkSelfPermission(mActivity, permissions[i])) {
        return false;
      }
    }
    return true;
  }

  public void initFlutterViewController() {
    // MapController gets the parent directory of the app's files dir and the test-environment flag
    // from FlutterUtil.
    MapController.get().init(mActivity, mActivity.getFilesDir().getParent(),
        FlutterUtil.isTestEnv());
    FlutterViewController.SuperMapEventListener superMapEventListener;
    // A helper registered through setFlutterListenerHelper supplies the listener; without one, the
    // default implementation is bound to the host activity.
    if (flutterListenerHelper != null) {
      superMapEventListener = flutterListenerHelper
          .getFlutterEventListener((FragmentActivity) mActivity);
    } else {
      superMapEventListener = new SuperMapEventListenerImpl((FragmentActivity) mActivity);
    }
    MapViewEventListenerImpl mapViewEventListener = new MapViewEventListenerImpl();
    flutterViewController = new FlutterViewController(
        exclusiveAppComponent, superMapEventListener, mapViewEventListener);
  }

  public void beforeInitFlutterView() {

  }

  public void initPageHelper() {
    // Most data methods here return fixed values (empty arrays, null, false, 0) or do nothing;
    // only the navigation methods open or close dialogs and the user-agent methods return config
    // values.
    PageControlHelper pageControlHelper = new PageControlHelper() {
      @Override
      public double[] getLocations() {
        return new double[0];
      }

      @Override
      public String getTripData(String tripId) throws JSONException {
        return null;
      }

      @Override
      public boolean setLocalStorage(String key, String value, String dateString) {
        return false;
      }

      @Override
      public String getLocalStorage(String identify, String key) {
        return null;
      }

      @Override
      public boolean clearLocalStorage(String identify) {
        return false;
      }

      @Override
      public boolean setTripData(String tripId, String content) throws JSONException {
        return false;
      }

      @Override
      public String getAllTripData(int needNum, int numPerPage, int needTimeDescOrder)
          throws JSONException {
        return null;
      }

      @Override
      public String getCollectData() {
        return null;
      }

      @Override
      public String getCustomUserAgent() {
        return UrlConstants.Config.webUserAgent;
      }

      @Override
      public void closeFragment(Fragment fragment) {
        // Dismisses the wrapper when the fragment is the wrapper itself or its direct child; any
        // other fragment is left open.
        if (fragment instanceof DialogWrapperFragment) {
          ((DialogWrapperFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment.getParentFragment() instanceof DialogWrapperFragment) {
          ((DialogWrapperFragment) fragment.getParentFragment()).dismissAllowingStateLoss();
        }
      }

      @Override
      public void closeFragmentByUrl(String url) {

      }

      @Override
      public void openTravelPlanPoi(String poiId) {

      }

      @Override
      public void gotoHomePage() {
        // Dismisses the top fragment only when it is a BaseDialogFragment; otherwise nothing
        // happens.
        Fragment dialogFragment = ActivityUtils.getTopFragment(mFragmentActivity);
        if (dialogFragment instanceof BaseDialogFragment) {
          ((BaseDialogFragment) dialogFragment).dismiss();
        }
      }

      @Override
      public void openNavigationPage(double lat, double lon, String addr) {

      }

      @Override
      public void showPoiFromWebViewChat(String bunId) {

      }

      @Override
      public void openLoginView(boolean fromH5, String msg) {
        AccountManageUtils.login(mActivity, fromH5, msg);
      }

      @Override
      public void onDownloadStart(Context context, String url, String userAgent,
          String contentDisposition, String mimetype, long contentLength) {

      }

      @Override
      public String getUserAgent() {
        return UrlConstants.Config.userAgent;
      }

      @Override
      public void backToPrePage() {
        // Closes the top fragment through closeFragment, so it has an effect only when that
        // fragment is a DialogWrapperFragment or its child.
        Fragment fragment = ActivityUtils.getTopFragment(mFragmentActivity);
        if (fragment != null) {
          closeFragment(fragment);
        }
      }

      @Override
      public void showJourneyCommonWebFragment(String type) {

      }

      @Override
      public void openFragment(Fragment fragment) {
        showDialogFragment(fragment);
      }

      @Override
      public void openBottomFragment(Fragment fragment) {
        // Passes animation type 1, where openFragment uses -1 through the one-argument overload;
        // neither is full screen.
        showDialogFragment(fragment, null, false, 1);
      }

      @Override
      public void openMapDownloadPage(boolean showDownloadList) {

      }

      @Override
      public void openWebView(Bundle args) {
        WebViewBaseFragment fragment = new WebViewBaseFragment();
        fragment.setArguments(args);
        showDialogFragment(fragment);
      }

      @Override
      public int getRegionIDByLatLon(double lon, double lat) {
        return 0;
      }

      @Override
      public double[] getCurrentMapCenterPosition() {
        return new double[0];
      }

      @Override
      public int getRegionIdByScreenCenter() {
        return 0;
      }
    };
    // The same helper instance goes to both utilities, and closeFragmentLoopRunnable later reaches
    // closeFragment through WebViewUtils.getHelper().
    WebViewUtils.setHelper(pageControlHelper);
    PhotoUtils.setHelper(pageControlHelper);
  }

  public void afterInitFlutterView() {

  }

  /**
   * Example: a Uri with the plugin URL prefix and path /c/p/42 has segments [c, p, 42], so
   * pluginId becomes "42". With fewer than three segments, onDiffPluginInit("") runs at once and
   * afterInitPluginId is skipped; checkPluginInit later calls onDiffPluginInit("") a second time.
   */
  private void initPluginId() {
    if (this.uri != null) {
      if (this.uri.toString().startsWith("https://maps.example/c/p")) {
        List<String> paths = this.uri.getPathSegments();
        if (paths.size() < 3) {
          this.onDiffPluginInit("");
          return;
        }
        this.pluginId = paths.get(2);
      } else if (PluginIntent.superMapUri("call_cars/start")
          .equals(this.uri.toString())) {
        this.pluginId = "10000004";
      }
    }
    afterInitPluginId();
  }

  public void afterInitPluginId() {

  }

  private void checkPluginInit() {
    onDiffPluginInit(this.pluginId);
  }

  public void onDiffPluginInit(String pluginId) {

  }

  /**
   * Only the fixed call-cars plugin id restricts the map area, to the four bounds passed to
   * MapController; any other id does nothing.
   */
  public void onDiffPluginInitOnMapReady(String pluginId) {
    switch (pluginId) {
      case "10000004":
        MapController.get()
            .restrictMapArea(53.563624, 135.09567, 3.83703, 73.502355);
        break;

    }
  }

  public static void setFlutterListenerHelper(FlutterListenerHelper flutterListenerHelper) {
    BaseFragment.flutterListenerHelper = flutterListenerHelper;
  }


  public void onFragmentAttached(@NotNull FragmentManager fm, @NotNull Fragment f,
      @NotNull Context context) {

  }

  public void onFragmentDetached(@NotNull FragmentManager fm, @NotNull Fragment f) {

  }

  /**
   * Walks the fragment list from last to first, so it returns the most recently added visible
   * BaseFragment; it returns null when the activity is null or none matches.
   */
  public static BaseFragment findVisibleFragment(FragmentActivity fragnmentAvtivity) {
    if (fragnmentAvtivity != null) {
      List<Fragment> fragments = fragnmentAvtivity
          .getSupportFragmentManager()
          .getFragments();
      if (fragments != null && !fragments.isEmpty()) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
          Fragment fragment = fragments.get(i);
          if (fragment instanceof BaseFragment && fragment.isVisible()) {
            return (BaseFragment) fragment;
          }
        }
      }
    }
    return null;
  }

// ---------------------------------- fragment 管理 ------------------------------------------

  private String getFragmentTag(Fragment fragment) {
    // The class name serves as a fallback tag for fragments that have none yet, so
    // showDialogFragment always passes a non-null tag.
    if (fragment.getTag() == null) {
      return fragment.getClass().getName();
    } else {
      return fragment.getTag();
    }
  }

  private void initFragmentLifecycleCallbacks() {
    // Registered with recursive set to true, so fragments nested inside other fragments are
    // reported too; each event is logged and passed on to this fragment's overridable hooks.
    fragmentLifecycleCallbacks = new FragmentLifecycleCallbacks() {

      @Override
      public void onFragmentAttached(@NotNull FragmentManager fm, @NotNull Fragment f,
          @NotNull Context context) {
        super.onFragmentAttached(fm, f, context);
        Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentAttached");
        BaseFragment.this.onFragmentAttached(fm, f, context);
      }

      @Override
      public void onFragmentDetached(@NotNull FragmentManager fm, @NotNull Fragment f) {
        super.onFragmentDetached(fm, f);
        Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentDetached");
        BaseFragment.this.onFragmentDetached(fm, f);
      }
    };
    ((FragmentActivity) this.mActivity).getSupportFragmentManager()
        .registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
  }


  private void showDialogFragment(Fragment content) {
    showDialogFragment(content, null, false, -1);
  }

  private Fragment showDialogFragment(Fragment content, Bundle bundle, boolean isFullScreen,
      int animType) {
    // show() commits a transaction, which is not allowed after the state is saved; in that case
    // nothing is shown and null is returned.
    if (this.mFragmentActivity.getSupportFragmentManager().isStateSaved()) {
      return null;
    }
    // The content is wrapped in a DialogWrapperFragment with dark status bar, dark theme and
    // immersion enabled; only the full-screen flag and animation type vary between callers.
    DialogFragment dialogFragment = DialogWrapperFragment.ofWithArguments(content, bundle)
        .setStatusBarDarkMode(true)
        .setDarkThemeEnable(true)
        .setImmersionEnable(true)
        .setFullScreen(isFullScreen)
        .setAnimationType(animType);
    dialogFragment.show(this.mFragmentActivity.getSupportFragmentManager(), getFragmentTag(content));

    return dialogFragment;
  }
// ---------------------------------------------------------------------------------------------

  private Handler handler = new Handler();

  /**
   * Example: with stepBack 3 it closes the top fragment now, then again after 50 ms and after 100
   * ms, stopping when the count reaches 0. A start value of 0 or less still closes one fragment,
   * because the count is decremented before it is checked.
   */
  private Runnable closeFragmentLoopRunnable = new Runnable() {
    @Override
    public void run() {
      stepBack--;
      Fragment fragment = ActivityUtils.getTopFragment(mFragmentActivity);
      if (fragment != null) {
        WebViewUtils.getHelper().closeFragment(fragment);
      }
      if (stepBack > 0) {
        handler.postDelayed(closeFragmentLoopRunnable, 50);
      }
    }
  };
  private int stepBack;

  /**
   * Sets how many top fragments to close and starts the loop on the handler instead of running it
   * directly.
   */
  public void onGoBackEvent(int stepBack) {
    this.stepBack = stepBack;
    this.handler.post(this.closeFragmentLoopRunnable);
  }
}
