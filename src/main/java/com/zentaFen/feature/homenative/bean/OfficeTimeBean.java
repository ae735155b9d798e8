/*
 * Office-hours rule made of a day-of-week range plus separate pickup and drop-off time-of-day
 * windows, all kept as strings. isInOfficeTime scans a list of these rules for one that matches a
 * timestamp.
 */
package com.zentaFen.feature.homenative.bean;

import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;

import java.io.Serializable;
import java.util.List;

public class OfficeTimeBean implements Serializable {
    public String weekStart, weekEnd;
    public String pickUpTimeStart, pickUpTimeEnd;
    public String dropOffTimeStart, dropOffTimeEnd;

    /**
     * Returns false for a null or empty list and skips null entries. A rule matches when the day
     * lies in weekStart..weekEnd, ends included, and the time of day lies strictly inside the
     * chosen window, so a time exactly at a bound does not count. The first match returns true.
     */
    public static boolean isInOfficeTime(List<OfficeTimeBean> officeTimes, long timestamp, boolean checkPickUp) {
        if (officeTimes == null || officeTimes.isEmpty()) return false;

        int currentDayOfWeek = DateUtils.getDayOfWeek(timestamp);
        // time of day in milliseconds
        long currentTime = timestamp % 86400000L;

        for (int i = 0; i < officeTimes.size(); i++) {
            OfficeTimeBean officeTimeBean = officeTimes.get(i);
            if (officeTimeBean == null) continue;

            int weekStart = NumberUtils.parseInt(officeTimeBean.weekStart);
            int weekEnd = NumberUtils.parseInt(officeTimeBean.weekEnd);

            // Rules whose day range excludes the current day are skipped; for example, weekStart 1
            // and weekEnd 5 reject day 6.
            if (currentDayOfWeek < weekStart || currentDayOfWeek > weekEnd) {
                continue;
            }

            long timeStart, timeEnd;
            // checkPickUp chooses between the pickup and the drop-off pair of bounds; both are
            // parsed with the "HH:mm" pattern.
            if (checkPickUp) {
                timeStart = DateUtils.parseToMillis(officeTimeBean.pickUpTimeStart, "HH:mm");
                timeEnd = DateUtils.parseToMillis(officeTimeBean.pickUpTimeEnd, "HH:mm");
            } else {
                timeStart = DateUtils.parseToMillis(officeTimeBean.dropOffTimeStart, "HH:mm");
                timeEnd = DateUtils.parseToMillis(officeTimeBean.dropOffTimeEnd, "HH:mm");
            }

            if (currentTime > timeStart && currentTime < timeEnd) {
                return true;
            }
        }

        return false;
    }
}
