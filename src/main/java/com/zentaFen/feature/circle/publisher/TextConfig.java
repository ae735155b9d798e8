/*
 * Holds the preset text, hint and input limit for the publish editor; maxCount stays a string and
 * is parsed on every getMaxCount call, with DEFAULT_MAX_COUNT passed as the default.
 */
package com.zentaFen.feature.circle.publisher;

import com.calneno.common.util.NumberUtils;

import java.io.Serializable;

public class TextConfig implements Serializable {
    public static final int DEFAULT_MAX_COUNT = 1000;
    public String text;//默认文字
    public String placeholder;//输入提示文字
    private String maxCount;//最大输入字数

    public int getMaxCount() {
        return NumberUtils.parseIntOrDefault(maxCount, DEFAULT_MAX_COUNT);
    }
}
