package com.calneno.common.notch;

import android.content.Context;

/** The notch of OPPO devices, which announce it as a system feature. */
public class OppoNotch extends BaseNotch {

    public static final String FEATURE_NOTCH = "com.oppo.feature.screen.heteromorphism";

    @Override
    public boolean hasNotch(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature(FEATURE_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }

    /** OPPO's notch is a fixed 324 x 80 pixels. */
    @Override
    public int[] getNotchSize(Context context) {
        return new int[]{324, 80};
    }

    @Override
    public String getName() {
        return OSUtils.OPPO_NAME;
    }
}
