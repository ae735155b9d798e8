/*
 * Checks for a notch by calling isFeatureSupport with the FEATURE_NOTCH flag on the
 * android.util.FtFeature class through reflection. When the class or method is missing or the call
 * fails, it logs the error and returns false. The notch size is not queried; it is computed from a
 * fixed 100 x 27 dp box converted to pixels.
 */
package com.calneno.common.notch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class ViVoNotch extends BaseNotch {

    /**
     * 刘海屏标示 短
     */
    public static final int FEATURE_NOTCH = 0x00000020;

    @Override
    public boolean hasNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeatureUtil = cl.loadClass("android.util.FtFeature");
            Method get = FtFeatureUtil.getMethod("isFeatureSupport",
                    int.class);
            ret = (boolean) get.invoke(FtFeatureUtil, FEATURE_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVoio ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVoio NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVoio Exception");
        } finally {
            return ret;
        }
    }

    @Override
    public int[] getNotchSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = 100;
        int heightDp = 27;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 27 dp gives
        // 74.25 + 0.5 = 74.75, cast to 74, and 100 dp gives 275.5, cast to 275.
        int widthPx = (int) (widthDp * density + 0.5f);
        int heightPx = (int) (heightDp * density + 0.5f);
        return new int[]{
                widthPx,
                heightPx
        };
    }

    @Override
    public String getName() {
        return OSUtils.VIVO_NAME;
    }
}
