/*
 * Thin static wrappers over the Umeng analytics, share and common SDKs, plus a reader for manifest
 * meta-data. Page tracking, pause/resume, the share result handler and the share release all check
 * isInitialized() first, and do nothing until the SDK reports initialized. Event recording and
 * profile sign-in skip that check and go straight to MobclickAgent. getAppKey joins the two
 * halves: it reads the analytics config first and falls back to the UMENG_APPKEY manifest entry.
 */
package com.common.lib.umeng;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

public class UmengUtils {

    /**
     * 读取应用清单中的meta-data值
     */
    public static String getMetaData(Context context, String metaName) {
        // A null context or an empty name returns null at once, before any PackageManager lookup.
        if (null == context || TextUtils.isEmpty(metaName)) {
            return null;
        }
        String metaValue = null;
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            if (null != packageManager) {
                // The GET_META_DATA flag is needed here; without it applicationInfo.metaData is
                // not filled in.
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    BaseBundle metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        Object tmpObj = metaData.get(metaName);
                        if (tmpObj != null) {
                            // A value of any type is turned into text with toString, so an integer
                            // entry 12345 comes back as "12345".
                            metaValue = tmpObj.toString();
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the error is logged and null is returned, the
            // same as for a missing key.
            e.printStackTrace();
        }
        return metaValue;
    }

    /**
     * 统计平台appkey
     */
    public static String getAppKey(Context context) {
        // The analytics config value wins; the manifest UMENG_APPKEY entry is read only when that
        // value is null or empty.
        String value = AnalyticsConfig.getAppkey(context);
        if (TextUtils.isEmpty(value)) {
            value = getMetaData(context, "UMENG_APPKEY");
        }
        return value;
    }

    /**
     * 统计平台的渠道
     */
    public static String getChannel(Context context) {
        return AnalyticsConfig.getChannel(context);
    }

    /**
     * Unlike getChannel, this reads the raw UMENG_CHANNEL manifest entry directly and returns null
     * when it is absent.
     */
    public static String getMetaChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    /**
     * 获取分享插件sdk句柄
     */
    public static UMShareAPI getShareApi(Context context) {
        return UMShareAPI.get(context);
    }

    /**
     * 统计平台是否已初始化
     */
    public static boolean isInitialized() {
        return UMConfigure.getInitStatus();
    }

    /**
     * 处理分享回调的返回结果，在Activity的onActivityResult方法中添加
     */
    public static void handleShareActivityResult(Context context, int requestCode, int responseCode, Intent data) {
        // Nothing happens before initialization, so callers can put this in onActivityResult with
        // no check of their own.
        if (isInitialized()) {
            getShareApi(context).onActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * 退出时调用，释放分享插件
     */
    public static void releaseShare(Context context) {
        if (isInitialized()) {
            getShareApi(context).release();
        }
    }

    /**
     * Not gated on isInitialized, unlike the page and lifecycle calls.
     */
    public static void recordEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void recordEventWithMap(Context context, String eventId,
                                          HashMap<String, String> eventValueMap) {
        MobclickAgent.onEvent(context, eventId, eventValueMap);
    }

    public static void endPage(String pageName) {
        if (isInitialized()) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public static void startPage(String pageName) {
        if (isInitialized()) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public static void pauseAnalytics(Context context) {
        if (isInitialized()) {
            MobclickAgent.onPause(context);
        }
    }

    /**
     * Makes the same call as signInUserById: both forward the id with no provider name.
     */
    public static void signInUser(String appUserId) {
        MobclickAgent.onProfileSignIn(appUserId);
    }

    public static void signInUserWithProvider(String providerName, String appUserId) {
        MobclickAgent.onProfileSignIn(providerName, appUserId);
    }

    public static void signInUserById(String appUserId) {
        MobclickAgent.onProfileSignIn(appUserId);
    }

    public static void signInUserWithProviderId(String providerName, String appUserId) {
        MobclickAgent.onProfileSignIn(providerName, appUserId);
    }

    /**
     * Gated like pauseAnalytics, so before initialization neither lifecycle call reaches
     * MobclickAgent.
     */
    public static void resumeAnalytics(Context context) {
        if (isInitialized()) {
            MobclickAgent.onResume(context);
        }
    }

}
