/*
 * Converts between Date values, Unix-second integers and display strings. Text patterns use the
 * per-thread formatters from DateUtil, and java.sql.Timestamp handles the step between seconds and
 * milliseconds. When formatting or parsing fails, the helpers print the stack trace and return an
 * empty string or a fallback value instead of throwing. formatDuration builds localized text from
 * the string resources of the application held by LibCommonCtx.
 */
package com.dralabex.module.common.calendar;

import android.content.res.Resources;

import com.dralabex.map.common.R;
import com.dralabex.module.common.LibCommonCtx;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

/**
 * @describe 时间工具类
 */
public class TimeExchangeUtil {

    /**
     * 日期转换为字符串 "yyyy-MM-dd HH/mm/ss"
     * @param maxDate
     * @return
     */
    public static String formatSlashTime(Date maxDate) {
        Date now = new Date();
        String formatStr = DateUtil.DATE_TIME_SLASH_FORMAT;

        DateFormat sdf = DateUtil.getFormat(formatStr);
        String ret;
        try {
            // Any exception raised while formatting is caught and turned into an empty string.
            ret = sdf.format(maxDate);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * unix秒为单位的时间
     *
     * @param date
     * @return
     */
    public static Integer toUnixSeconds(Date date) {
        Timestamp timestamp = new Timestamp(date.getTime());
        // Milliseconds are divided by 1000 and truncated, e.g. 12345 ms gives 12 seconds.
        return (int) (timestamp.getTime() / 1000L);
    }

    /**
     * 字符串转换为日期
     *
     * @param date
     * @return
     */
    public static Date parseDateTime(String date) {

        Date now = new Date();
        DateFormat sdf = DateUtil.getFormat(DateUtil.DATE_TIME_FORMAT);
        try {
            // Expects the "yyyy-MM-dd HH:mm:ss" pattern; on a parse failure the current time is
            // returned, so the result is never null.
            return sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return now;
        }
    }

    /**
     * 格式化日期,并转换为unix秒为单位的时间
     *
     * @param mTime
     * @return
     */
    public static Integer parseTimestampSeconds(String mTime) {

        int t = 0;
        try {
            // Timestamp.valueOf accepts only the form yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other
            // text throws, and the method then returns 0.
            Timestamp ts = Timestamp.valueOf(mTime);

            t = (int) (ts.getTime() / 1000L);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 将秒转换为时间
     *
     * @param mTime
     * @return
     */
    public static Date secondsToDate(Integer mTime) {
        // mTime is unboxed, so a null argument throws NullPointerException; the returned Timestamp
        // is itself a Date.
        Timestamp ts = new Timestamp(mTime * 1000L);
        Date now = new Date();

        return ts;
    }

    /**
     * 格式化time
     * @param time
     * @param isNeedSeconds 是否需要加上 s
     * @return
     */
    public static String formatDuration(int time, boolean isNeedSeconds) {
        Resources resource = LibCommonCtx.getApplication().getResources();
        String returnStr;
        // The comparisons are strict, so exactly 3600 falls to the minute branch and shows 60
        // minutes, and exactly 60 shows 60 seconds. For 3725: 1 hour, then the remainder 125 gives
        // 2 minutes and, when isNeedSeconds is set, 5 seconds. Parts equal to zero after the hour
        // or minute are left out.
        if (time > 3600) {
            int timeSeconds = time % 3600;
            returnStr = resource.getString(R.string.hour_unit, time / 3600);
            if (timeSeconds / 60 > 0) {
                returnStr += resource.getString(R.string.min_unit, timeSeconds / 60);
            }
            if (timeSeconds % 60 > 0 && isNeedSeconds) {
                returnStr += resource.getString(R.string.sec_unit, timeSeconds % 60);
            }
        } else if (time > 60) {
            returnStr = resource.getString(R.string.min_unit, time / 60);
            if (time % 60 > 0 && isNeedSeconds) {
                returnStr += resource.getString(R.string.sec_unit, time % 60);
            }
        } else {
            // Under a minute, the seconds are shown whatever isNeedSeconds says.
            returnStr = resource.getString(R.string.sec_unit, time);
        }
        return returnStr;
    }

    /**
     * 当前时间与1970.1.1的时间差
     */
    public static int currentUnixSeconds() {
        return (int) (new Date().getTime() / 1000L);
    }

    /**
     * 将unix秒数转换为 年月日时分秒
     * @param time
     * @return
     */
    public static String formatUnixSeconds(Integer time) {
        // Multiplying by 1000L widens to long before the product, so large second counts do not
        // wrap in int arithmetic.
        Timestamp ts = new Timestamp(time * 1000L);

        DateFormat sdf = DateUtil.getFormat(DateUtil.DATE_TIME_FORMAT);
        String ret;
        try {
            ret = sdf.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * 将秒数转换为年月日
     *
     * @param time
     * @return
     */
    public static String formatDotDate(long time) {

        // time arrives in seconds; the long multiplication turns it into milliseconds for
        // Timestamp, and the result is formatted as yyyy.MM.dd.
        time = time * 1000;
        Timestamp ts = new Timestamp(time);

        DateFormat sdf = DateUtil.getFormat(DateUtil.DATE_FORMAT);
        String ret;
        try {
            ret = sdf.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * 将秒数转换为 年月日
     *
     * @param time
     * @return
     */
    public static String formatUnixDate(Integer time) {

        // Unboxes the Integer and widens it to long; a null value throws NullPointerException.
        return formatDotDate(time.intValue());
    }
}
