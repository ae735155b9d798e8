/*
 * Computes pixel heights for content scaled to the screen width, caching the screen width and a
 * 262dp height cap in static fields on first use. calcAdjustedHeight scales from the original size
 * and clamps the result to the cap, while calcHeightByRatio takes a fraction of the width left
 * after padding and applies a reference aspect ratio.
 */
package com.zentaFen.feature.homenative.utils;

import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;

public class AdjustHeightHelper {

    public static int screenWidth;
    public static int maxHeight;

    /**
     * 根据当前原始宽高计算同比例应该显示的高度
     * originWidth 原始宽度
     * originHeight 原始高度
     * realWidth 真实宽度
     * horizontalPadding 水平方向内边距
     */
    public static int calcAdjustedHeight(int originWidth, int originHeight, int realWidth, int horizontalPadding) {
        //图片的最大显示高度
        if (maxHeight == 0)
            maxHeight = SizeUtils.dp2px(262);

        int w = getScreenWidth();
        // When the guard below fails, the fallback height is the full screen width, which the cap
        // on the next lines still limits.
        double adjustedH = w;
        if ((originHeight > 0 && realWidth > 0) || originWidth > 0) {
            adjustedH = (w - horizontalPadding) / (originWidth * 1.0) * realWidth / originHeight;
        }
        // Whatever the formula gives, including a very large value, is cut to maxHeight before
        // truncation to int.
        if (adjustedH > maxHeight) adjustedH = maxHeight;
        return (int) adjustedH;
    }

    /**
     * 根据比例计算当前应该显示的高度
     * ratio 宽度占比屏幕宽度比例
     * refWidth 参照宽度
     * refHeight 参照高度
     * horizontalPadding 水平方向内边距
     */
    public static int calcHeightByRatio(double ratio, int refWidth, int refHeight, int horizontalPadding) {
        // Any non-positive input gives 0. Example: screen 1080, padding 40, ratio 0.5, reference
        // 16x9 gives (1040 * 0.5 * 9 / 16) = 292.5, truncated to 292.
        int h = 0;
        if (ratio > 0 && refWidth > 0 && refHeight > 0)
            h = (int) ((getScreenWidth() - horizontalPadding) * ratio * refHeight / refWidth);
        return h;
    }

    public static int getScreenWidth() {
        // The first nonzero reading is reused by every later call, so later changes to the display
        // width are not picked up.
        if (screenWidth == 0) {
            screenWidth = ScreenUtils.getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }
}
