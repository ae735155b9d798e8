/*
 * Works around the orientation exception that a translucent activity which locks its orientation
 * gets on API 26 and 27 when the app targets 27 or higher. unlockOrientationIfAffected checks the
 * platform and target levels, then reads the activity's private ActivityInfo through reflection.
 * If the orientation is locked and the window is translucent or floating, it resets
 * screenOrientation to unspecified in that object and returns the old value. The other helpers
 * unwrap a Context to its Activity, test whether an activity or context is alive, and classify
 * orientation values.
 */
package com.calneno.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityUtils {

    /**
     * Returns the orientation that was replaced, so the caller can put it back. It returns
     * SCREEN_ORIENTATION_UNSPECIFIED when nothing changed, including when the ActivityInfo could
     * not be read.
     */
    public static int unlockOrientationIfAffected(Activity activity) {
        if (isOrientationBugDevice(activity)) {
            return unlockOrientation(activity, getActivityInfo(activity));
        }

        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * 透明Activity在锁定方向时，设为跟随系统方向，避免出现"Only fullscreen opaque activities can request orientation"异常
     *
     * @return 原来的方向
     */
    public static int unlockOrientation(Activity activity, ActivityInfo activityInfo) {
        if (isOrientationLocked(activityInfo) && isActivityTranslucent(activity)) {
            int originOrientation = activityInfo.screenOrientation;
            // Writes into the ActivityInfo object passed in; when that object comes from
            // getActivityInfo, it is the activity's own field value, so the activity sees the
            // change.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return originOrientation;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    public static FragmentActivity getFragmentActivity(Context ctx) {
        Context context = ctx;
        // Unwrapping stops at the first Activity or at a context that is not a wrapper.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        AppCompatActivity activity = null;
        // Only an AppCompatActivity is returned; any other activity, including a plain
        // FragmentActivity, yields null and an error log.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

        if (activity == null) {
            Log.e("ActivityUtils", "current activity is null");
        }
        return activity;
    }

    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }

        return null;
    }

    public static ActivityInfo getActivityInfo(Activity activity) {
        // Returns null when the private field cannot be found or read, which isOrientationLocked
        // treats as not locked.
        ActivityInfo activityInfo = null;
        try {
            Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            activityInfo = (ActivityInfo) mActivityInfoField.get(activity);
            mActivityInfoField.setAccessible(false);
        } catch (Exception e) {
            activityInfo = null;
        }
        return activityInfo;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isDestroyed()
                && !activity.isFinishing();
    }

    public static boolean isContextAlive(Context context) {
        // A context that is not an Activity counts as alive whenever it is non-null.
        return context instanceof Activity ? isActivityAlive((Activity) context)
                : context != null;
    }

    /**
     * @return 是否跟屏幕朝向锁定相关的属性
     */
    public static boolean isLockedOrientationValue(int orientation) {
        // Tests the same set of values as isOrientationLocked, but on a raw int.
        return isLandscapeOrientation(orientation)
                || isPortraitOrientation(orientation)
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED;
    }

    public static boolean isActivityOrientationLocked(Activity activity) {
        return isOrientationLocked(getActivityInfo(activity));
    }

    /**
     * @return activity的方向是否被锁定，即屏幕方向是否倾斜无效
     */
    public static boolean isOrientationLocked(ActivityInfo activityInfo) {
        // A null ActivityInfo, which getActivityInfo returns when reflection fails, counts as
        // unlocked; the has-orientation helpers below dereference it without a check.
        if (activityInfo == null) {
            return false;
        }

        return hasLandscapeOrientation(activityInfo) || hasPortraitOrientation(activityInfo) ||
            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED;
    }

    public static boolean isLandscapeOrientation(int screenOrientation) {
        // SCREEN_ORIENTATION_LANDSCAPE 风景
        // SCREEN_ORIENTATION_USER_LANDSCAPE 用户风景, 跟landscape类似, 不过可由用户自己翻转成正向
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE 反风景
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE 传感器风景
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static boolean hasLandscapeOrientation(ActivityInfo activityInfo) {
        return isLandscapeOrientation(activityInfo.screenOrientation);
    }

    public static boolean isPortraitOrientation(int screenOrientation) {
        // SCREEN_ORIENTATION_PORTRAIT 人像
        // SCREEN_ORIENTATION_USER_PORTRAIT 用户人像, 跟portrait类似, 不过可由用户自己翻转成反向
        // SCREEN_ORIENTATION_REVERSE_PORTRAIT 反人像
        // SCREEN_ORIENTATION_SENSOR_PORTRAIT 传感器人像
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public static boolean hasPortraitOrientation(ActivityInfo activityInfo) {
        return isPortraitOrientation(activityInfo.screenOrientation);
    }

    public static boolean isActivityTranslucent(Activity activity) {
        boolean isTranslucent = false;

        // Reads the internal window styleable and calls the hidden ActivityInfo check through
        // reflection. Any failure leaves the result false, so unlockOrientation then leaves the
        // orientation as it is.
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            TypedArray typedArray = activity.obtainStyledAttributes((int[]) windowField.get(null));
            Method windowTranslucent = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            windowTranslucent.setAccessible(true);
            isTranslucent = (Boolean) windowTranslucent.invoke(null, typedArray);
            windowTranslucent.setAccessible(false);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTranslucent;
    }

    /**
     * Outside this case unlockOrientationIfAffected returns unspecified without touching the
     * activity.
     */
    public static boolean isOrientationBugDevice(Activity activity) {
        // Target SDK 27 or higher, running on API level 26 or 27
        return activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O_MR1
            && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1);
    }
}
