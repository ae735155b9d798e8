/*
 * Plain data holder with public fields in mixed naming styles, set directly by callers; toString
 * prints all nine fields, putting the string fields in single quotes and leaving the distance, id
 * and map unquoted.
 */
package com.dralabex.supermap.bean;

import java.util.Map;

public class HomeTopicData {
    public double BoundsDistance;
    public String description;
    public String url;
    public String pluginId;
    public String folder_id;
    /**
     * Raw Map, so its keys and values are untyped; toString prints it through the map's own
     * toString.
     */
    public Map ExtendedData;
    public String backgroundimg;
    public int id;
    public String name;

    @Override
    public String toString() {
        return "HomeTopicData{" +
                "BoundsDistance=" + BoundsDistance +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", pluginId='" + pluginId + '\'' +
                ", folder_id='" + folder_id + '\'' +
                ", ExtendedData=" + ExtendedData +
                ", backgroundimg='" + backgroundimg + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
