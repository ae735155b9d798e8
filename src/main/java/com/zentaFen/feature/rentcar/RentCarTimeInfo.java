/*
 * Carries pick-up and drop-off times in three forms: date and time strings, string timestamps, and
 * transient millis caches. It also holds the uiStyle that picks the calendar look. The getters
 * fill the millis lazily from the other two forms, and the style checks decide which branch
 * RentCarDateHandler.updateDisplay takes.
 */
package com.zentaFen.feature.rentcar;

import android.text.TextUtils;

import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;

public class RentCarTimeInfo extends CrcRentCarTimeInfo {
    public String pickUpTimeStamp;
    public String dropOffTimeStamp;

    public String from_date_0;
    public String from_date_1;
    public String to_date_0;
    public String to_date_1;

    public String uiStyle;
    public String timeToolStyle;

    public transient long pickUpMillis;
    public transient long dropOffMillis;

    public transient long pickUpMinMillis;
    public transient long dropOffMaxMillis;

    public String pickUpMinHour;
    public String pickUpMaxHour;

    public String dropOffMinHour;
    public String dropOffMaxHour;

    /**
     * A cached positive value wins. Otherwise to_date_0 and to_date_1 are joined with a space and
     * parsed as "yyyy-MM-dd HH:mm" (a date plus, say, "14:30"), and the timestamp string is
     * refreshed to match. Failing that, the timestamp string is parsed. With neither source the
     * cache, normally 0, is returned, and a later call tries again.
     */
    public long getDropOffMillis() {
        if (dropOffMillis > 0) {
            return dropOffMillis;
        }

        if (!TextUtils.isEmpty(to_date_0)  && !TextUtils.isEmpty(to_date_1)) {
            this.dropOffMillis = DateUtils.parseMillis(to_date_0 + " " + to_date_1, "yyyy-MM-dd HH:mm");
            // 更新时间戳
            this.dropOffTimeStamp = String.valueOf(dropOffMillis);
            return dropOffMillis;
        } else if (!TextUtils.isEmpty(dropOffTimeStamp)) {
            return dropOffMillis = NumberUtils.parseLong(dropOffTimeStamp);
        }
        return dropOffMillis;
    }

    /**
     * Same lookup order for the pick-up side, using from_date_0, from_date_1 and pickUpTimeStamp.
     */
    public long getPickUpMillis() {
        if (pickUpMillis > 0) {
            return pickUpMillis;
        }

        if (!TextUtils.isEmpty(from_date_0)  && !TextUtils.isEmpty(from_date_1)) {
            this.pickUpMillis = DateUtils.parseMillis(from_date_0 + " " + from_date_1, "yyyy-MM-dd HH:mm");
            // 更新时间戳
            this.pickUpTimeStamp = String.valueOf(pickUpMillis);
            return pickUpMillis;
        } else if (!TextUtils.isEmpty(pickUpTimeStamp)) {
            return pickUpMillis = NumberUtils.parseLong(pickUpTimeStamp);
        }
        return pickUpMillis;
    }

    public boolean isCrcStyle() {
        return "crc".equals(uiStyle);
    }

    public boolean isCarStyle() {
        return isCarOrHotel(true);
    }

    /**
     * A null or empty uiStyle counts as car style. Hotel is included only when contansHotel is
     * true, which isCarStyle always passes.
     */
    public boolean isCarOrHotel(boolean contansHotel) {
         return TextUtils.isEmpty(uiStyle) || "car".equals(uiStyle) || (contansHotel && isHotelStyle());
    }

    public boolean isHotelStyle() {
        return "hotel".equals(uiStyle);
    }

    public boolean isMotorStyle() {
        return "motor".equals(uiStyle);
    }

}
