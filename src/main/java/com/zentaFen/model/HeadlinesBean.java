/*
 * Headline item with public display fields and a duration kept as a string of seconds.
 */
package com.zentaFen.model;

import android.text.TextUtils;

import com.calneno.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 文件描述：活动头条
 *
 */
public class HeadlinesBean implements Serializable {
    public static final String HEADLINES = "promotionHeadline";
    public String articleId;
    public String icon;
    public String title;
    public String content;
    public String detailUrl;
    public long lastShownTime;
    private String duration;

    /**
     * Converts the seconds string to milliseconds, so "5" gives 5000; an empty string or a zero or
     * negative value gives 0.
     */
    public long getDuration() {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }

        int seconds = NumberUtils.parseInt(duration);
        return seconds > 0 ? seconds * 1000 : 0;
    }
}
