/*
 * Formats timestamps for display and snaps them to minute intervals, extending the shared date
 * utilities of the base class. The rounding helpers work on a Calendar in the default time zone,
 * and the storage variants pass in the interval read from ZZCLocalStorage's maxCount. The
 * relative-time formatters share one pattern: take the elapsed whole seconds up to now, return an
 * empty string for future times, pick a string resource by threshold, and fall back to formatTime
 * for older stamps. formatUtcTime delegates to formatUtcWithZone, which builds a pattern and hands
 * it to formatTimeWithZone.
 */
package com.zentaFen.util;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.calneno.common.util.Utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils extends com.calneno.common.util.DateUtils {

    public static final String FORMAT_DATE_TIME_CN = "yyyy年MM月dd日 HH:mm";
    public static final String FORMAT_MONTH_DAY_TIME_CN = "MM月dd日 HH:mm";
    public static final String FORMAT_DATE_CN = "yyyy年MM月dd日";
    public static final String FORMAT_MONTH_DAY_CN = "MM月dd日";

    /**
     * 将时间戳向上取整到存储间隔（间隔分钟数取自 ZZCLocalStorage）
     * 例如间隔为10分钟时：
     * - 13:54 → 14:00
     * - 13:00 → 13:00
     * - 13:01 → 13:10
     *
     * @param timestamp 毫秒时间戳
     * @return 向上取整后的时间戳
     */
    public static long ceilToStorageInterval(long timestamp) {
        // The interval is read on every call, so a change to maxCount affects the next rounding; a
        // value of zero makes the modulo in ceilToInterval throw ArithmeticException.
        return ceilToInterval(timestamp, ZZCLocalStorage.getInstance().maxCount);
    }

    /**
     * 将时间戳向上取整到指定间隔
     * @param timestamp 毫秒时间戳
     * @param intervalMinutes 间隔（分钟）
     * @return 向上取整后的时间戳
     */
    public static long ceilToInterval(long timestamp, int intervalMinutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // 秒和毫秒如果 > 0，先清零并向上进位
        if (cal.get(Calendar.SECOND) > 0 || cal.get(Calendar.MILLISECOND) > 0) {
            // Any leftover second or millisecond counts as a partial minute, so 13:54:30 first
            // becomes 13:55:00; a timestamp already on a whole minute skips this step.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.MINUTE, 1);
        }

        // 分钟向上取整
        int minutes = cal.get(Calendar.MINUTE);
        // Alignment is to multiples of the minute-of-hour. With interval 10, 13:55 gives remainder
        // 5 and adds 5 to reach 14:00, and the add carries into the hour. An interval that does
        // not divide 60 restarts at each hour, so interval 7 takes 13:54 to 13:56.
        int remainder = minutes % intervalMinutes;
        if (remainder != 0) {
            cal.add(Calendar.MINUTE, intervalMinutes - remainder);
        }

        return cal.getTimeInMillis();
    }

    /**
     * 将时间戳向下取整到存储间隔（间隔分钟数取自 ZZCLocalStorage）
     *
     * @param timestamp 毫秒时间戳
     * @return 向下取整后的时间戳
     */
    public static long floorToStorageInterval(long timestamp) {
        return floorToInterval(timestamp, ZZCLocalStorage.getInstance().maxCount);
    }

    /**
     * 将时间戳向下取整到指定间隔
     * @param timestamp 毫秒时间戳
     * @param intervalMinutes 间隔（分钟）
     * @return 向下取整后的时间戳
     */
    public static long floorToInterval(long timestamp, int intervalMinutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // 秒和毫秒归零
        cal.set(Calendar.SECOND, 0);
        // Seconds and milliseconds are dropped unconditionally, so 13:59:59.999 starts from 13:59.
        cal.set(Calendar.MILLISECOND, 0);

        // 分钟向下取整
        int minutes = cal.get(Calendar.MINUTE);
        int remainder = minutes % intervalMinutes;
        if (remainder != 0) {
            // Subtracting the remainder never crosses the hour, because the remainder is at most
            // the minute value; with interval 10, 13:59 goes to 13:50.
            cal.add(Calendar.MINUTE, -remainder);
        }

        return cal.getTimeInMillis();
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives h=1, leaves 125, which gives m=2
     * and 5 seconds. Larger units drop out only when zero at the top, so 3605 still prints 00
     * minutes while 65 prints only minutes and seconds.
     */
    public static String formatRemainingTime(long seconds) {
        long h = seconds / 3600;
        if (h > 0) seconds %= 3600;

        long m = seconds / 60;
        if (m > 0) seconds %= 60;

        if (h > 0) {
            return String.format(Locale.CHINA, "剩余%d小时%02d分%02d秒", h, m, seconds);
        } else if (m > 0) {
            return String.format(Locale.CHINA, "剩余%02d分%02d秒", m, seconds);
        } else {
            return String.format(Locale.CHINA, "剩余%02d秒", seconds);
        }
    }

    /**
     * 格式化时长（秒）为自定义字符串
     */
    public static String formatDurationHours(long seconds) {
        // Zero or negative input short-circuits to zero minutes.
        if (seconds <= 0) return "0分钟";
        double hours = (seconds) / 3600.0;
        if (hours < 1) {
            // Under one hour, minutes round up, so 90 s gives (90+59)/60 = 2.
            long minutes = (seconds + 59) / 60;
            return minutes + "分钟";
        }
        // Whole hours print without a decimal, so 7200 s gives 2; otherwise one decimal is kept,
        // so 5400 s gives 1.5 and 4000 s gives 1.1. The two-argument String.format uses the
        // default locale.
        if (hours % 1 == 0) {
            return (int) hours + "小时";
        } else {
            return String.format("%.1f小时", hours);
        }
    }


    /**
     * 相对时间：1小时内为刚刚 / 1天内为X小时 / 4天内为X天 / 其余为几月几日
     */
    public static String formatRecentTime(long ts) {
        long now = getCurrentTimeMillis();
        // Elapsed time is truncated to whole seconds before the threshold checks.
        long diff = (now - ts) / 1000;

        if(diff < 0) return "";

        // Thresholds are in seconds: under 3600 maps to the just-now string, under 86400 to whole
        // hours, and under four days to whole days, so 90000 s prints 1 with the day resource.
        if (diff < 3600) {
            return Utils.getContext().getString(R.string.zjq_just);
        } else if (diff < 86400) {
            long hours = diff / 3600;
            return String.format(Locale.CHINA, "%d%s", hours, Utils.getContext().getString(R.string.zjq_hour));
        } else if (diff < 86400 * 4) {
            long days = diff / 86400;
            return String.format(Locale.CHINA, "%d%s", days, Utils.getContext().getString(R.string.zjq_day_format));
        } else {
            Calendar now_cal = getCalendar();
            int year = now_cal.get(Calendar.YEAR);

            Calendar target = now_cal;
            target.setTimeInMillis(ts);
            int targetYear = target.get(Calendar.YEAR);

            // Stamps four or more days old show month and day only, without the year.
            return formatTime(ts, "M月d日");
        }
    }

    /**
     * 相对时间：1小时内为刚刚 / 1天内为X小时 / 30天内为X天 / 其余为年/月/日
     */
    public static String formatRecentTimeMonthly(long ts) {
        long now = getCurrentTimeMillis();
        long diff = (now - ts) / 1000;

        if(diff < 0) return "";

        if (diff < 3600) {
            return Utils.getContext().getString(R.string.zjq_just);
        } else if (diff < 86400) {
            long hours = diff / 3600;
            return String.format(Locale.CHINA, "%d%s", hours, Utils.getContext().getString(R.string.zjq_hour));
        } else if (diff < 86400 * 30) {
            // Same ladder as formatRecentTime, but the day range runs to 30 days and older stamps
            // include the year.
            long days = diff / 86400;
            return String.format(Locale.CHINA, "%d%s", days, Utils.getContext().getString(R.string.zjq_day_format));
        } else {
            return formatTime(ts, "yyyy/MM/dd");
        }
    }

    /**
     * 时间戳格式化：
     * - 1分钟内：刚刚
     * - 1小时内：x分钟前
     * - 24小时内：x小时前
     * - 一天到两天内：昨天 12:12
     * - 两天外：2017-09-12 08:11
     */
    public static String formatSocialTimestamp(long timestamp) {
        long now = getCurrentTimeMillis();
        long diff = (now - timestamp) / 1000;

        if (diff < 0) return ""; // 未来时间

        if (diff < 60) {
            return Utils.getContext().getString(R.string.zjq_just);
        }

        if (diff < 3600) {
            long minutes = diff / 60;
            return String.format(Locale.CHINA, "%d%s", minutes, Utils.getContext().getString(R.string.zjq_minute));
        }

        if (diff < 86400) {
            long hours = diff / 3600;
            return String.format(Locale.CHINA, "%d%s", hours, Utils.getContext().getString(R.string.zjq_hour));
        }

        // This branch is chosen by elapsed time (24 to 48 hours), not by calendar day, and shows
        // the day label from resources plus the clock time.
        if (diff < 86400 * 2) {
            return String.format(Locale.CHINA, "%s %s", Utils.getContext().getString(R.string.zjq_day), formatTime(timestamp, "HH:mm"));
        }

        return formatTime(timestamp, "yyyy-MM-dd HH:mm");
    }

    /**
     * 发布时间格式化：
     * - 1小时内：刚刚
     * - 1小时到1天内：X小时前
     * - 1天到3天内：X天前
     * - 3天外：今年：04-24；非今年：2023-04-24
     */
    public static String formatPostTime(long ts) {
        long now = getCurrentTimeMillis();
        long diff = (now - ts) / 1000;

        if (diff < 0) return "";

        // 1小时内
        if (diff < 3600) {
            return Utils.getContext().getString(R.string.zjq_just);
        }

        // 1小时 到 1天内
        if (diff < 86400) {
            long hours = diff / 3600;
            return String.format(Locale.CHINA, "%d%s", hours, Utils.getContext().getString(R.string.zjq_hour));
        }

        // 1天 到 3天内
        if (diff < 86400 * 3) {
            long days = diff / 86400;
            return String.format(Locale.CHINA, "%d%s", days, Utils.getContext().getString(R.string.zjq_day_format));
        }

        // 3天外：判断是否今年
        Calendar now_cal = getCalendar();
        int year = now_cal.get(Calendar.YEAR);

        Calendar target = now_cal;
        target.setTimeInMillis(ts);
        int targetYear = target.get(Calendar.YEAR);

        // The year test uses the calendar from getCalendar after ts is set on it; a stamp from the
        // current year gets month-day only, any other year the full date.
        String format = (year == targetYear) ? "MM-dd" : "yyyy-MM-dd";
        return formatTime(ts, format);
    }

    public static String formatUtcTime(long date) {
        return formatUtcWithZone(date, null, null);
    }

    public static String formatUtcWithZone(long date, TimeZone targetTimeZone,  String defaultValue) {
        try {
            // 获取目标时区的偏移量（小时）
            if(targetTimeZone == null) targetTimeZone = TimeZone.getDefault();
            // getRawOffset ignores daylight saving, and integer division truncates toward zero, so
            // a +5:30 zone yields 5 and a +0:30 zone yields 0.
            int hourOffset = targetTimeZone.getRawOffset() / 1000 / 60 / 60;
            // 如果偏移量为 0，则不显示偏移量
            String pattern = "yyyy/MM/dd HH:mm:ss 'UTC'";
            // The X letter is appended only for zones with a non-zero whole-hour offset; zones
            // that round to zero print just the UTC label.
            if (hourOffset != 0) pattern += "X";
            return formatTimeWithZone(date, pattern, targetTimeZone);
        } catch (Exception e) {
            // Any failure yields defaultValue; formatUtcTime passes null, so it returns null on
            // failure.
            return defaultValue;
        }
    }
}
