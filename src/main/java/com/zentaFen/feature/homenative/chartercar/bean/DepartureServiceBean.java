/*
 * Serializable departure-service data: city, time zone, time window, day limit, distance with
 * travel seconds, a distance error text and an airport list.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;
import java.util.List;

public class DepartureServiceBean implements Serializable {

    public int calendarPeriodMinute;
    /**
     * Declared as Number, so it can hold an integer or a decimal distance.
     */
    public Number distance;
    public int takeSecs;
    public String cityId;
    public String timeZone;
    public String cityName;
    public String localTimeStr;
    public long maxTimestamp;
    public String localMaxTimeStr;
    public int pickUpAndDropOffMaxDays;
    public String DistanceErrorStr;
    public long minTimestamp;
    public String localMinTimeStr;

    public List<AirportItemBean> airportList;
}
