/*
 * Serializable carrier of pick-up and drop-off city ids, names and time zones, the allowed time
 * window as timestamps and local strings, and the drop-off airport list.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;
import java.util.List;

public class ATSHomeConfigBean implements Serializable {

    public int calendarPeriodMinute;
    public int pickUpCityId;
    public int pickUpAndDropOffMaxDays;
    public String localTimeStr;
    public String pickUpCityName;
    public long maxTimestamp;
    public String localMaxTimeStr;

    public List<AirportItemBean> dropOffCityAirportList;
    public String pickUpTimeZone;
    public String dropOffCityName;
    public String localMinTimeStr;
    public long minTimestamp;
    public String dropOffTimeZone;
    public int dropOffCityId;
}
