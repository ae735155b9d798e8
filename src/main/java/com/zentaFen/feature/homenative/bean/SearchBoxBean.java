/*
 * Flat serializable record of a search box's pickup and drop-off locations. Each side has the same
 * ten fields: country id, state name, city id, Chinese and English city names, Chinese and English
 * country names, landmark id, and landmark names.
 */
package com.zentaFen.feature.homenative.bean;

import java.io.Serializable;

public class SearchBoxBean implements Serializable {

    public String pickUpCountryId;
    public String pickUpStateName;
    public String pickUpCityId;
    public String pickUpCityName;
    public String pickUpCityNameEn;
    public String pickUpCountryCn;
    public String pickUpCountryEn;
    public String pickUpLandmarkId;
    public String pickUpLandmarkName;
    public String pickUpLandmarkNameEn;
    public String dropOffCountryId;
    public String dropOffStateName;
    public String dropOffCityId;
    public String dropOffCityName;
    public String dropOffCityNameEn;
    public String dropOffCountryCn;
    public String dropOffCountryEn;
    public String dropOffLandmarkId;
    public String dropOffLandmarkName;
    public String dropOffLandmarkNameEn;
}
