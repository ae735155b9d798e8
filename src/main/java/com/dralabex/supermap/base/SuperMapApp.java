/*
 * Application setup: loads build config, then registers networking, the common-library context,
 * user agents, map, account, logging, the location database and analytics in a single onCreate
 * pass. flavor and versionCode are read from ConfigUtil first, because the LibCommonCtx app-info
 * object and both user-agent strings use them. Crash reporting, Umeng logging and sharing are set
 * up by the static initThirdSdk, and Bugly stays disabled until that runs.
 */
package com.dralabex.supermap.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.map.location.service.LocationService;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.log.BaseLogger;
import com.dralabex.map.log.LogUtil;
import com.dralabex.map.share.ShareUtils;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.locale.LocaleHelper;
import com.dralabex.module.common.log.FileLogTree;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.statistics.SampleHttpPostHooker;
import com.dralabex.module.common.statistics.UploadTask;
import com.dralabex.module.common.statistics.UploadTaskHelper;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.sdk.PoiCategoryConfig;
import com.dralabex.supermap.framework.MapboxInitializer;
import com.dralabex.supermap.utils.ConfigUtil;
import com.dralabex.supermap.utils.FlutterUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import org.jetbrains.annotations.NotNull;

public class SuperMapApp extends Application {

    private String flavor;

    private int versionCode;

    /**
     * Built in onCreate; getLocationDB returns null before that.
     */
    private LocationDB locationDB;

    public LocationDB getLocationDB(){
        return locationDB;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Bugly.enable = false;
        // Config must load before the two getters below, since every later step that sends flavor
        // or version uses their values.
        ConfigUtil.loadConfig(this);
        versionCode = ConfigUtil.getVersionCode();
        flavor = ConfigUtil.getFlavor();

        FlutterUtil.init(getApplicationContext());

        NetworkMonitor.getInstance().register(this);

        // The anonymous app-info reads the fields at call time, so it reports the values just
        // loaded.
        LibCommonCtx.init(this, new LibCommonCtx.DralabexMapSDKAppInfo() {
            @Override
            public String getMajiaType() {
                return flavor;
            }

            @Override
            public int getVersionCode() {
                return versionCode;
            }
        });

        // Has the form ZZCAndroid/com.dralabex.map.supermap.<flavor>/<versionName>(Android;
        // Android<release>;<brand>/<model>;<locale>) LNG/<locale> MUID/<deviceId>.
        UrlConstants.Config.userAgent = "ZZCAndroid" + "/com.dralabex.map.supermap." + flavor + "/" + AppInfo.getVersionName() + "(Android; Android"
                + android.os.Build.VERSION.RELEASE + ";" + android.os.Build.BRAND + "/" + android.os.Build.MODEL + ";"
                + LocaleHelper.getCurrentLocaleTag() + ") LNG/" + LocaleHelper.getCurrentLocaleTag() + " MUID/" + AppInfo.getDeviceId();
        // Same string as userAgent with an extra Android <release>/ prefix.
        UrlConstants.Config.webUserAgent = "Android " + android.os.Build.VERSION.RELEASE + "/ZZCAndroid" + "/com.dralabex.map.supermap."
                + flavor + "/" + AppInfo.getVersionName() + "(Android; Android"
                + android.os.Build.VERSION.RELEASE + ";" + android.os.Build.BRAND + "/" + android.os.Build.MODEL + ";"
                + LocaleHelper.getCurrentLocaleTag() + ") LNG/" + LocaleHelper.getCurrentLocaleTag() + " MUID/" + AppInfo.getDeviceId();

        AppSp.checkAppVersion();

        MapboxInitializer.init(this, null);
        PoiCategoryConfig.getInstance(this);
        // The account module gets the user agent and device id; its openUrl callback ignores the
        // passed activity and opens the URL and title as a web view through the shared helper.
        AccountManageUtils.init(this, false, UrlConstants.Config.userAgent, 4, AppInfo.getDeviceId(), new AccountManageUtils.Callback() {
            @Override
            public void openUrl(Activity context, String url, String title) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", title);
                WebViewUtils.getHelper().openWebView(bundle);
            }
        });

        LogUtils.setLogTree(new FileLogTree() {
            @Override
            public String generateLogUniqueName() {
                // File log names are the user id followed by the current epoch milliseconds, e.g.
                // user id u1 at time 123 gives u1123.
                long time = System.currentTimeMillis();
                return UserManager.getUserID() + time;
            }
        });

        // Errors from the shared logger are written as warnings and info lines as debug, both
        // under the TrackLocation tag.
        LogUtil.INSTANCE.setLogger(new BaseLogger() {
            @Override
            public void e(@NotNull String s) {
                LogUtils.logWarning("TrackLocation", s);
            }

            @Override
            public void i(@NotNull String s) {
                LogUtils.logDebug("TrackLocation", s);
            }
        });

        locationDB = LocationService.Companion.buildDatabase(this);

        // Sensors analytics starts with debug mode off and the project name supermap-<flavor>; the
        // post hooker only defers to its base user agent.
        UploadTask.initSensors(this, null, null, SensorsDataAPI.DebugMode.DEBUG_OFF,
                        false, "supermap-" + flavor, new SampleHttpPostHooker() {
                            @Override
                            public String getUserAgent() {
                                return super.getUserAgent();
                            }
                        });
        // The upload helper reports the current user id, and its test-environment mode follows
        // FlutterUtil.isTestEnv().
        UploadTask.init(this, FlutterUtil.isTestEnv(), new UploadTaskHelper() {
            @Override
            public int getMwmIDByLatLng(double lat, double lng) {
                return 0;
            }

            @Override
            public double[] getLocations() {
                return new double[]{0, 0};
            }

            @Override
            public String getUserId() {
                return UserManager.getUserID();
            }
        });
    }

    /**
     * Enables Bugly, starts crash reporting only outside the test environment, turns on Umeng
     * logging only inside it, and sets up sharing with the app cache directory. It uses the
     * application context, so any Context works as the argument.
     */
    public static void initThirdSdk(Context context) {
        Bugly.enable = true;
        if (!FlutterUtil.isTestEnv()) {
            CrashReport.initCrashReport(context.getApplicationContext());
        }
        UMConfigure.setLogEnabled(FlutterUtil.isTestEnv());
        ShareUtils.init((Application) context.getApplicationContext(), context.getCacheDir().getPath());
    }
}
