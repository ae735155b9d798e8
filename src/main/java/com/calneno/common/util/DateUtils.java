package com.calneno.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. The current time follows the offset set by setCurrentTime, so the app can run on
 * a reference clock (for example the rental city's) instead of the device's.
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Reference time minus device time, in milliseconds. */
    public static volatile long timeOffset;

    public static void setCurrentTime(long currentTimeMillis) {
        if (currentTimeMillis > 0) {
            timeOffset = currentTimeMillis - System.currentTimeMillis();
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + timeOffset;
    }

    public static long getCurrentTimeMillis() { return currentTimeMillis(); }

    public static long getCurrentTimeInMillis() { return currentTimeMillis(); }

    public static long getCurrentTimeMills() { return currentTimeMillis(); }

    public static long getCurrentMillis() { return currentTimeMillis(); }

    public static long getCurrentTime() { return currentTimeMillis(); }

    public static long getNowMillis() { return currentTimeMillis(); }

    public static long getTimestamp() { return currentTimeMillis(); }

    public static long currentMillis() { return currentTimeMillis(); }

    public static long currentTime() { return currentTimeMillis(); }

    public static long now() { return currentTimeMillis(); }

    public static long millisToNanos(long millis) {
        return millis * 1000000L;
    }

    /** A calendar in the default time zone set to the current time. */
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar;
    }

    public static Calendar getNowCalendar() { return getCalendar(); }

    public static String getNowTimeString() {
        return formatMillis(currentTimeMillis(), "yyyyMMddHHmmss");
    }

    public static int getDayOfWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // ---- formatting ----

    public static String formatTimeWithZone(long millis, String pattern, TimeZone timeZone) {
        return formatMillis(millis, pattern, timeZone, Locale.getDefault());
    }

    public static String formatMillis(long millis, String pattern, TimeZone timeZone, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(new Date(millis));
    }

    public static String formatMillis(long millis, String pattern, TimeZone timeZone) {
        return formatMillis(millis, pattern, timeZone, Locale.getDefault());
    }

    public static String formatMillis(long millis, String pattern) {
        return formatMillis(millis, pattern, null, Locale.getDefault());
    }

    public static String formatInZone(long millis, String pattern, TimeZone timeZone) {
        return formatMillis(millis, pattern, timeZone);
    }

    public static String formatTime(long millis, String pattern) { return formatMillis(millis, pattern); }

    public static String format(long millis, String pattern) { return formatMillis(millis, pattern); }

    public static String format(Date date, String pattern) { return formatMillis(date.getTime(), pattern); }

    public static String formatDateTime(long millis) { return formatMillis(millis, DEFAULT_PATTERN); }

    public static String formatMillisWithLocale(long millis, String pattern, Locale locale) {
        return formatMillis(millis, pattern, null, locale);
    }

    public static String formatWithLocale(long millis, String pattern, Locale locale) {
        return formatMillisWithLocale(millis, pattern, locale);
    }

    // ---- parsing: 0 when the text does not parse ----

    public static long parseTimeInZone(String text, String pattern, TimeZone timeZone) {
        if (text == null || pattern == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            if (timeZone != null) {
                format.setTimeZone(timeZone);
            }
            Date date = format.parse(text);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseToMillis(String text, String pattern, TimeZone timeZone) {
        return parseTimeInZone(text, pattern, timeZone);
    }

    public static long parseTime(String text, String pattern, TimeZone timeZone) {
        return parseTimeInZone(text, pattern, timeZone);
    }

    public static long parseTime(String text, String pattern) { return parseTimeInZone(text, pattern, null); }

    public static long parseMillis(String text, String pattern) { return parseTimeInZone(text, pattern, null); }

    public static long parseToMillis(String text, String pattern) { return parseTimeInZone(text, pattern, null); }

    /** A stamp in seconds (under 10^11) is turned into milliseconds. */
    public static long parseTime(long stamp) {
        return stamp > 0 && stamp < 100000000000L ? stamp * 1000 : stamp;
    }

    /**
     * Digits are read as a stamp in seconds or milliseconds; other text as "yyyy-MM-dd HH:mm:ss",
     * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
     */
    public static long toMillis(String text) {
        if (text == null) {
            return 0;
        }
        String value = text.trim();
        if (value.isEmpty()) {
            return 0;
        }
        if (value.matches("\\d+")) {
            try {
                return parseTime(Long.parseLong(value));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        String[] patterns = {DEFAULT_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            long millis = parseTimeInZone(value, pattern, null);
            if (millis != 0) {
                return millis;
            }
        }
        return 0;
    }

    public static long parseMillis(String text) { return toMillis(text); }

    public static long parseTime(String text) { return toMillis(text); }

    public static long parse(String text) { return toMillis(text); }

    public static long toTimestamp(String text) { return toMillis(text); }

    // ---- day arithmetic ----

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Calendar days from the first day to the second (negative when the second is earlier). */
    public static int daysBetween(long startMillis, long endMillis, TimeZone timeZone) {
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
        long startDay = Math.floorDiv(startMillis + zone.getOffset(startMillis), DAY_MILLIS);
        long endDay = Math.floorDiv(endMillis + zone.getOffset(endMillis), DAY_MILLIS);
        return (int) (endDay - startDay);
    }

    public static int daysBetween(long startMillis, long endMillis) { return daysBetween(startMillis, endMillis, null); }

    public static int getDaysBetween(long startMillis, long endMillis, TimeZone timeZone) {
        return daysBetween(startMillis, endMillis, timeZone);
    }

    public static int getDaysBetween(long startMillis, long endMillis) { return daysBetween(startMillis, endMillis, null); }

    public static int compareDays(long millis1, long millis2) { return daysBetween(millis2, millis1, null); }

    public static int dayCountBetween(long startMillis, long endMillis) { return daysBetween(startMillis, endMillis, null); }

    /** Rental days: every started 24 hours counts as a day, at least one. */
    public static int getRentalDays(long pickUpMillis, long dropOffMillis) {
        long span = dropOffMillis - pickUpMillis;
        if (span <= 0) {
            return 1;
        }
        return (int) Math.max(1, (span + DAY_MILLIS - 1) / DAY_MILLIS);
    }

    /** Days, with the fraction, between two "yyyy-MM-dd HH:mm" texts; 0 when either fails. */
    public static double getExactDaysBetween(String startText, String endText, TimeZone timeZone) {
        long start = parseTimeInZone(startText, "yyyy-MM-dd HH:mm", timeZone);
        long end = parseTimeInZone(endText, "yyyy-MM-dd HH:mm", timeZone);
        if (start == 0 || end == 0) {
            return 0;
        }
        return (end - start) / (double) DAY_MILLIS;
    }

    public static int getMonthsBetween(Date start, Date end, TimeZone timeZone) {
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
        Calendar c1 = Calendar.getInstance(zone);
        c1.setTime(start);
        Calendar c2 = Calendar.getInstance(zone);
        c2.setTime(end);
        return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12
                + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
    }
}
