/*
 * Holds one point of interest: id, name, category, address, coordinates, a free-text remark and a
 * MapLibre GeoJSON Feature. All values are set in the constructor. Only remark has a setter,
 * although every field is public and can be changed directly. Latitude and longitude are stored
 * apart from the feature, and nothing keeps the two consistent.
 */
package com.dralabex.sdk;

import org.maplibre.geojson.Feature;

public class PoiInfo {
    public int id;
    public String name;
    public String category;
    public String address;
    public double latitude;
    public double longitude;
    public String remark;
    public Feature feature;

    public PoiInfo(int id, String name, String category, String address, double latitude, double longitude, String remark, Feature feature) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.remark = remark;
        this.feature = feature;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    public Feature getFeature() {
        return feature;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRemark() {
        return remark;
    }

    public int getId() {
        return  id;
    }

    public String getName() {
        return name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
