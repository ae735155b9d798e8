/*
 * Alert whose content applies when pickup or drop-off falls outside the listed office hours.
 */
package com.zentaFen.feature.homenative.bean;

import android.text.TextUtils;

import java.util.List;

public class OfficeTimeAlert extends SearchAlert {
    public List<OfficeTimeBean> officeTimes;

    /**
     * Returns false for empty content. Otherwise it returns true when either time misses its own
     * windows, with pickup checked against pickup windows and drop-off against drop-off windows. A
     * null or empty officeTimes list makes both times count as outside.
     */
    public boolean isOutsideOfficeTime(long pickUpTime, long dropOffTime) {
        if (TextUtils.isEmpty(content)) return false;

        boolean isPickUpTimeNotWithin = !OfficeTimeBean.isInOfficeTime(this.officeTimes, pickUpTime, true);
        boolean isDropOffTimeNotWithin = !OfficeTimeBean.isInOfficeTime(this.officeTimes, dropOffTime, false);
        return isPickUpTimeNotWithin || isDropOffTimeNotWithin;
    }
}
