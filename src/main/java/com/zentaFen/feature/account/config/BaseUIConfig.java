/*
 * Provides the shared base for auth page UI setups. create picks a subclass by type code, and the
 * subclass's applyConfig pushes its settings into the shared PhoneNumberAuthHelper.
 * updateScreenSize fills screenWidth and screenHeight in dp, so subclasses can size views from
 * them.
 */
package com.zentaFen.feature.account.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;

/**
 * 授权页UI基类
 */
public abstract class BaseUIConfig {
    public Activity activity;
    public Context appContext;
    public PhoneNumberAuthHelper authHelper;
    /**
     * Width and height in dp, matched to the resolved orientation; both stay zero until
     * updateScreenSize runs.
     */
    public int screenWidth;
    public int screenHeight;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.authHelper = authHelper;
    }

    /**
     * 工厂方法
     *
     * @param type      模式类型
     * @param authHelper SDK核心辅助类
     * @return 配置实例，类型不支持时为 null
     */
    public static BaseUIConfig create(int type, Activity activity, PhoneNumberAuthHelper authHelper, Runnable successRunnable) {
        // Only FULL_PORT_TYPE yields an instance, so callers must handle null for any other type.
        switch (type) {
            case Constant.FULL_PORT_TYPE:
                return new FullPortPrivacyXmlConfig(activity, authHelper, successRunnable);
            default:
                return null;
        }
    }

    public abstract void applyConfig();

    public void release() {
    }

    public static Typeface loadTypeface(Context context, String fontPath) {
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    public void updateScreenSize(int screenOrientation) {
        int screenHeightDp = SizeUtils.px2dp(ScreenUtils.getDisplayMetrics().heightPixels);
        int screenWidthDp = SizeUtils.px2dp(ScreenUtils.getDisplayMetrics().widthPixels);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = screenOrientation;
        // BEHIND means follow the activity's own requested orientation, so that value is used in
        // its place.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            orientation = activity.getRequestedOrientation();
        }

        // 明确指定的横屏/竖屏方向覆盖当前屏幕旋转
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                rotation = 1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                rotation = 2;
                break;
        }

        // Rotation values follow the Surface constants, where 1 and 3 are quarter turns, so the dp
        // sizes swap: a 360x800 dp display forced to landscape gives width 800 and height 360. Any
        // other value leaves the fields unchanged.
        if (rotation == 1 || rotation == 3) {
            screenWidth = screenHeightDp;
            screenHeight = screenWidthDp;
        } else if (rotation == 0 || rotation == 2) {
            screenWidth = screenWidthDp;
            screenHeight = screenHeightDp;
        }
    }
}
