/*
 * Alert whose content applies only inside a holiday window given as start and end strings.
 */
package com.zentaFen.feature.homenative.bean;

import android.text.TextUtils;

import com.calneno.common.util.DateUtils;

public class HolidayAlert extends SearchAlert {
    public String timeStart, timeEnd;

    /**
     * Returns false when content or either bound is empty. Otherwise both bounds are parsed as
     * "yyyy-MM-dd HH:mm" and the timestamp must lie between them, with both ends included.
     */
    public boolean isWithinHolidayRange(long timestamp) {
        if (TextUtils.isEmpty(content)
                || TextUtils.isEmpty(timeStart)
                || TextUtils.isEmpty(timeEnd))
            return false;

        long start = DateUtils.parseToMillis(timeStart, "yyyy-MM-dd HH:mm");
        long end = DateUtils.parseToMillis(timeEnd, "yyyy-MM-dd HH:mm");

        return timestamp >= start && timestamp <= end;
    }
}
