/*
 * Alert whose content applies only when a future timestamp is close enough to now.
 */
package com.zentaFen.feature.homenative.bean;

import android.text.TextUtils;

import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;

public class LimitTimeAlert extends SearchAlert {
    public String limitHours;

    /**
     * Returns false for empty content or limitHours, for a timestamp already in the past, and for
     * limitHours that parses to -1 or less. Otherwise the value of limitHours is not used, and the
     * result is true when the timestamp is less than 14400000 ms ahead; for example, 3h59m ahead
     * gives true and exactly 4h gives false.
     */
    public boolean isWithinLimit(long timestampMillis) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(limitHours)) return false;

        long now = DateUtils.currentTimeMillis();
        if (timestampMillis < now) return false;

        int hours = NumberUtils.parseIntOrDefault(this.limitHours, -1);
        if (hours <= -1) return false;

        long target = timestampMillis - now;
        // fixed window of four hours
        long hourMillis = 14400000L;

        return target < hourMillis;
    }
}
