package com.calneno.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/** Screen and window sizes. */
public final class ScreenUtils {

    public ScreenUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** The whole display in pixels. */
    public static Point getScreenSize() {
        DisplayMetrics metrics = getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The area the activity's window content gets; the display size before it is laid out. */
    public static Point getAppScreenSize(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        if (rect.width() > 0 && rect.height() > 0) {
            return new Point(rect.width(), rect.height());
        }
        return getScreenSize(activity);
    }
}
