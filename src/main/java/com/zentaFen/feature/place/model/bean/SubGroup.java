/*
 * Named bucket of CityItem entries that CityGroup converts into one RegionGroup.
 */
package com.zentaFen.feature.place.model.bean;

import java.io.Serializable;
import java.util.List;

public class SubGroup implements Serializable {
    public String name;
    public String code;
    public List<CityItem> items;
}
