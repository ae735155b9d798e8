package com.calneno.common.util;

import android.app.Activity;

import com.calneno.common.R;

/**
 * Screen transitions: a screen that opens slides in from the right over the one it covers, and a
 * screen that closes slides out to the right, uncovering the one below. Call right after
 * startActivity or finish.
 */
public final class DisplayAnimUtils {

    public DisplayAnimUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** The transition of a screen that opens. */
    public static void applyOpenAnim(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.common_slide_in_right, R.anim.common_slide_out_left);
        }
    }

    /** The transition of a screen that closes. */
    public static void applyCloseAnim(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.common_slide_in_left, R.anim.common_slide_out_right);
        }
    }

    public static void applyEnterAnim(Activity activity) { applyOpenAnim(activity); }

    public static void applyEnterTransition(Activity activity) { applyOpenAnim(activity); }

    public static void applyOpenTransition(Activity activity) { applyOpenAnim(activity); }

    public static void applyStartActivityAnim(Activity activity) { applyOpenAnim(activity); }

    public static void applyAlternateOpenAnim(Activity activity) { applyOpenAnim(activity); }

    public static void enterAnimation(Activity activity) { applyOpenAnim(activity); }

    public static void enterAnim(Activity activity) { applyOpenAnim(activity); }

    public static void startEnterAnim(Activity activity) { applyOpenAnim(activity); }

    public static void playEnterAnim(Activity activity) { applyOpenAnim(activity); }

    public static void overrideOpenAnim(Activity activity) { applyOpenAnim(activity); }

    public static void applyExitAnim(Activity activity) { applyCloseAnim(activity); }

    public static void applyExitAnimation(Activity activity) { applyCloseAnim(activity); }

    public static void applyExitTransition(Activity activity) { applyCloseAnim(activity); }

    public static void applyCloseTransition(Activity activity) { applyCloseAnim(activity); }

    public static void applyFinishAnim(Activity activity) { applyCloseAnim(activity); }

    public static void exitAnimation(Activity activity) { applyCloseAnim(activity); }

    public static void finishAnim(Activity activity) { applyCloseAnim(activity); }

    public static void playExitAnim(Activity activity) { applyCloseAnim(activity); }

    public static void overrideCloseAnim(Activity activity) { applyCloseAnim(activity); }
}
