/*
 * Answers calls from the Flutter side on Android, using the FragmentActivity it is built with for
 * context, intents and the application object. Methods that take a MethodChannel.Result reply
 * through it, mostly at once, with values read from user, cookie, map or package state.
 * queryLoginPlatformInfo instead hands its result to PlatformInfoManager so it can be answered
 * later, after login. Other calls start activities, post EventBus events, show notifications, or
 * pass work to the login, share, pay and web-view helpers. Location-job changes run on the IO
 * thread against the app's location database, then configure and start the tracking service on the
 * UI thread.
 */
package com.dralabex.supermap.base.listener;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.map.location.service.LocationService;
import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.map.pay.wx.WXPayUtils;
import com.dralabex.map.share.LaunchMiniProgramUtil;
import com.dralabex.map.share.plugin.SuperMapSharePlugin;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.statistics.UploadTask;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.thread.UiThread;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.supermap.base.SuperMapApp;
import com.dralabex.supermap.base.widget.WebViewBaseFragment;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.DialogFlutterFragment;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.trackx.TrackxLocationService;
import com.dralabex.supermap.utils.FlutterUtil;
import com.dralabex.supermap.utils.IOThread;
import com.dralabex.supermap.utils.NotificationUtil;
import com.dralabex.supermap.utils.PlatformInfoManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.maplibre.android.geometry.LatLng;

public class SuperMapEventListenerImpl extends FlutterViewController.SuperMapEventListener {
    /**
     * The activity held for the listener's lifetime; every intent, dialog, toast and package
     * lookup below goes through it.
     */
    public FragmentActivity mFragmentActivity;
    private static final String TAG = "SuperMapEventListenerImpl";


    public SuperMapEventListenerImpl(FragmentActivity fragmentActivity) {
        this.mFragmentActivity = fragmentActivity;
    }

    @Override
    public void getUserAgent(MethodChannel.Result result) {
        result.success(UrlConstants.Config.userAgent);
    }


    @Override
    public void queryLoginUserInfo(MethodChannel.Result result) {
        result.success(UserManager.getUserInfo());
    }

    @Override
    public void queryLoginUserId(MethodChannel.Result result) {
        result.success(UserManager.getUserID());
    }

    @Override
    public void queryLoginCookies(MethodChannel.Result result) {
        result.success(CookieUtil.getCookie(mFragmentActivity));
    }

    @Override
    public void getUserLocation(MethodChannel.Result result) {
        // With no known location the reply is null, not an empty map, so the caller must test for
        // null before reading the keys.
        Location location = MapController.get().getLocation();
        if (location != null) {
            // Keys sent to Flutter are lat, lng and accuracy; accuracy is the Location accuracy
            // value.
            Map<String, Object> map = new HashMap<>();
            map.put("lat", location.getLatitude());
            map.put("lng", location.getLongitude());
            map.put("accuracy", location.getAccuracy());
            result.success(map);
        } else {
            result.success(null);
        }
    }

    @Override
    public void onLogin(String schemeUrl) {
        // The scheme URL is only logged here; the login flow opens from the held activity with a
        // null second argument.
        LogUtils.logError(TAG, "sourceUrl->" + schemeUrl);
        AccountManageUtils.login(mFragmentActivity, null);
    }

    @Override
    public void isLogin(MethodChannel.Result result) {
        result.success(UserManager.isLoginZentafen());
    }

