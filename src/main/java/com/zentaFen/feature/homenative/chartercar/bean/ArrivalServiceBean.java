/*
 * Serializable arrival-service city: id, name and time zone, all as strings.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;

public class ArrivalServiceBean implements Serializable {

    public String cityId;
    public String timeZone;
    public String cityName;
}
