/*
 * Keeps at most one live back callback per activity and routes back presses to the activity's own
 * onBackPressed. Both maps entries and callbacks are held weakly, so neither keeps an activity or
 * callback alive. The callback disables itself while it runs, and dispatchBackPressed does the
 * same around a dispatcher call, so the dispatcher passes over it to the handling beneath.
 */
package com.zentaFen.common.base;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 老 Activity 维度的统一 back compat 入口.
 */
public final class LegacyBackPressCompat {

    /**
     * Keys are weak through WeakHashMap and values are WeakReferences, so an entry whose callback
     * was collected reads as not installed.
     */
    public static final Map<ComponentActivity, WeakReference<OnBackPressedCallback>> callbacksByActivity =
            new WeakHashMap<>();

    /** 为 Activity 安装统一 back callback（已安装时不重复安装）. */
    public static void installBackCallback(@NonNull ComponentActivity activity) {
        WeakReference<OnBackPressedCallback> existing = callbacksByActivity.get(activity);
        // A second call for the same activity is a no-op while its callback is still reachable, so
        // the activity never gets two of these callbacks.
        if (existing != null && existing.get() != null) {
            return;
        }

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabled first so that if onBackPressed goes back to the dispatcher, this
                // callback is skipped instead of being called again in a loop.
                setEnabled(false);
                try {
                    activity.onBackPressed();
                } finally {
                    // Left disabled once the activity is finishing, so a later back press is not
                    // routed into an activity that is going away.
                    if (!activity.isFinishing()) {
                        setEnabled(true);
                    }
                }
            }
        };
        callbacksByActivity.put(activity, new WeakReference<>(callback));
        activity.getOnBackPressedDispatcher().addCallback(activity, callback);
    }

    /** 临时禁用自身 callback 后交给 dispatcher 分发 back. */
    public static void dispatchBackPressed(@NonNull ComponentActivity activity) {
        WeakReference<OnBackPressedCallback> existing = callbacksByActivity.get(activity);
        OnBackPressedCallback callback = existing == null ? null : existing.get();
        if (callback == null) {
            // 未安装 callback 时直接交给系统 dispatcher。
            activity.getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        // Turning the callback off for the length of the call lets the dispatcher run the other
        // callbacks or its default handling instead of looping back here.
        callback.setEnabled(false);
        try {
            activity.getOnBackPressedDispatcher().onBackPressed();
        } finally {
            if (!activity.isFinishing()) {
                callback.setEnabled(true);
            }
        }
    }
}
