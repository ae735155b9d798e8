/*
 * Flat record of one nearby place, with integer ids, names, an address, lng and lat as doubles,
 * and a distance kept as a string.
 */
package com.calneno.shortvideo.publish.model;

public class NearByInfo {

    public int id;
    public String cn_name;
    public String en_name;
    public String address;
    public int city_id;
    public int region_id;
    public double lng;
    public double lat;
    public String line_distance;
    public String type;
    public String poi_uid;
}
