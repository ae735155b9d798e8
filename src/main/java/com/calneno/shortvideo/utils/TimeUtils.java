/*
 * Converts between time units using fixed calendar lengths and formats timestamps for display. The
 * nested unit classes multiply or divide by the long constants, so results are long even for int
 * input. Relative formatting depends on the public static text and format fields, which must be
 * assigned before formatRelativeTime runs, and it reuses two shared static Calendar objects on
 * every call. The other formatters build a fresh Calendar or Date in the default time zone.
 */
package com.calneno.shortvideo.utils;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */

public class TimeUtils {
    /**
     * The lengths are fixed: a year is always 365 days and a month 30, so YEARS and MONTHS ignore
     * leap years and real month lengths.
     */
    public static final long DAYS_PER_YEAR = 365;
    public static final long DAYS_PER_MONTH = 30;
    public static final long HOURS_PER_DAY = 24;
    public static final long MINUTES_PER_HOUR = 60;
    public static final long SECONDS_PER_MINUTE = 60;
    public static final long MILLIS_PER_SECOND = 1000;

    @SuppressWarnings("unused")
    public static class YEARS {
        public static long toSeconds(int i) {
            // Example: toSeconds(1) = 365*24*60*60 = 31,536,000.
            return i * (DAYS_PER_YEAR * HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE);
        }

        public static long toMinutes(int i) {
            return i * (DAYS_PER_YEAR * HOURS_PER_DAY * MINUTES_PER_HOUR);
        }

        /**
         * The product of the long constants is a long, so 1 year gives 31,536,000,000 ms without
         * int overflow; only the int argument limits the input range.
         */
        public static long toMillis(int timespan) {
            return timespan * (DAYS_PER_YEAR * HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE
                    * MILLIS_PER_SECOND);
        }
    }

    // 月换算
    @SuppressWarnings("WeakerAccess")
    public static class MONTHS {
        public static long toSeconds(int i) {
            // Example: toSeconds(1) = 30*24*60*60 = 2,592,000.
            return i * (DAYS_PER_MONTH * HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE);
        }

        public static long toMinutes(int i) {
            return i * (DAYS_PER_MONTH * HOURS_PER_DAY * MINUTES_PER_HOUR);
        }

        public static long toMillis(int timespan) {
            return timespan * (DAYS_PER_MONTH * HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE
                    * MILLIS_PER_SECOND);
        }
    }

    @SuppressWarnings("unused")
    public static class DAYS {
        public static long toSeconds(int i) {
            return i * (HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE);
        }

        public static long toMinutes(int i) {
            return i * (HOURS_PER_DAY * MINUTES_PER_HOUR);
        }

        public static long toMillis(int timespan) {
            // Example: toMillis(1) = 24*60*60*1000 = 86,400,000.
            return timespan * (HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE * MILLIS_PER_SECOND);
        }
    }

    @SuppressWarnings({"NonAtomicOperationOnVolatileField", "WeakerAccess"})
    public static class HOURS {
        public static long toSeconds(int i) {
            return i * (MINUTES_PER_HOUR * SECONDS_PER_MINUTE);
        }

        public static long toMillis(int timespan) {
            // Example: toMillis(2) = 2*60*60*1000 = 7,200,000.
            return timespan * (MINUTES_PER_HOUR * SECONDS_PER_MINUTE * MILLIS_PER_SECOND);
        }
    }

    @SuppressWarnings("unused")
    public static class MINUTES {
        public static long toSeconds(int i) {
            return i * SECONDS_PER_MINUTE;
        }

        public static long toMillis(int timespan) {
            return timespan * (SECONDS_PER_MINUTE * MILLIS_PER_SECOND);
        }
    }

    @SuppressWarnings("unused")
    public static class SECONDS {
        public static int toSeconds(int i) {
            return i;
        }

        public static long toMillis(long i) {
            return i * MILLIS_PER_SECOND;
        }
    }

    // 统一毫秒转化工具
    @SuppressWarnings("unused")
    public static class MILLIS {
        /**
         * Integer division truncates, so 1,999 ms gives 1 second; the cast then narrows the long
         * to int.
         */
        public static int toSeconds(long i) {
            return (int) (i / MILLIS_PER_SECOND);
        }

        /**
         * Divides twice with truncation: 125,000 ms becomes 125 s, then 2 minutes.
         */
        public static int toMinutes(long i) {
            return (int) (i / MILLIS_PER_SECOND / SECONDS_PER_MINUTE);
        }

        public static long toMillis(long i) {
            return i;
        }
    }

