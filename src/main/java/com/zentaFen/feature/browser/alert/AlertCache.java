/*
 * Describes one popup campaign, as read from JSON with snake-case field names, and decides whether
 * it should show now. A popup needs a URL and a show_on value and must fall between
 * begin_timestamp and end_timestamp. It may also need login, and it repeats according to
 * time_type. last_timestamp holds the last show, with 0 meaning never. shouldShow gates each show,
 * markShown records it, and isExpired tells the owner when the stored entry can go.
 */
package com.zentaFen.feature.browser.alert;

import android.text.TextUtils;

import com.zentaFen.common.ZZCApplication;
import com.calneno.common.util.DateUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

public class AlertCache implements Serializable {

    /**
     * The known repeat periods. Source retention makes it only a group of constants, and
     * getTimeType maps any other value to ONCE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeType {

        String ONCE = "once";
        String EVERY = "every";
        String DAY = "day";
        String WEEK = "week";
        String MONTH = "month";
    }

    public String url;
    // 弹出的周期
    private String time_type;
    private long begin_timestamp;
    private long end_timestamp;
    // 该浮窗最终展示时间
    private long last_timestamp;
    public String show_on;
    public String activity_id;
    private String should_login;

    /**
     * Begin is inclusive and end exclusive: with begin 100 and end 200, time 199 is active and 200
     * is not.
     */
    public boolean isActive() {
        long currentTimeStamp = DateUtils.currentTimeMillis();
        return currentTimeStamp >= begin_timestamp && currentTimeStamp < end_timestamp;
    }

    /**
     * An empty, null or unknown value becomes ONCE, so a misspelled period shows the popup one
     * time.
     */
    public String getTimeType() {
        if (TextUtils.isEmpty(time_type)) {
            return TimeType.ONCE;
        }
        switch (time_type) {
            case TimeType.DAY:
            case TimeType.WEEK:
            case TimeType.MONTH:
            case TimeType.EVERY:
                return time_type;
            default:
                return TimeType.ONCE;
        }
    }

    public boolean isConfigured() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(show_on);
    }

    public boolean requiresLogin() {
        // Only "1", in any case, means login is required; null or any other value does not.
        return "1".equalsIgnoreCase(should_login);
    }

    public boolean isExpired() {
        long timeNow = DateUtils.currentTimeMillis();
        // Expired means it can never show again: it is unconfigured, its window has ended, or it
        // is a ONCE popup that was already shown.
        return (!isConfigured()) || (timeNow >= end_timestamp) || (TimeType.ONCE.equals(getTimeType()) && (last_timestamp > 0));
    }

    /**
     * A popup that was never shown shows as soon as configuration, window and login allow. An
     * EVERY popup shows again only when the caller passes needSureShow.
     */
    public boolean shouldShow(boolean needSureShow) {
        if (!isConfigured()) {
            return false;
        }

        if (!isActive()) {
            return false;
        }

        if (requiresLogin() && !ZZCApplication.getInstance().getAccount().isLogined()) {
            return false;
        }

        if (last_timestamp == 0) {
            return true;
        }

        String timeType = getTimeType();
        if (TimeType.ONCE.equals(timeType)) {
            return false;
        }

        if (TimeType.EVERY.equals(timeType)) {
            return needSureShow;
        }

        long requestTime = DateUtils.currentTimeMillis();
        // If now is not later than the last show, for example after the clock was set back, it
        // never counts as a new period.
        if (requestTime > last_timestamp) {
            boolean isNewPeriod = false;

            Calendar currentDateCalendar = Calendar.getInstance();
            currentDateCalendar.setTimeInMillis(requestTime);
            int currentYear = currentDateCalendar.get(Calendar.YEAR);
            int currentMonth = currentDateCalendar.get(Calendar.MONTH);
            int currentWeek = currentDateCalendar.get(Calendar.WEEK_OF_YEAR);
            int currentDay = currentDateCalendar.get(Calendar.DAY_OF_YEAR);

            Calendar lastPopupCalendar = Calendar.getInstance();
            lastPopupCalendar.setTimeInMillis(last_timestamp);
            int lastPopupYear = lastPopupCalendar.get(Calendar.YEAR);
            int lastPopupMonth = lastPopupCalendar.get(Calendar.MONTH);
            int lastPopupWeek = lastPopupCalendar.get(Calendar.WEEK_OF_YEAR);
            int lastPopupDay = lastPopupCalendar.get(Calendar.DAY_OF_YEAR);

            // A later calendar year is always a new period. Within the same year, DAY compares day
            // of year, so last shown on day 40 and now day 41 shows again. MONTH compares its field
            // the same way, in the default time zone. WEEK shows again in another week or a week
            // later, since the first days of January can carry last year's week 52 or 53.
            if (currentYear > lastPopupYear) {
                isNewPeriod = true;
            } else if (TimeType.DAY.equals(timeType)) {
                if (currentDay > lastPopupDay) {
                    isNewPeriod = true;
                }
            } else if (TimeType.WEEK.equals(timeType)) {
                if (currentWeek != lastPopupWeek || currentDay - lastPopupDay >= 7) {
                    isNewPeriod = true;
                }
            } else if (TimeType.MONTH.equals(timeType)) {
                if (currentMonth > lastPopupMonth) {
                    isNewPeriod = true;
                }
            }
            return isNewPeriod;
        }

        return false;
    }

    /**
     * Makes a ONCE popup expired and moves later period checks forward. Saving the change is left
     * to the caller.
     */
    public void markShown() {
        last_timestamp = DateUtils.currentTimeMillis();
    }
}