    @Override
    public void openWebView(String url, Map<String, String> headers, Map<String, Object> options, boolean openExternal) {
        LogUtils.logError(TAG, "url->" + url);
        if (openExternal) {
            // An external open hands the URL to any app that handles ACTION_VIEW; if none is
            // installed, the exception is logged and nothing else happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mFragmentActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.i(TAG, "openWebView Exception " + e);
            }
        } else {
            String title = null;
            ArrayList<Map<String, String>> shares = new ArrayList<>();
            if (options != null) {
                // Both option values are cast without checks, so title must be a String and share
                // a list of string maps; a missing share key gives a null list.
                title = (String) options.get("title");
                shares = (ArrayList<Map<String, String>>) options.get("share");
            }

            // The headers map is cast to HashMap, so the caller must pass a HashMap or the cast
            // throws ClassCastException.
            WebViewBaseFragment fragment = WebViewBaseFragment.getFlutterWebView(url, (HashMap<String, String>) headers, shares, title);
            WebViewUtils.getHelper().openFragment(fragment);

        }
    }

    @Override
    public void addPin(double lat, double lng) {
        MapController.map().addPinMarker(lat, lng);
    }

    @Override
    public void eventReport(String eventID, JSONObject params) {
        // Events are uploaded only outside the test environment, so test builds send no analytics.
        if(!FlutterUtil.isTestEnv()) {
            UploadTask.trackEvent(eventID, params);
        }
    }

    @Override
    public void showNotification(String channelId, int notificationId, String content, String pageRouter) {
        // The app's own launch intent, marked as MAIN and LAUNCHER, makes tapping the notification
        // bring the app forward as the home-screen icon would.
        Intent intent = mFragmentActivity.getPackageManager().getLaunchIntentForPackage(mFragmentActivity.getPackageName())
                .setAction("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER");
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and request code 0 is shared by
        // every notification built here.
        PendingIntent notificationIntent = PendingIntent.getActivity(mFragmentActivity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationUtil.INSTANCE.showNotification(mFragmentActivity, channelId, notificationId, mFragmentActivity.getApplicationInfo().icon, content, pageRouter, notificationIntent);
    }

    @Override
    public void queryLoginPlatformInfo(MethodChannel.Result result) {
        // The result is stored before login starts, so the callback is already in place when login
        // finishes; nothing replies to it in this method.
        PlatformInfoManager.INSTANCE.setInfoCallback(result);
        AccountManageUtils.login(mFragmentActivity, null);
    }

    @Override
    public void checkAppInstalled(MethodChannel.Result result, String packageName) {
        // A null or empty package name answers false at once, without asking the PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            result.success(false);
            return;
        }

        PackageInfo packageInfo = null;
        try {
            // Flags 0 ask for no extra package details; only whether the package exists matters.
            packageInfo = mFragmentActivity.getPackageManager().getPackageInfo(packageName,  0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A NameNotFoundException leaves packageInfo null, so an absent package is reported as
        // false rather than as an error.
        if(packageInfo != null){
            result.success(true);
        }else{
            result.success(false);
        }
    }

    @Override
    public void setZZCTabBarVisibility(boolean visible) {

    }


    @Override
    public void onTopicBarRectChange(RectF rect) {

    }

    @Override
    public void topicSelected(boolean selected) {
        Log.d(TAG, "selected:" + selected);
    }

    @Override
    public void onSetFavorite(boolean isFavorite, LatLng pos, @Nullable String poiName, int poiId, int poiType, boolean showAlert, MethodChannel.Result result) {
        // Echoes the position and name back with finished set to true; poiName may be null, and
        // HashMap stores the null as it is.
        Map<String, Object> map = new HashMap<>();
        map.put("lat", pos.getLatitude());
        map.put("lng", pos.getLongitude());
        map.put("name", poiName);
        map.put("finished", true);
        result.success(map);
    }

    @Override
    public void getPoiFavorites(MethodChannel.Result result) {
        List<Map<String, Object>> list = new ArrayList<>();

        for(int i = 0; i < 3; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", i);
            map.put("cnName", "景点名字" + i);
            map.put("lat", 23.0F);
            map.put("lng", -123.0F);
            map.put("poiType", 1);
            list.add(map);
        }
        result.success(list);
    }


    @Override
    public void openAskCard(Map<String, Object> queryMap) {

    }

    @Override
    public void saveImageToGallery(byte[] img) {
    }

    @Override
    public void returnChooseRegion(String id, List<Map<String, Object>> regions) {

    }

    @Override
    public void onOpenNativePoiPopup(LatLng pos) {

    }

    @Override
    public void onQueryPoiFromNative(int poiId, int poiType, boolean offline, MethodChannel.Result result) {
        result.success(null);
    }

    @Override
    public void openPageByScheme(String schemePage) {
        Log.d(TAG, "schemeUrl->" + schemePage);
    }

    @Override
    public void poiPageDidPop(Map<String, Object> result) {
        // The map must hold a Boolean under triggerByUser; a missing or null value throws a
        // NullPointerException when unboxed in the test below.
        Boolean triggerByUser = (Boolean) result.get("triggerByUser");
        if (triggerByUser) {
            // A clear-marker event is posted only when the user closed the page.
            EventBus.getDefault().post(new ClearMarkerEvent(0, 0));
        }
    }

    @Override
    public void bindWeChat(MethodChannel.Result result) {

    }

    @Override
    public void isBindWeChat(MethodChannel.Result result) {
        Map<String, Object> map = new HashMap<>();
        map.put("isBind", true);
        map.put("unionid", "122345678");
        map.put("nickname", "这是一个昵称");
        map.put("headimgurl", "");
        result.success(map);
    }

    @Override
    public void onNavigateTo(LatLng pos, int poiId, int poiType, String name) {

    }

    @Override
    public void onNavigateFrom(LatLng pos) {

    }

    @Override
    public void onShare(Map<String, String> shareItems) {
        // A null map is ignored; otherwise all of its items go to the share plugin together.
        if (shareItems != null) {
            StringBuilder builder = new StringBuilder();
            for (String key : shareItems.keySet()) {
                builder.append(key).append("=").append(shareItems.get(key)).append(", ");
            }
            SuperMapSharePlugin.shareFromParams(mFragmentActivity, shareItems);
        }
    }

    @Override
    public void wxPreEntrust(String entrustData, MethodChannel.Result result) {
        // init must run before preEntrust, so the pay helper is set up before the request is made.
        WXPayUtils.INSTANCE.init(mFragmentActivity, null);
        WXPayUtils.INSTANCE.preEntrust(mFragmentActivity, entrustData, 12);
        // State 0 is returned as soon as the request is handed off, without waiting for any
        // outcome of the pay flow.
        Map<String, Object> map = new HashMap<>();
        map.put("state", 0);
        result.success(map);
    }

    /**
     * Service setup is moved onto the UI thread because the job methods below call this from the
     * IO thread.
     */
    private void checkLocation(final Application app) {
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Configuration comes first so the tracking service has its settings before it is
                // started by class name.
                TrackxLocationService.Companion.intiConfig(app, null);
                LocationService.Companion.startServiceByName(app, TrackxLocationService.class.getName());
            }
        });
    }

    @Override
    public void stopLocationJob(final String type) {
        IOThread.post(new Runnable() {
            @Override
            public void run() {
                // The application is read inside the task on the IO thread, so the database work
                // stays off the calling thread.
                Application app = mFragmentActivity.getApplication();
                // The location database comes only from SuperMapApp, so with any other Application
                // the job is not deleted, but checkLocation still runs.
                if (app instanceof SuperMapApp) {
                    LocationService.Companion.deleteJob(((SuperMapApp) app).getLocationDB(), type);
                }
                checkLocation(app);
            }
        });
    }

    @Override
    public void updateLocationJob(final String type, final int magicLoop, final int loopCount) {
        IOThread.post(new Runnable() {
            @Override
            public void run() {
                Application app = mFragmentActivity.getApplication();
                if (app instanceof SuperMapApp) {
                    // Inserts one job of this type with its magicLoop and loopCount values, then
                    // checkLocation configures and starts the tracking service.
                    LocationService.Companion.insertJob(((SuperMapApp) app).getLocationDB(), type, magicLoop, loopCount);
                }
                checkLocation(app);
            }
        });
    }

    @Override
    public void updateLocationJobs(final List<LocationJobEntity> jobs) {
        IOThread.post(new Runnable() {
            @Override
            public void run() {
                Application app = mFragmentActivity.getApplication();
                if (app instanceof SuperMapApp) {
                    // Writes all the given jobs in one call to insertJobs instead of one insert
                    // per job.
                    LocationService.Companion.insertJobs(((SuperMapApp) app).getLocationDB(), jobs);
                }
                checkLocation(app);
            }
        });
    }

    @Override
    public void openIntent(String action, String data, String packageName, int flag) {
        Intent intent = new Intent(action);
        // Data and package are set only when non-empty, so either can be left out and the intent
        // still resolves by its action.
        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }

        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        // A flag of -1 leaves the intent's flags alone; any other value replaces them all, because
        // setFlags overwrites and does not add.
        if (flag != -1) {
            intent.setFlags(flag);
        }
        try {
            // If no activity matches, the exception is logged and the call returns normally.
            mFragmentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "openIntent Exception " + e);
        }
    }


    @Override
    public void setLocationComponentEnabled(boolean enabled) {
        EventBus.getDefault().post(new LocationComponentEnableEvent(enabled));
    }

    @Override
    public void launchMiniProgram(String appId, String query, int version) {
        // A non-empty string back from the helper is an error message shown as a toast; an empty
        // or null result shows nothing.
        String error = LaunchMiniProgramUtil.launchMiniProgram(mFragmentActivity, appId, query, version);
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showToast(mFragmentActivity, error);
        }
    }

    @Override
    public void isPoiFavourite(String poiName, LatLng poiLatLng, MethodChannel.Result result) {
        // Replies with the given name and position and isFavorite set to true.
        Map<String, Object> map = new HashMap<>();
        map.put("lat", poiLatLng.getLatitude());
        map.put("lng", poiLatLng.getLongitude());
        map.put("name", poiName);
        map.put("isFavorite", true);
        result.success(map);
    }

    @Override
    public void setStatusBarDarkTheme(boolean darkTheme) {
        Fragment fragment = ActivityUtils.getTopFragment(mFragmentActivity);
        // A dialog fragment on top has its own window, so the status-bar style must go to the
        // dialog's window; if no dialog exists yet, nothing changes.
        if (fragment instanceof DialogFlutterFragment) {
            Dialog dialog = ((DialogFlutterFragment) fragment).getDialog();
            if (dialog != null)
                StatusBarUtil.setWindowDarkMode(dialog.getWindow(), darkTheme);
        } else {
            // Otherwise the style is set on the activity's window.
            StatusBarUtil.setActivityDarkMode(mFragmentActivity, darkTheme);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void call(String phone) {
        Intent intent;
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
            // any failure, including a missing dialer, is logged.
            intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone));
            mFragmentActivity.startActivity(intent);
        } catch (Exception e) {
            Log.i(TAG, "call Exception " + e);
        }
    }
}