    //    获取现在的时间
    public static int currentTimeSeconds() {
        // Truncates milliseconds to whole seconds and narrows the result to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    //    获取现在的时间
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the Calendar DAY_OF_WEEK field, from 1 (SUNDAY) to 7 (SATURDAY), in the default time
     * zone.
     */
    public static int getDayOfWeek(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String formatDateTime(long timeStamp) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Month and day are unpadded, while hour and minute get two digits, and two spaces come
        // before the parenthesised time. Month adds one because Calendar months start at zero.
        return String.format("%d-%d-%d  (%02d:%02d)", year, month, day, hour, minute);
    }

    /**
     * Adds delay, in seconds, to the current epoch second; the int from currentTimeSeconds is
     * widened to long first.
     */
    public static long futureTimeSeconds(long delay) {
        return (long) currentTimeSeconds() + delay;
    }

    public static String formatRelativeTime(long timestamp, boolean needTime) {
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        targetCalendar.setTimeInMillis(timestamp);

        // This is the day difference within a year, and it is only meaningful when both dates
        // share a year.
        int dayOffset = nowCalendar.get(Calendar.DAY_OF_YEAR) - targetCalendar.get(Calendar.DAY_OF_YEAR);
        // Despite the name, the value is true when both dates fall in the same year.
        boolean yearOffset = targetCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR);
        StringBuilder sb = new StringBuilder();

        // An offset of 0 means today, and negative offsets (later days in the same year) also land
        // here. The day label is added only when needTime is true, but the time is appended below
        // either way.
        if (dayOffset <= 0 && yearOffset) {  // today
            if (needTime)
                sb.append(todayText);
        } else if (dayOffset > 0 && dayOffset <= 2 && yearOffset) {   // yesterday or the day before yesterday
            // Example: with now on day 100 and the target on day 99 of the same year, the offset
            // is 1 and yesterdayText is used; day 98 gives 2 and dayBeforeYesterdayText.
            sb.append(dayOffset == 1 ? yesterdayText : dayBeforeYesterdayText);
        } else {  // other
            // Older days in the current year use monthDayFormat with month and day; other years
            // use fullDateFormat with year, month and day.
            if (yearOffset) {
                sb.append(String.format(TimeUtils.monthDayFormat, targetCalendar.get(Calendar.MONTH) + 1,
                        targetCalendar.get(Calendar.DAY_OF_MONTH)));
            } else {
                sb.append(String.format(TimeUtils.fullDateFormat, targetCalendar.get(Calendar.YEAR),
                        targetCalendar.get(Calendar.MONTH) + 1, targetCalendar.get(Calendar.DAY_OF_MONTH)));
            }
        }

        // Always appends the separator and then timeFormat, filled with hour of day and minute.
        sb.append(DATE_TIME_SEPARATOR).append(String.format(timeFormat, targetCalendar.get(Calendar.HOUR_OF_DAY),
                targetCalendar.get(Calendar.MINUTE)));

        return sb.toString();
    }

    /**
     * Compares year, month and day of month in the default time zone, so two timestamps a minute
     * apart on either side of local midnight give false.
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Date date1 = new Date(timestamp1);
        Date date2 = new Date(timestamp2);
        if (date1.getYear() != date2.getYear())
            return false;
        if (date1.getMonth() != date2.getMonth())
            return false;
        if (date1.getDate() != date2.getDate())
            return false;

        return true;
    }

    public static boolean isSameMonth(long timestamp1, long timestamp2) {
        Date date1 = new Date(timestamp1);
        Date date2 = new Date(timestamp2);
        if (date1.getYear() != date2.getYear())
            return false;
        return date1.getMonth() == date2.getMonth();
    }

    /**
     * WEEK_OF_YEAR follows the default locale's first day of the week. A week spanning the new
     * year can report different YEAR values, and then this returns false.
     */
    public static boolean isSameWeek(long timestamp1, long timestamp2) {
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(timestamp1);
        Calendar date2 = Calendar.getInstance();
        date2.setTimeInMillis(timestamp2);
        if (date1.get(Calendar.YEAR) != date2.get(Calendar.YEAR))
            return false;

        return date1.get(Calendar.WEEK_OF_YEAR) == date2.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Treats duration as seconds and renders mm:ss, so 125 gives "02:05". Zero or negative returns
     * null. Minutes above 99 are not cut, so 6000 gives "100:00".
     */
    public static String formatDuration(int duration) {
        if (duration <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int minute = duration / 60;
        int second = duration % 60;

        if (minute < 10) {
            sb.append(0);
        }
        sb.append(minute)
                .append(":");
        if (second < 10) {
            sb.append(0);
        }
        sb.append(second);

        return sb.toString();
    }

    /**
     * time is in seconds and is multiplied by 1000 before formatting with the pattern from the
     * date_format_show string resource. A new SimpleDateFormat is built on each call.
     */
    public static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat(BaseApp.application.
                getString(R.string.date_format_show));
        return format.format(new Date(time * 1000));
    }

    /**
     * pattern receives five int arguments in this order: year, month (1-12), day, hour of day and
     * minute. For example, "%d/%d" uses only year and month.
     */
    public static String formatWithPattern(String pattern, long timeStamp) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        return String.format(pattern, year, month, day, hour, minute);
    }

    /**
     * These labels and format strings feed formatRelativeTime and stay null until assigned.
     * timeFormat needs two int slots, monthDayFormat two and fullDateFormat three.
     */
    public static String todayText;
    public static String yesterdayText;
    public static String dayBeforeYesterdayText;
    public static String timeFormat;
    public static String monthDayFormat;
    public static String fullDateFormat;
    public static String DATE_TIME_SEPARATOR = " ";

    /**
     * Shared by formatRelativeTime, which resets both times on each call.
     */
    public static Calendar nowCalendar = Calendar.getInstance();
    public static Calendar targetCalendar = Calendar.getInstance();

}
