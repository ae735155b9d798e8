/*
 * Formats and parses dates through SimpleDateFormat instances cached per pattern and per thread.
 * getFormat finds or lazily creates a ThreadLocal for the pattern, so each thread reuses its own
 * formatter, and format, formatMillis and parse all go through it.
 */
package com.dralabex.module.common.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateUtil {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_TIME_SLASH_FORMAT = "yyyy-MM-dd HH/mm/ss";
    public static final String DATE_FORMAT = "yyyy.MM.dd";

    /**
     * Guards the creation of new ThreadLocal entries in formatCache, so two threads asking for the
     * same new pattern register only one entry.
     */
    public final static Object LOCK = new Object();
    // 每种格式在每个线程各持有一个 SimpleDateFormat
    public static Map<String, ThreadLocal<SimpleDateFormat>> formatCache = new HashMap<String, ThreadLocal<SimpleDateFormat>>();

    public static String formatMillis(long timeMillis, String pattern) {
        return format(new Date(timeMillis), pattern);
    }

    public static String format(Date date, String pattern) {
        return getFormat(pattern).format(date);
    }

    public static SimpleDateFormat getFormat(String pattern) {
        ThreadLocal<SimpleDateFormat> threadLocal = formatCache.get(pattern);
        if (threadLocal == null) {
            // Second lookup under the lock, because another thread may have added the pattern
            // between the first check and acquiring LOCK.
            synchronized (LOCK) {
                threadLocal = formatCache.get(pattern);
                if (threadLocal == null) {
                    // SimpleDateFormat keeps mutable state while formatting and parsing, so each
                    // thread gets its own instance, built on its first get().
                    threadLocal = new ThreadLocal<SimpleDateFormat>() {
                        @Override
                        public SimpleDateFormat initialValue(){
                            return new SimpleDateFormat(pattern);
                        }
                    };
                    formatCache.put(pattern, threadLocal);
                }
            }
        }
        return threadLocal.get();
    }

    public static Date parse(String date, String pattern) throws ParseException {
        return getFormat(pattern).parse(date);
    }
}
