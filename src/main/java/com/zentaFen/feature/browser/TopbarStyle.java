/*
 * Holds a top bar color that arrives as a decimal string in colorValue and is turned into an int
 * by parseColor. It also supplies a default color from the app resources, either as an int or as a
 * decimal string.
 */
package com.zentaFen.feature.browser;

import android.content.res.ColorStateList;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.Utils;

/** 顶部栏样式 */
public class TopbarStyle {

    /** 颜色名称或十进制颜色值 */
    public String colorValue;
    /** 解析后的十进制颜色值（从 colorValue 中解析得到） */
    @ColorInt public int parsedColor = -1;

    @ColorInt public int normalColor;
    @ColorInt public int pressedColor;

    public ColorStateList colorStateList;

    public static final String COLOR_BLUE_NAME = "blue";

    public static String getDefaultColorString() {
        return String.valueOf(getDefaultColor());
    }

    public static @ColorInt int getDefaultColor() {
        return ContextCompat.getColor(Utils.getContext(), R.color.zzc_blue_2871f7);
    }

    public boolean isColorEmpty() {
        return TextUtils.isEmpty(colorValue);
    }

    /**
     * A parse failure and the literal value -1 both leave parsedColor at -1, so a second parse
     * with default 0 tells them apart: "-1" returns true, while "abc" returns false.
     */
    public boolean parseColor() {
        parsedColor = NumberUtils.parseIntOrDefault(colorValue, -1);
        return parsedColor != -1 || NumberUtils.parseIntOrDefault(colorValue, 0) == -1;
    }
}
