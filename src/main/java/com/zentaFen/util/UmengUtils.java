/*
 * Finds the app's distribution channel and sets up Umeng analytics and sharing. preInitUmeng tries
 * a raw resource, then the Walle channel, then manifest meta-data, stores the result in the static
 * channel field and pre-initializes the SDK. initUmeng later reads that same field, so it relies
 * on preInitUmeng having run first. getChannel answers from the cached field or searches again
 * with the analytics config first and a fixed fallback last, and configShare applies share options
 * through the application's share API.
 */
package com.zentaFen.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.calneno.common.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class UmengUtils extends com.common.lib.umeng.UmengUtils {

    /**
     * Cached channel, written by preInitUmeng and getChannel and read by initUmeng; null until one
     * of them runs.
     */
    public static String channel;

    /**
     * An empty string from one source moves on to the next; the result may still be empty if all
     * three are empty.
     */
    public static void preInitUmeng() {
        // 从 raw 文件中读取
        String channel = getChannelFromRaw2();
        if (TextUtils.isEmpty(channel)) {
            channel = getChannelFromWalle();
            if (TextUtils.isEmpty(channel)) {
                channel = getChannelFromMeta();
            }
        }
        UmengUtils.channel = channel;
        UMConfigure.preInit(Utils.getContext(), null, channel);
    }

    public static void submitPolicyGrantResult(boolean isGrantResult) {
        UMConfigure.submitPolicyGrantResult(Utils.getContext(), isGrantResult);
    }

    public static UMShareAPI getShareApi(Context context) {
        return UMShareAPI.get(context);
    }

    /**
     * Falls back to the UMENG_APPKEY manifest meta-data when the analytics config returns an empty
     * key.
     */
    public static String getAppKey() {
        String umengAppKey = AnalyticsConfig.getAppkey(Utils.getContext());
        if (TextUtils.isEmpty(umengAppKey)) {
            return com.common.lib.umeng.UmengUtils.getMetaData(Utils.getContext(), "UMENG_APPKEY");
        }
        return umengAppKey;
    }

    /**
     * Unlike preInitUmeng, the analytics config is asked before the raw resource, and each
     * non-empty result is cached in channel; when every source is empty it caches and returns
     * "channelDefEnvOnline".
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String channelFromAnalytics = getChannelFromAnalytics();
        if (!TextUtils.isEmpty(channelFromAnalytics)) {
            channel = channelFromAnalytics;
            return channelFromAnalytics;
        }
        // 从 raw 文件中读取
        String channel2 = getChannelFromRaw2();
        if (!TextUtils.isEmpty(channel2)) {
            channel = channel2;
            return channel2;
        }
        String channelFromWalle = getChannelFromWalle();
        if (!TextUtils.isEmpty(channelFromWalle)) {
            channel = channelFromWalle;
            return channelFromWalle;
        }
        String channelFromMeta = getChannelFromMeta();
        if (!TextUtils.isEmpty(channelFromMeta)) {
            channel = channelFromMeta;
            return channelFromMeta;
        }

        channel = "channelDefEnvOnline";
        return "channelDefEnvOnline";
    }

    /**
     * Joins all lines with no separators and trims the result; if reading fails, the error is
     * logged and whatever was read so far, possibly empty, is returned.
     */
    public static String getChannelFromRaw2() {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = Utils.getContext().getResources().openRawResource(R.raw.channel_config);
            InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            Log.d("UMENG_CHANNEL", sb.toString());
        } catch (Exception e) {
            LogUtils.errorWithThrowable(UmengUtils.class.getSimpleName() + " --> getChannelFromRaw() error", e);
        }
        return sb.toString().trim();
    }

    public static String getChannelFromAnalytics() {
        return AnalyticsConfig.getChannel(Utils.getContext());
    }

    public static String getChannelFromWalle() {
        return WalleChannelReader.getChannel(Utils.getContext());
    }

    public static String getChannelFromMeta() {
        return com.common.lib.umeng.UmengUtils.getMetaData(Utils.getContext(), "UMENG_CHANNEL");
    }

    /**
     * Debug builds turn SDK logging on and encryption off, release builds the reverse; consent is
     * submitted as granted before init, and manual page mode means pages are tracked only where
     * the app reports them.
     */
    public static void initUmeng() {
        boolean isEnableDebug = LogUtils.isDebugEnabled();
        UMConfigure.setLogEnabled(isEnableDebug);
        UMConfigure.setEncryptEnabled(!isEnableDebug);
        UmengUtils.submitPolicyGrantResult(true);
        UMConfigure.init(Utils.getContext(), null, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    public static void configShare() {
        UMShareConfig config = new UMShareConfig();
        config.setSinaAuthType(1);
        config.isNeedAuthOnGetUserInfo(true);
        ZZCApplication.getInstance().getShareApi().setShareConfig(config);
    }

}
