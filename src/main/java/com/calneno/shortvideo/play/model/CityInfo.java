/*
 * Describes a city by numeric id, region id, Chinese and English names, and url.
 */
package com.calneno.shortvideo.play.model;

public class CityInfo {
    public int id;
    public String region_id;
    public String cn_name;
    public String en_name;
    public String url;
}
