/*
 * Pairs a version string with a CityData payload of grouped city tabs.
 */
package com.zentaFen.feature.place.model.bean;

import java.io.Serializable;

public class AllRegionsDataNew implements Serializable {

    public CityData cityData;
    public String version;
}
