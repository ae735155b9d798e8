package com.calneno.common.util;

import android.content.res.Resources;
import android.util.TypedValue;

/** dp, sp and px conversions with the system's display density. */
public final class SizeUtils {

    public SizeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * getDensity() + 0.5f);
    }

    public static int dp(float dpValue) { return dp2px(dpValue); }

    public static int dpToPx(float dpValue) { return dp2px(dpValue); }

    public static int px2dp(float pxValue) {
        return (int) (pxValue / getDensity() + 0.5f);
    }

    public static int pxToDp(float pxValue) { return px2dp(pxValue); }

    public static int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                Resources.getSystem().getDisplayMetrics());
    }

    /** The default image scale: 0, meaning the size passed is used as it is. */
    public static float defaultCorner() {
        return 0f;
    }
}
