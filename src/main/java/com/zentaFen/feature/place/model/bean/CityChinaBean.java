/*
 * Serializable record naming a province, city and country, with the is_in_china key mapped to a
 * boolean flag.
 */
package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityChinaBean implements Serializable {
    private static final long serialVersionUID = 1617853843746312712L;
    public String province;
    public String city;
    public String country;
    @SerializedName("is_in_china") public boolean isInChina;
}
