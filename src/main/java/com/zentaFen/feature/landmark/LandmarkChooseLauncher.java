/*
 * Static entry points that open LandmarkChooseActivity; each one fills in the two integer
 * arguments of startWithRegion or startWithRegions and passes the rest through.
 */
package com.zentaFen.feature.landmark;

import android.content.Context;

import com.zentaFen.feature.landmark.model.LandmarkChooseRegions;
import com.zentaFen.feature.place.model.bean.Region;

public final class LandmarkChooseLauncher {

    /**
     * Same call as launchWithStyle(context, 0, false, isDiffPlace, pickUp): 0 for pickUpReturn and
     * 0 for the return flag.
     */
    public static void launchPickUp(Context context, boolean isDiffPlace, Region pickUp) {
        LandmarkChooseActivity.startWithRegion(
                context,
                0,
                0,
                isDiffPlace,
                pickUp);
    }

    /**
     * Same call as launchWithStyle(context, 0, true, isDiffPlace, returnRegion): the return flag
     * becomes 1.
     */
    public static void launchReturn(Context context, boolean isDiffPlace, Region returnRegion) {
        LandmarkChooseActivity.startWithRegion(
                context,
                0,
                1,
                isDiffPlace,
                returnRegion);
    }

    /**
     * Uses the multi-region starter with 1 as the pickUpReturn argument and 0 as the return flag.
     */
    public static void launchWithRegions(
            Context context, boolean isDiffPlace, LandmarkChooseRegions regions) {
        LandmarkChooseActivity.startWithRegions(
                context,
                1,
                0,
                isDiffPlace,
                regions);
    }

    public static void launchWithStyle(
            Context context,
            int pickUpReturn,
            boolean isReturn,
            boolean isDiffPlace,
            Region region) {
        // isReturn maps to 1 or 0; e.g. isReturn true with pickUpReturn 0 makes the same call as
        // launchReturn.
        LandmarkChooseActivity.startWithRegion(
                context,
                pickUpReturn,
                isReturn ? 1 : 0,
                isDiffPlace,
                region);
    }
}
