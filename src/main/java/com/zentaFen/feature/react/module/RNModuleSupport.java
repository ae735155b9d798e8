/*
 * Shared helpers for the React Native modules: emitting device events to JavaScript, finding the
 * ReactRootView under an activity's content view, choosing which activity to act on, and running
 * bridge work on the UI thread. Throwables from emitEvent and runSafely go to
 * handleModuleException, which hands them to ReactNativeExceptionHandler when the resolved
 * activity is a live MainReactActivity, and otherwise they are rethrown unchecked. resolveActivity
 * is the common step: it keeps a ReactActivity and otherwise falls back to ZZCApplication's
 * getActivityFromTop(0).
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.react.MainReactActivity;
import com.zentaFen.feature.react.ReactNativeExceptionHandler;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.react.center.page.ReactActivity;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class RNModuleSupport {
    public static final String LOG_TAG = "RNModuleSupport";
    public static final String MSG_KEY = "msg";

    public RNModuleSupport() {
    }

    /**
     * Never returns normally: RuntimeExceptions and Errors propagate unchanged, while a checked
     * exception such as IOException is wrapped in a RuntimeException with the original as its
     * cause.
     */
    public static void rethrowUnchecked(@Nonnull Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new RuntimeException(throwable);
    }

    /**
     * Lets an Error reach the handler, which takes an Exception, by wrapping it; Exceptions pass
     * through unchanged.
     */
    public static Exception toException(@Nonnull Throwable throwable) {
        return throwable instanceof Exception ? (Exception) throwable : new RuntimeException(throwable);
    }

    public static void emitEvent(@Nonnull ReactApplicationContext reactContext, @Nonnull String eventName, @Nullable Object params) {
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } catch (Throwable throwable) {
            // If the handler declines or itself fails, the emit failure is rethrown to the caller.
            if (!handleModuleException(reactContext.getCurrentActivity(), throwable)) {
                rethrowUnchecked(throwable);
            }
        }
    }

    @Nullable
    public static ReactRootView findReactRootView(View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                ReactRootView rootView = findReactRootView(viewGroup.getChildAt(i));
                if (rootView != null) {
                    return rootView;
                }
            }
        }
        return null;
    }

    @Nullable
    public static Activity resolveActivity(@Nullable Activity currentActivity) {
        // Any activity that is not a ReactActivity, including null, is replaced by the
        // application's getActivityFromTop(0), which may itself be null.
        return currentActivity instanceof ReactActivity ? currentActivity : ZZCApplication.getInstance().getActivityFromTop(0);
    }

    @Nullable
    public static ReactRootView getReactRootView(@Nullable Activity currentActivity) {
        try {
            Activity activity = resolveActivity(currentActivity);
            if (activity == null) {
                return null;
            }

            ViewGroup suitableView = ViewUtils.getContentView(activity);
            if (suitableView == null) {
                return null;
            }

            return findReactRootView(suitableView);
        } catch (Exception e) {
            Log.e(LOG_TAG, "getReactRootView: exception occurred", e);
            return null;
        }
    }

    public static boolean handleModuleException(@Nullable Activity currentActivity, @Nonnull Throwable error) {
        Activity activity = resolveActivity(currentActivity);
        // Returns false without logging when the activity is not a live MainReactActivity, leaving
        // the caller to rethrow.
        if (!(activity instanceof MainReactActivity) || !ActivityUtils.isActivityAlive(activity)) {
            return false;
        }

        Log.e(LOG_TAG, "Unhandled RN module exception, fallback to RN downgrade flow.", error);
        try {
            ReactNativeExceptionHandler exceptionHandler = new ReactNativeExceptionHandler((MainReactActivity) activity);
            exceptionHandler.handleException(toException(error));
            return true;
        } catch (Throwable downgradeError) {
            Log.e(LOG_TAG, "RN downgrade flow failed while handling module exception.", downgradeError);
            return false;
        }
    }

    public static boolean isActivityAlive(@Nullable Activity currentActivity) {
        return ActivityUtils.isActivityAlive(resolveActivity(currentActivity));
    }

    public static void runSafely(@Nullable Activity currentActivity, @Nonnull Runnable runnable) {
        // The activity is resolved on the calling thread before posting, so the error handler
        // judges by the activity at call time, not at run time.
        Activity activity = resolveActivity(currentActivity);
        ThreadManager.runOnUiThread(() -> {
            try {
                runnable.run();
            } catch (Throwable throwable) {
                if (!handleModuleException(activity, throwable)) {
                    rethrowUnchecked(throwable);
                }
            }
        });
    }

    public static void runSafelyNoActivity(@Nonnull Runnable runnable) {
        // Passing null makes resolveActivity fall back to getActivityFromTop(0).
        runSafely(null, runnable);
    }
}
