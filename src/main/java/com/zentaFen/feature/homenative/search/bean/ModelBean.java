package com.zentaFen.feature.homenative.search.bean;

import java.io.Serializable;

/**
 * The business line and city a search result points at. route_alias names the home tab whose
 * stored city is updated before the result opens.
 */
public class ModelBean implements Serializable {
    public String route_alias;
    public String city_id;
    public String city_cn;
    public String city_en;
    public String city_hk;
    public String city_code;
    public String landmark_id;
    public String landmark_cn;
    public String lat;
    public String lng;
    public String region_id;
    public String region_cn;
    public String state;
}
