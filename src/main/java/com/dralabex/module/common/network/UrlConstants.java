/*
 * Holds the HTTP timeout and retry constants, the base URLs of the rental, map, online-search and
 * other services, and two user-agent strings built once from app and device details. keyToUrl
 * resolves an environment key to its base URL. getMapApiUrl chooses among four map hosts by the
 * stored debug flag and by whether the language is Chinese. feedbackUploadUrl is resolved through
 * getMapApiUrl when the class initializes.
 */
package com.dralabex.module.common.network;

import android.os.Build;

import androidx.annotation.NonNull;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.locale.LocaleHelper;
import com.dralabex.module.common.other.ChannelUtil;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.module.common.utils.LanguageChecker;
import com.dralabex.module.common.utils.SizeUtils;

import java.util.HashMap;

public class UrlConstants {

    public static final int connectTimeoutSeconds = 10;
    public static final int readTimeoutSeconds = 10;
    public static final int writeTimeoutSeconds = 10;

    public static final int fastRetryCount = 5;
    public static final int slowRetryCount = 5;
    public static final int maxRetryCount = 5;
    /**
     * Its static block runs on first use of Config and needs LibCommonCtx to already hold the
     * application, because most values come from it; both strings then stay fixed for the life of
     * the process.
     */
    public static class Config {
        public static String userAgent;
        public static String webUserAgent;

        static {
            String applicationId = LibCommonCtx.getApplication().getPackageName();
            // Removes every ".V2" in the package name, not only a suffix, so "com.a.b.V2" becomes
            // "com.a.b".
            applicationId = applicationId.replace(".V2", "");
            String channel = ChannelUtil.getChannel();
            String versionName = AppInfo.getVersionName();
            String osVersion = android.os.Build.VERSION.RELEASE;//安卓系统版本
            String brand = android.os.Build.BRAND;//手机品牌
            String model = android.os.Build.MODEL;//手机型号
            String LNG = LocaleHelper.getCurrentLocaleTag();
            String MUID = AppInfo.getMuid();
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(LibCommonCtx.getApplication());
            // Both builders receive the same values, so the two strings share their device, locale
            // and MUID segments.
            navigationUserAgent(applicationId, channel, versionName, osVersion, brand, model, LNG, MUID, statusBarHeight);
            webViewUserAgent(applicationId, channel, versionName, osVersion, brand, model, LNG, MUID);
        }

        /**
         * With package com.a.b, channel c, version 1.0, Android 13 on Brand/Model and locale
         * en-US, this yields "CarHireAndroid/com.a.b.c/1.0(Android; Android13;Brand/Model;en-US)
         * LNG/en-US MUID/<muid> StatusBarHeight/<dp>", where the status bar height is converted
         * from pixels to dp.
         */
        private static void navigationUserAgent(String applicationId, String channel, String versionName, String osVersion, String brand, String model, String LNG, String MUID, int statusBarHeight) {
            StringBuilder userAgentPrefix = new StringBuilder();
            userAgentPrefix.append("CarHireAndroid/")
                    .append(applicationId)
                    .append(".")
                    .append(channel)
                    .append("/")
                    .append(versionName)
                    .append("(Android")
                    .append("; ")
                    .append("Android")
                    .append(osVersion)
                    .append(";")
                    .append(brand)
                    .append("/")
                    .append(model)
                    .append(";")
                    .append(LNG)
                    .append(") ")
                    .append("LNG/")
                    .append(LNG)
                    .append(" ")
                    .append("MUID/")
                    .append(MUID).append(" ")
                    .append("StatusBarHeight/")
                    .append(SizeUtils.pxToDp(LibCommonCtx.getApplication(), statusBarHeight));
            userAgent = userAgentPrefix.toString();
        }

