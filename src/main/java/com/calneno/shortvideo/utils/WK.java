/*
 * Static helpers used across the app: emptiness checks that accept null, a minutes-and-seconds
 * formatter, layout inflation, a click debounce, jumps to this app's system settings, and bitmap
 * downscaling. The only state is lastClickTime, which every isFastClick caller shares.
 */
package com.calneno.shortvideo.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calneno.shortvideo.base.BaseApp;

import java.util.Collection;
import java.util.Map;

public class WK
{

    public static long lastClickTime;
    public static final int MIN_CLICK_INTERVAL_MS = 1000;

    public static boolean isSparseArrayEmpty(SparseArray<?> array)
    {
        return array == null || array.size() == 0;
    }

    public static boolean isTextEmpty(CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isCollectionEmpty(Collection<?> col)
    {
        return col == null || col.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }

    public static boolean isIntArrayEmpty(int[] array)
    {
        return array == null || array.length == 0;
    }

    public static <T> boolean isArrayEmpty(T[] array)
    {
        return array == null || array.length == 0;
    }

    /**
     * Two nulls are equal, and a null first argument against a non-null second is unequal;
     * otherwise the first argument's equals decides, including against null.
     */
    public static boolean isEqualNullSafe(Object a, Object b)
    {
        if (a == null && b == null)
        {
            return true;
        }
        else if (a == null)
        {
            return false;
        }
        else
        {
            return a.equals(b);
        }
    }

    /**
     * Minutes are not capped at an hour: 125 gives "02:05" and 3725 gives "62:05", with each part
     * padded to two digits.
     */
    public static String formatDuration(long seconds)
    {
        long s = seconds % 3600 % 60;
        long m = seconds / 60;
        return (m >= 10 ? "" + m : "0" + m) + ":" + (s >= 10 ? "" + s : "0" + s);
    }

    public static View inflateView(Context context, int resId)
    {
        return inflateViewInGroup(context, resId, null);
    }

    public static View inflateViewInGroup(Context context, int resId, ViewGroup parent)
    {
        // Attaches only when a parent is given; when attached, LayoutInflater.inflate returns the
        // parent rather than the inflated child.
        return inflateViewAttach(context, resId, parent, parent != null);
    }

    public static View inflateViewAttach(Context context, int resId, ViewGroup parent, boolean attachRoot)
    {
        LayoutInflater li =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li == null)
        {
            throw new AssertionError("LayoutInflater not found.");
        }
        return li.inflate(resId, parent, attachRoot);
    }

    /**
     * 防快速点击
     */
    public static boolean isFastClick()
    {
        // The timestamp is updated on every call, fast or not, and all callers share it. Example:
        // calls at t, t+600 and t+1700 ms return false, true and false, because each call is
        // measured against the one before it.
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = (currentTime - lastClickTime < MIN_CLICK_INTERVAL_MS);
        lastClickTime = currentTime;
        return isFastClick;
    }

    public static boolean isDigits(String input)
    {
        // Matches zero or more digits, so an empty string passes; a null input throws.
        if (input.matches("\\d*"))
        {
            return true;
        }
        return false;
    }

    public static void openAppSettings(Context context)
    {
        context.startActivity(
            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", BaseApp.application.getPackageName(), null)));
    }

    public static void openPermissionSettings(Context context)
    {
        if (context == null)
        {
            return;
        }
        try
        {
            // On MIUI the system app manager is opened directly. If that fails, or on any other
            // system, the standard app details page for this package opens instead.
            if (MiUiUtils.isMiui())
            {
                Intent intent = new Intent();
                intent.setClassName("com.miui.securitycenter", "com.miui.appmanager.AppManagerMainActivity");
                context.startActivity(intent);
            }
            else
            {
                openAppSettings(context);
            }
        }
        catch (Exception e)
        {
            openAppSettings(context);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        // The divisor is 16 for widths of 1080 or more, 12 for 720 or more, and 4 otherwise; a
        // 1080-wide image comes out about 68 pixels wide.
        int scale = 4;
        if (w >= 1080)
        {
            scale = 16;
        }
        else if (w >= 720)
        {
            scale = 12;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(1.0f / scale, 1.0f / scale);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // The source is recycled, so callers must use only the returned bitmap afterwards.
        if (!bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        return scaleBitmap;
    }
}
