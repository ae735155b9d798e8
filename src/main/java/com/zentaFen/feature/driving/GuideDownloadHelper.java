/*
 * Decides whether the download prompt may be shown, using two values kept in SPUtils: the time it
 * was last shown and how many times it was closed. isShownToday compares the stored time with now
 * by local calendar day, and isCloseLimitReached becomes true after three closes. Callers record
 * events themselves through markShownToday and incrementCloseCount. Access goes through the lazily
 * created instance from getInstance.
 */
package com.zentaFen.feature.driving;

import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;

import java.util.TimeZone;

/**
 * 控制引导下载弹窗的展示逻辑
 */
public class GuideDownloadHelper {
    public static GuideDownloadHelper instance;
    public final static String PACKAGE_NAME = "com.example.travel.android";
    public final static String DOWNLOAD_URL = "https://download.example/?cd=fm3w1d";
    public final static String KEY_SHOW_DATE = "key_guide_show_date";
    public final static int SECONDS_PER_DAY = 60 * 60 * 24;
    /**
     * One day is 86,400,000 ms, which is used both for the one-day gap check and for the day
     * number.
     */
    public final static long MILLIS_PER_DAY = 1000L * SECONDS_PER_DAY;
    public final static String KEY_CLOSE_NUM = "key_guide_close_num";

    public static GuideDownloadHelper getInstance() {
        if (instance == null) {
            synchronized (GuideDownloadHelper.class) {
                if (instance == null) {
                    instance = new GuideDownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭弹窗3次之后, 不再弹出
     */
    public void incrementCloseCount() {
        // Each close adds one to the stored count, which starts at 0 when no value is stored.
        int count = SPUtils.getInt(KEY_CLOSE_NUM, 0);
        count++;
        SPUtils.putInt(KEY_CLOSE_NUM, count);
    }

    /**
     * 获取 今天是否已经展示过
     *
     * @return true:弹窗展示过
     */
    public boolean isShownToday() {
        // When nothing is stored, the value reads as 0, which is more than a day from now, so the
        // result is false.
        return isSameDay(DateUtils.currentTimeMillis(), SPUtils.getLong(KEY_SHOW_DATE, 0L));
    }

    /**
     * 关闭弹窗3次之后, 不再弹出
     *
     * @return true:不再弹出
     */
    public boolean isCloseLimitReached() {
        int count = SPUtils.getInt(KEY_CLOSE_NUM, 0);
        // After three closes (count 3 or more) the prompt is no longer offered.
        return count >= 3;
    }

    public final boolean isSameDay(long date1, long date2) {
        // Times more than one day apart are rejected at once; otherwise both are converted to
        // local day numbers and compared, so 23:00 and 01:00 on the next local day give false.
        long subtraction = date1 - date2;
        if (subtraction < MILLIS_PER_DAY && subtraction > -MILLIS_PER_DAY) {
            return getLocalDayInMillis(date1) == getLocalDayInMillis(date2);
        } else {
            return false;
        }
    }

    public final long getLocalDayInMillis(long millis) {
        TimeZone tz = TimeZone.getDefault();
        // Adding the zone offset makes the integer division split days at local midnight; for
        // example, an offset of 28,800,000 ms turns 57,600,000 ms into 86,400,000 ms, which is day
        // 1 instead of day 0.
        millis += tz.getOffset(millis);
        return millis / MILLIS_PER_DAY;
    }

    public void markShownToday() {
        // Stores the current time, so isShownToday stays true until the local day changes.
        SPUtils.putLong(KEY_SHOW_DATE, DateUtils.currentTimeMillis());
    }
}
