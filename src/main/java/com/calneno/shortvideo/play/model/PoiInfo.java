/*
 * Describes a point of interest: names, picture, float coordinates, type, uid, url, and its city
 * and region ids.
 */
package com.calneno.shortvideo.play.model;

public class PoiInfo {
    public int id;
    public String en_name;  //英文名称
    public String cn_name;  //中文地理位置
    public String pic;
    public float  lat;
    public float  lng;
    public String url;
    public String type;
    public String poi_uid;

    public int city_id;
    public int region_id;
}