        /**
         * Differs from the navigation string in three ways: it begins with an "Android <release>/"
         * segment, it has no status bar height, and it reads the package name, channel and version
         * directly again, so the package name keeps any ".V2".
         */
        private static void webViewUserAgent(String applicationId, String channel, String versionName, String osVersion, String brand, String model, String LNG, String MUID) {
            StringBuilder userAgentPrefix = new StringBuilder();
            userAgentPrefix.append("Android")
                    .append(" ")
                    .append(osVersion)
                    .append("/")
                    .append("CarHireAndroid/")
                    .append(LibCommonCtx.getApplication().getPackageName())
                    .append(".")
                    .append(ChannelUtil.getChannel())
                    .append("/")
                    .append(AppInfo.getVersionName())
                    .append("(Android")
                    .append("; ")
                    .append("Android")
                    .append(osVersion)
                    .append(";")
                    .append(brand)
                    .append("/")
                    .append(model)
                    .append(";")
                    .append(LNG)
                    .append(") ")
                    .append("LNG/")
                    .append(LNG)
                    .append(" ")
                    .append("MUID/")
                    .append(MUID);
            webUserAgent = userAgentPrefix.toString();
        }
    }

    public static final String rentalReleaseKey = "ZENTAFEN_RELEASE";
    public static final String rentalDebugKey = "ZENTAFEN_DEBUG";
    public static final String mapReleaseKey = "DRALABEX_MAP_RELEASE";
    public static final String mapDebugKey = "DRALABEX_MAP_DEBUG";
    public static final String onlineSearchDevKey = "ONLINE_SEARCH_DEV";
    public static final String onlineSearchReleaseKey = "ONLINE_SEARCH_RELEASE";

    public static final String rentalReleaseUrl = "https://m.carhire.example";
    public static final String rentalDebugUrl = "https://m-dev.carhire.example";

    public static final String mapDebugUrl = "https://map-api-dev.travelmap.example/";
    public static final String mapReleaseUrl = "https://map-api.travelmap.example/";

    public static final String onlineSearchReleaseUrl = "https://online-search.travelmap.example/";
    public static final String onlineSearchDevUrl = "https://online-search-dev.travelmap.example/";

    public static final String realTrafficUrl = "https://real-traffic.travelmap.example/";
    public static final String sandTableDevUrl = "https://sand-table-api-dev.travelmap.example";
    public static final String sandTableUrl = "https://sand-table-api.travelmap.example";

    public static final String zjqNetUrl = "https://zjq.carhire-net.example";
    public static final String zjqComUrl = "https://zjq.carhire.example";


    /**
     * Double-brace initialization makes an anonymous HashMap subclass, and final only fixes the
     * reference, so entries can still be changed at runtime. Only the rental, map and
     * online-search environments have keys; the traffic, sand-table and zjq URLs and the English
     * map hosts are not in the map.
     */
    public static final HashMap<String, String> keyToUrl = new HashMap<String, String>() {
        {
            put(rentalDebugKey, rentalDebugUrl);
            put(rentalReleaseKey, rentalReleaseUrl);
            put(mapDebugKey, mapDebugUrl);
            put(mapReleaseKey, mapReleaseUrl);
            put(onlineSearchDevKey, onlineSearchDevUrl);
            put(onlineSearchReleaseKey, onlineSearchReleaseUrl);
        }
    };


    @NonNull
    public static String getMapApiUrl(@NonNull String urlPath) {
        // Only one leading slash is removed because every map base URL already ends in one; an
        // input such as "//x" still gives a double slash.
        if (urlPath.startsWith("/")) {
            urlPath = urlPath.substring(1);
        }
        // Read on every call, so changing is_debug or the language switches hosts for later calls.
        boolean isDebug = AppSp.getBoolean("is_debug", false);
        if (isDebug) {
            if (LanguageChecker.isChinese()) {
                return UrlConstants.mapDebugUrl + urlPath;
            } else {
                return "https://map-api-en-dev.travelmap.example/" + urlPath;
            }
        } else {
            if (LanguageChecker.isChinese()) {
                return UrlConstants.mapReleaseUrl + urlPath;
            } else {
                return "https://map-api-en.travelmap.example/" + urlPath;
            }
        }
    }

    /**
     * Evaluated once at class initialization, so it keeps the host chosen by the debug flag and
     * language at that moment, even if either changes later.
     */
    public static final String feedbackUploadUrl = getMapApiUrl("/app_apis/feedback/feedback_upload.php");

}
