/*
 * Reads screen dimensions from the activity's default display. getRealSize gives the full display
 * size, getMetricsDimension gives the DisplayMetrics size, and invokeIntDisplayMethod calls an
 * int-returning Display method by name.
 */
package com.calneno.shortvideo.utils;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class SystemUI {

    public static int getScreenHeight(Activity act) {
        return getScreenDimension(act, true);
    }

    public static int getScreenDimension(Activity act, boolean height) {
        // A null activity yields -1 instead of a size.
        if (act == null) return -1;

        Point size = getRealSize(act);//api > 16

        return height ? size.y : size.x;
    }

    public static Point getRealSize(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getRealSize(size);

        return size;
    }

    // 通过反射调用 Display 的无参方法，失败时返回 -1
    public static int invokeIntDisplayMethod(Activity act, String method, String tag) {
        int size;

        try {
            Class<?> c = Display.class;
            Method m = c.getMethod(method);
            // Any failure, including a missing method or a non-Integer result, lands in the catch
            // and gives -1.
            size = (Integer) m.invoke(act.getWindowManager().getDefaultDisplay());

        } catch (Exception e) {
            size = -1;
        }

        return size;
    }


    public static int getMetricsDimension(Activity act, boolean height) {
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        return height ? dm.heightPixels : dm.widthPixels;
    }
}
