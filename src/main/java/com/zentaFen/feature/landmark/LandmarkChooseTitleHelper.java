/*
 * Chooses the chooser's title string. getTitleStyle maps the different-place flag and the
 * pickUpReturn value to a TitleStyle, and getTitleResId maps that style to a string resource.
 */
package com.zentaFen.feature.landmark;

import com.zentaFen.R;

final class LandmarkChooseTitleHelper {

    public LandmarkChooseTitleHelper() {}



    public static int getTitleResId(boolean differentPlace, int pickUpReturn) {

        // e.g. differentPlace true with pickUpReturn 1 gives RETURN and the return title;
        // differentPlace false gives COMBINED whatever pickUpReturn is.
        switch (getTitleStyle(differentPlace, pickUpReturn)) {

            case PICK_UP:
                return R.string.landmark_choose_main_header_title_pick_up;

            case RETURN:
                return R.string.landmark_choose_main_header_title_return;

            case COMBINED:
                // Falling through to default keeps the combined title as the fallback.
                default:
                return R.string.landmark_choose_main_header_title_pick_up_and_return;
        }
    }

    public enum  TitleStyle {
        /** 取还一致时的 title 标题 */
        COMBINED,
        /** 取车时的 title 标题 */
        PICK_UP,
        /** 还车时的 title 标题 */
        RETURN;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static TitleStyle[] allStyles() {
            return new TitleStyle[]{ COMBINED, PICK_UP, RETURN };
        }
    }

    public static TitleStyle getTitleStyle(
            boolean differentPlace, int pickUpReturn) {

        TitleStyle style;

        // When the places differ, any pickUpReturn other than 1, e.g. 0 or 2, counts as pick-up.
        if (!differentPlace) style = TitleStyle.COMBINED; // 取还一致
        else if (pickUpReturn == 1)  style = TitleStyle.RETURN;  // 取还不一致的还车地标
        else style = TitleStyle.PICK_UP;

        return style;
    }



    public static boolean isHeaderVisible(boolean differentPlace) {
        // Passes 0 as pickUpReturn, so only the place flag is supplied.
        return shouldShowHeader(differentPlace, 0);
    }


    public static boolean shouldShowHeader(boolean differentPlace, int pickUpReturn){
        boolean showHeader = false;
      return showHeader;
    }

}
