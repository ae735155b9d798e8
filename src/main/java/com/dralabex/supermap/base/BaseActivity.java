/*
 * Hosts a Flutter-driven map screen and supplies the shared plumbing its subclasses extend through
 * overridable hooks. onCreate reads the launching intent's URI, derives a plugin id from it,
 * builds the subclass layout and views, installs a page-control helper, creates the map controller
 * and a FlutterViewController, and registers with the default EventBus. The helper is handed to
 * WebViewUtils and PhotoUtils so web and photo screens can open, close or step back through
 * fragments shown inside DialogWrapperFragment dialogs. Back presses and go-back requests close
 * the top dialog fragment first and otherwise defer to the Flutter homepage.
 */
package com.dralabex.supermap.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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
import com.dralabex.supermap.framework.CloseMapEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.utils.FlutterUtil;
import com.dralabex.supermap.zzc.FlutterAARUtil;

import io.flutter.embedding.android.ExclusiveAppComponent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class BaseActivity extends AppCompatActivity implements ExclusiveAppComponent {

    /**
     * Protected request codes for subclasses; this class forwards results for every request code
     * to the FlutterViewController unchanged.
     */
    protected static final int WRITE_STORAGE_REQUEST_CODE = 20001;
    protected static final int CALL_CARS_LOCATION_REQUEST_CODE = 20002;

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set by initUri and replaced by onNewIntent only when the new intent carries data; the plugin
     * id is derived from it just once, in onCreate.
     */
    protected Uri uri;
    protected FlutterViewController flutterViewController;
    /**
     * Holds the map returned by FlutterAARUtil.INSTANCE.getExtendData() when the activity is
     * constructed; initUri writes the isSubPage flag into it.
     */
    protected Map<String, Object> extendData = FlutterAARUtil.INSTANCE.getExtendData();
    /**
     * Stays empty unless initPluginId recognises the URI.
     */
    protected String pluginId = "";
    private FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    /**
     * Static, so it is shared by every instance: onCreate sets it true and onDestroy sets it
     * false.
     */
    public static boolean isOpen = false;

    /**
     * Static and consulted in initFlutterViewController, so a helper set beforehand supplies the
     * event listener for every activity created afterwards; while it is null, a
     * SuperMapEventListenerImpl is used.
     */
    private static FlutterListenerHelper flutterListenerHelper;

    public static void setFlutterListenerHelper(FlutterListenerHelper helper) {
        flutterListenerHelper = helper;
    }

    /**
     * Runs at the end of onCreate, after flutterViewController exists, so onDiffPluginInit
     * overrides can use it.
     */
    private void checkPluginInit() {
        onDiffPluginInit(pluginId);
    }

    /**
     * Untagged fragments fall back to their class name, so two untagged fragments of the same
     * class get the same tag.
     */
    private String getFragmentTag(Fragment fragment) {
        if (fragment.getTag() == null) {
            return fragment.getClass().getName();
        }
        return fragment.getTag();
    }

    /**
     * Registered recursively (true), so child fragments nested in dialogs also reach the hooks;
     * the instance is kept in a field so onDestroy can unregister the same object.
     */
    private void initFragmentLifecycleCallbacks() {
        fragmentLifecycleCallbacks = new FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@NotNull FragmentManager fm, @NotNull Fragment f, @NotNull Context context) {
                super.onFragmentAttached(fm, f, context);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentAttached");
                BaseActivity.this.onFragmentAttached(fm, f, context);
            }

            @Override
            public void onFragmentDetached(@NotNull FragmentManager fm, @NotNull Fragment f) {
                super.onFragmentDetached(fm, f);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentDetached");
                BaseActivity.this.onFragmentDetached(fm, f);
            }
        };
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
    }

    public void onFragmentDetached(@NotNull FragmentManager fm, @NotNull Fragment f) {

    }

    public void onFragmentAttached(@NotNull FragmentManager fm, @NotNull Fragment f, @NotNull Context context) {

    }

    /**
     * Also called with an empty id from initPluginId when the URI path is too short, which happens
     * before the content view and the controller exist; in that case it is later called again with
     * the still-empty pluginId.
     */
    public void onDiffPluginInit(String pluginId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initPluginId, which reads uri.
        initUri();
        initPluginId();
        // The default of -1 means no layout is set; subclasses return a positive layout resource
        // id.
        if (getContentViewLayoutId() > 0) {
            setContentView(getContentViewLayoutId());
        }
        beforeInitFlutterView();

        initView();
        isOpen = true;

        FlutterUtil.init(this);
        initFragmentLifecycleCallbacks();
        initPageHelper();

        StatusBarUtil.setTranslucentStatusBar(this, false);

        // Runs after beforeInitFlutterView and initView, so subclass views exist before the
        // controller is built.
        initFlutterViewController();

        checkPluginInit();

        // Registration lets onCloseMapEvent receive CloseMapEvent until onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }


    @Override
    public void onDestroy() {
        // Cleared before release; unregistering both EventBus and the fragment callbacks happens
        // before super.onDestroy.
        isOpen = false;
        if (flutterViewController != null) {
            flutterViewController.releaseFlutter();
        }
        EventBus.getDefault().unregister(this);
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        super.onDestroy();
    }

    /**
     * Many helper methods are placeholders that return empty arrays, null, 0 or false or do
     * nothing; the navigation methods map onto fragment dialogs owned by this activity.
     */
    public void initPageHelper() {
        PageControlHelper pageControlHelper = new PageControlHelper() {

            @Override
            public double[] getLocations() {
                return new double[0];
            }

            @Override
            public String getUserAgent() {
                return UrlConstants.Config.userAgent;
            }

            @Override
            public String getCustomUserAgent() {
                return UrlConstants.Config.webUserAgent;
            }


            @Override
            public String getCollectData() {
                return null;
            }

            @Override
            public void onDownloadStart(Context bctx, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }


            // Only a top BaseDialogFragment is dismissed; any other top fragment is left as is.
            @Override
            public void gotoHomePage() {
                Fragment fragment = ActivityUtils.getTopFragment(BaseActivity.this);
                if (fragment instanceof BaseDialogFragment) {
                    ((BaseDialogFragment) fragment).dismiss();
                }
            }


            @Override
            public void backToPrePage() {
                Fragment fragment = ActivityUtils.getTopFragment(BaseActivity.this);
                if (fragment != null) {
                    closeFragment(fragment);
                }
            }

            // Closes the DialogWrapperFragment that holds the fragment, which is either the
            // fragment itself or its direct parent; anything else stays open.
            // dismissAllowingStateLoss also works after the state has been saved.
            @Override
            public void closeFragment(Fragment fragment) {
                // 直接关闭 Fragment
                if (fragment instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) fragment).dismissAllowingStateLoss();
                    return;
                }
                if (fragment.getParentFragment() instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) fragment.getParentFragment()).dismissAllowingStateLoss();
                    return;
                }
            }

            @Override
            public void closeFragmentByUrl(String url) {
            }

            @Override
            public void openLoginView(boolean isOpenedByUser, String from) {
                AccountManageUtils.login(BaseActivity.this, isOpenedByUser, from);
            }

            @Override
            public int getRegionIdByScreenCenter() {
                return 0;
            }

            @Override
            public int getRegionIDByLatLon(double lat, double lon) {
                return 0;
            }

            @Override
            public void openNavigationPage(double lat, double lon, String name) {
            }

            @Override
            public void openFragment(Fragment fragment) {
                // Shown with animation type -1 and not full screen; openBottomFragment differs
                // only in passing animation type 1.
                BaseActivity.this.showDialogFragment(fragment);
            }


            @Override
            public void openBottomFragment(Fragment fragment) {
                BaseActivity.this.showDialogFragment(fragment, null, false, 1);
            }

            @Override
            public void openMapDownloadPage(boolean a) {}

            @Override
            public void openWebView(Bundle options) {
                // The options bundle becomes the fragment's arguments unchanged.
                WebViewBaseFragment fragment = new WebViewBaseFragment();
                fragment.setArguments(options);
                BaseActivity.this.showDialogFragment(fragment);
            }

            @Override
            public void openTravelPlanPoi(String resultUrl) {
            }


            @Override
            public void showPoiFromWebViewChat(String dataJson) {
            }

            @Override
            public double[] getCurrentMapCenterPosition() {
                return new double[0];
            }

            @Override
            public void showJourneyCommonWebFragment(String dataJson) {

            }


            @Override
            public String getTripData(String key) throws JSONException {
                return null;
            }

            @Override
            public boolean setTripData(String key, String value) throws JSONException {
                return false;
            }

            @Override
            public boolean setLocalStorage(String key, String value, String expire) {
                return false;
            }

            @Override
            public boolean clearLocalStorage(String key) {
                return false;
            }

            @Override
            public String getLocalStorage(String key, String name) {
                return null;
            }


            @Override
            public String getAllTripData(int page, int pageSize, int numStart) throws JSONException {
                return null;
            }
        };
        // The same helper instance goes to both utilities; closeFragmentLoopRunnable reads it back
        // through WebViewUtils.getHelper().
        WebViewUtils.setHelper(pageControlHelper);
        PhotoUtils.setHelper(pageControlHelper);
    }

    /**
     * With no intent nothing is stored; a missing isSubPage extra is recorded as false.
     */
    public void initUri() {
        if (getIntent() != null) {
            uri = getIntent().getData();
            extendData.put("isSubPage", getIntent().getBooleanExtra("isSubPage", false));
        }
    }

    public int getContentViewLayoutId() {
        return -1;
    }

    public void initView() {

    }

    /**
     * 在初始化 flutterView 之前
     */
    public void beforeInitFlutterView() {
    }


    public void initFlutterViewController() {

        // Passes the parent of the files directory, which is the app's data directory, together
        // with the test-environment flag.
        MapController.get().init(this, getFilesDir().getParent(), FlutterUtil.isTestEnv());

        FlutterViewController.SuperMapEventListener flutterEventListener = flutterListenerHelper
                        != null ? flutterListenerHelper.getFlutterEventListener(this) : new SuperMapEventListenerImpl(this);

        MapViewEventListenerImpl mapViewEventListener = new MapViewEventListenerImpl();

        flutterViewController = new FlutterViewController(this, flutterEventListener, mapViewEventListener);
    }


    /**
     * 在初始化 flutterView 之后
     */
    public void afterInitFlutterView() {

    }


    /**
     * For a URI with the recognised prefix whose path is /c/p/42, getPathSegments() returns [c, p,
     * 42], so pluginId becomes 42. With fewer than three segments it reports an empty id and
     * returns early, skipping afterInitPluginId. The call-cars URI built by
     * PluginIntent.superMapUri maps to a fixed id, and any other URI leaves pluginId empty.
     */
    private void initPluginId() {
        if (uri != null) {
            if (uri.toString().startsWith("https://maps.dralabex.com/c/p")) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() < 3) {
                    onDiffPluginInit("");
                    return;
                }
                pluginId = pathSegments.get(2);
            } else if (PluginIntent.superMapUri("call_cars/start").equals(uri.toString())) {
                pluginId = "10000004";
            }
        }
        afterInitPluginId();
    }

    public void afterInitPluginId() {

    }


    /**
     * Only the fixed call-cars id restricts the map, to fixed bounds; every other id leaves the
     * map unchanged.
     */
    public void onDiffPluginInitOnMapReady(String pluginId) {
        switch (pluginId) {
            case "10000004": {
                MapController.get().restrictMapArea(53.563624, 135.09567, 3.83703, 73.502355);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only uri changes; pluginId and the isSubPage entry keep their values from onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getData() != null) {
                uri = intent.getData();
            }
        }
    }

    /**
     * With false, a CloseMapEvent finishes the activity; subclasses that return true stay open.
     */
    public boolean isMapDialogMode() {
        return false;
    }

    @NonNull
    @Override
    public Object getAppComponent() {
        return this;
    }

    @Override
    public void detachFromFlutterEngine() {

    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so calling finish here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseMapEvent(CloseMapEvent event) {
        if (!isMapDialogMode()) {
            finish();
        }
    }


    /**
     * A BaseDialogFragment on top gets the first chance and consumes the press by returning true;
     * otherwise any top DialogFragment is dismissed. With no dialog on top, Flutter handles the
     * press and super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = ActivityUtils.getTopFragment(this);
        if (fragment instanceof DialogFragment) {
            // 如果 是弹框
            if (fragment instanceof BaseDialogFragment) {
                BaseDialogFragment baseDialogFragment = (BaseDialogFragment) fragment;
                if (baseDialogFragment.backPressed()) {
                    return;
                }
            }
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismissAllowingStateLoss();
            return;
        }

        if (flutterViewController != null) {
            flutterViewController.onHomepageBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterViewController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterViewController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showDialogFragment(Fragment fragment) {
        showDialogFragment(fragment, null, false, -1);
    }

    /**
     * Returns null and shows nothing once state is saved, because a FragmentManager transaction
     * committed after that point would throw. Otherwise the fragment is wrapped with args in a
     * dialog configured for dark status bar, dark theme and immersion, then shown under its tag.
     */
    private Fragment showDialogFragment(Fragment fragment, Bundle args, boolean isFullScreen, int openAnimation) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.isStateSaved()) {
            return null;
        }
        String tag = getFragmentTag(fragment);
        DialogFragment dialogWrapperFragment = DialogWrapperFragment.ofWithArguments(fragment, args)
                .setStatusBarDarkMode(true).setDarkThemeEnable(true).setImmersionEnable(true).setFullScreen(isFullScreen).setAnimationType(openAnimation);
        dialogWrapperFragment.show(supportFragmentManager, tag);
        return dialogWrapperFragment;
    }


    /**
     * Sets the counter and posts the loop; each run closes one top fragment and reposts itself
     * after 50 ms while the counter stays positive. For stepCount 3 the runs at 0, 50 and 100 ms
     * close up to three fragments. A count of 0 or less still runs once, and a second call made
     * during a loop overwrites the counter.
     */
    public void onGoBackEvent(int stepCount) {
        stepBack = stepCount;
        handler.post(closeFragmentLoopRunnable);
    }

    /**
     * Created with the thread that constructs the activity, the main thread, so the posted
     * runnables run there.
     */
    private Handler handler = new Handler();
    private int stepBack;


    private Runnable closeFragmentLoopRunnable = new Runnable() {
        @Override
        public void run() {
            stepBack--;
            Fragment fragment = ActivityUtils.getTopFragment(BaseActivity.this);
            if (fragment != null) {
                // Each pass looks up the top fragment again, so it acts on whatever remains after
                // the previous dismissal.
                WebViewUtils.getHelper().closeFragment(fragment);
            }
            if (stepBack > 0) {
                handler.postDelayed(closeFragmentLoopRunnable, 50);
            }

        }
    };
}
