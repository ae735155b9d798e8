/*
 * Reads share-platform keys from the app's manifest meta-data and registers WeChat, QQ, Sina Weibo
 * and Umeng with their SDKs. registerShareSdks handles the platforms in turn. It uses
 * checkNotEmpty to skip any platform whose keys are missing, and all platforms share one
 * file-provider authority built from the package name. The Weibo client it creates is held in the
 * static wbApi field, which stays null until a registration with all three Sina keys has run, so
 * callers of getWbApi must run registerShareSdks first.
 */
package com.dralabex.map;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.dralabex.map.share.LaunchMiniProgramUtil;
import com.dralabex.module.common.log.LogUtils;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

public class ShareManager {
    public static final String TAG = "ShareManager";

    //新浪微博 API
    public static IWBAPI wbApi;

    public static IWBAPI getWbApi() {
        return wbApi;
    }

    //新浪微博参数
    public static final String sinaScopes = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * Checks that every key is set
     *
     * @param platform the platform which we check
     * @param keys     the keys will be check
     * @return false if one or more keys are empty
     */
    public static boolean checkNotEmpty(String platform, String... keys) {
        // Stops at the first null or empty key, logs the platform as unregistered and returns
        // false. For example, checkNotEmpty("QQ", "id", "") logs "QQ unregister" and returns
        // false. With no keys passed, the loop never runs and the result is true.
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                LogUtils.logWarning(TAG, platform + " unregister");
                return false;
            }
        }
        return true;
    }

    public static void registerShareSdks(Context context)
            throws PackageManager.NameNotFoundException {
        // For package "com.example" this gives "com.example.fileprovider", the authority handed to
        // each platform that registers.
        String fileProviderKey = context.getPackageName() + ".fileprovider";
        Tencent.setIsPermissionGranted(true);

        PackageManager packageManager = context.getPackageManager();
        // Throws NameNotFoundException to the caller if the package lookup fails, before any
        // platform is configured.
        ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        //微信
        String weChatKey = appInfo.metaData.getString("weChatId", null);
        String weChatSecret = appInfo.metaData.getString("weChatToken", null);
        if (checkNotEmpty("WeChat", weChatKey, weChatSecret)) {
            // The WeChat id is also stored in LaunchMiniProgramUtil.appId, but only when both
            // WeChat keys are present.
            LaunchMiniProgramUtil.appId = weChatKey;
            PlatformConfig.setWeixin(weChatKey, weChatSecret);
            PlatformConfig.setWXFileProvider(fileProviderKey);
        }
        //QQ
        String qqKey = appInfo.metaData.getString("qqId", null);
        String qqSecret = appInfo.metaData.getString("qqToken", null);
        if (checkNotEmpty("QQ", qqKey, qqSecret)) {
            PlatformConfig.setQQZone(qqKey, qqSecret);
            PlatformConfig.setQQFileProvider(fileProviderKey);
            Tencent.setIsPermissionGranted(true);
        }
        //新浪
        String APP_KEY = appInfo.metaData.getString("sinaId", null);
        String APP_SECRET = appInfo.metaData.getString("sinaToken", null);
        String REDIRECT_URL = appInfo.metaData.getString("sinaCallbackUrl", null);
        if (checkNotEmpty("SinaWeibo", APP_KEY, APP_SECRET, REDIRECT_URL)) {
            PlatformConfig.setSinaWeibo(APP_KEY, APP_SECRET, REDIRECT_URL);
            PlatformConfig.setSinaFileProvider(fileProviderKey);

            // The Sina registration result is reported only through the listener below, which logs
            // it. wbApi is assigned before registerApp is called.
            AuthInfo authInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL, sinaScopes);
            wbApi = WBAPIFactory.createWBAPI(context);
            //注册到新浪
            wbApi.registerApp(context, authInfo, new SdkListener() {
                @Override
                public void onInitSuccess() {
                    LogUtils.logInfo(TAG, "新浪微博初始化成功");
                }

                @Override
                public void onInitFailure(Exception e) {
                    LogUtils.logWarningWithCause(TAG, "新浪微博初始化失败", e);
                }
            });
        }

        //友盟分享初始化
        QueuedWork.isUseThreadPool = false;
        // The share API is obtained before the app key check, so this call happens even when
        // UMENG_APPKEY is absent.
        UMShareAPI.get(context);
        String app_key = appInfo.metaData.getString("UMENG_APPKEY", null);
        // Without an app key, the method returns early and UMConfigure.init is skipped. A missing
        // channel falls back to "default".
        if (TextUtils.isEmpty(app_key)) {
            LogUtils.logWarning(TAG, "UMENG_APPKEY not set int AndroidManifest.xml");
            return;
        }
        String channel = appInfo.metaData.getString("UMENG_CHANNEL", "default");
        String secret = appInfo.metaData.getString("UMENG_SECRET", "");
        UMConfigure.init(context, app_key, channel, UMConfigure.DEVICE_TYPE_PHONE, secret);
    }

}
