/*
 * Holds the tab groups of a city list; getCityGroups stamps each group's type before handing the
 * groups out, and findLetterIndexGroup picks one group by its name.
 */
package com.zentaFen.feature.place.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityData implements Serializable{
    public String checked_tab;
    public int select_city;
    public List<String> side;

    public List<CityGroup> citys;

    /**
     * Calls updateType on the stored groups themselves and returns a new list holding those same
     * objects; a null citys yields an empty list.
     */
    public List<CityGroup> getCityGroups() {
        if (null == citys) {
            return new ArrayList<>();
        }
        List<CityGroup> cityGroups = new ArrayList<>();

        for (CityGroup cityGroup : citys) {
            cityGroup.updateType();
            cityGroups.add(cityGroup);
        }

        return cityGroups;
    }

    public CityGroup findLetterIndexGroup() {
        if (null == citys) {
            return null;
        }

        for (CityGroup cityGroup : citys) {
            // Matches the same name that CityGroup.updateType maps to letter_index; null is
            // returned when no group has it.
            if ("字母索引".equals(cityGroup.name)) {
                return cityGroup;
            }
        }

        return null;
    }
}
