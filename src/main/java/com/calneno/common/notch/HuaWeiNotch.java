/*
 * Loads the HwNotchSizeUtil class by reflection through the context's class loader and asks it
 * whether the screen has a notch and what size it is. Every failure, whether the class or method
 * is missing or the call throws, is logged under the Notch tag. The default is then returned:
 * false for hasNotch and {0, 0} for getNotchSize.
 */
package com.calneno.common.notch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class HuaWeiNotch extends BaseNotch {

    @Override
    public boolean hasNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        } finally {
            // Returning from finally hands back ret on every path, so callers never see an
            // exception from this probe.
            return ret;
        }
    }

    @Override
    public int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The returned array is used as it comes back, and NotchHelper reads index 1 of it as
            // the notch height.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    @Override
    public String getName() {
        return OSUtils.EMUI_NAME;
    }
}
