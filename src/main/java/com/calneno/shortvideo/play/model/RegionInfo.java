/*
 * Describes a region by id, Chinese and English names, and url.
 */
package com.calneno.shortvideo.play.model;

public class RegionInfo {
    public int id;
    public String cn_name;
    public String en_name;
    public String url;
}
