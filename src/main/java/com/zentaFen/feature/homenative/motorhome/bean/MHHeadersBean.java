/*
 * Header data placed first in every list MotorHomeModel posts. It holds pick-up and drop-off
 * timestamps, region and city ids with localised names, a search alert, hour bounds, state,
 * driver-age info and a landmark prompt, all as strings unless typed otherwise.
 */
package com.zentaFen.feature.homenative.motorhome.bean;

import com.zentaFen.feature.homenative.bean.BaseHeaderBean;
import com.zentaFen.feature.homenative.bean.DriverAgeBean;
import com.zentaFen.feature.homenative.bean.OfficeTimeAlert;

public class MHHeadersBean extends BaseHeaderBean {
    public String pickUpTimestamp;
    public String dropOffTimestamp;

    public String regionId;
    public String regionName;

    public String cityId;
    public String cityName;
    public String cityNameHK;
    public String cityNameEn;

    public OfficeTimeAlert searchAlert;
    public String pickUpMaxHour;
    public String pickUpMinHour;
    public String dropOffMaxHour;
    public String dropOffMinHour;
    public String state;
    public DriverAgeBean driverAgeInfo;

    public String landmarkPrompt;
}
