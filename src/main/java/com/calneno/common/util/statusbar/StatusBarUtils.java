package com.calneno.common.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon mode. "Light mode" means dark icons, for a light background.
 */
public final class StatusBarUtils {

    public StatusBarUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Whether the window draws under a translucent status bar. */
    public static boolean isTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        int visibility = window.getDecorView().getSystemUiVisibility();
        return (visibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /** The colour darkened by alpha (0 keeps it, 255 makes it black). */
    public static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    public static int blendColor(int color, int alpha) { return calculateStatusColor(color, alpha); }

    /** Sets the status bar to the colour darkened by alpha. */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(calculateStatusColor(color, alpha));
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) { setColor(activity, color, alpha); }

    public static void setStatusBarColor(Activity activity, int color) { setColor(activity, color, 0); }

    /**
     * Dark icons when light is true, light icons otherwise. Returns whether the system supports
     * it (Android 6 and later).
     */
    public static boolean setLightMode(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int visibility = decor.getSystemUiVisibility();
        if (light) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(visibility);
        return true;
    }

    public static boolean setStatusBarLightMode(Activity activity, boolean light) { return setLightMode(activity, light); }

    public static boolean setLightStatusBar(Activity activity, boolean light) { return setLightMode(activity, light); }

    public static boolean setStatusBarDarkText(Activity activity, boolean darkText) { return setLightMode(activity, darkText); }

    public static boolean setStatusBarMode(Activity activity, boolean light) { return setLightMode(activity, light); }

    /** A dark status bar: light icons when dark is true. */
    public static boolean setStatusBarDark(Activity activity, boolean dark) { return setLightMode(activity, !dark); }

    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) { return setLightMode(activity, !dark); }

    /** Perceived brightness, 0 to 255. */
    public static int brightness(int color) {
        return (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
    }

    /** Light when the brightness is within tolerance of white. */
    public static boolean isLightColor(int color, int tolerance) {
        return brightness(color) >= 255 - tolerance;
    }

    /** Dark when the brightness is more than tolerance below white. */
    public static boolean isDarkColor(int color, int tolerance) {
        return !isLightColor(color, tolerance);
    }
}
