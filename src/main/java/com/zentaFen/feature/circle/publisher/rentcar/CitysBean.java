/*
 * Serializable city lists for route picking: loaded cities and user-added custom cities. Each city
 * carries its own selection flag and order.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import java.io.Serializable;
import java.util.List;

public class CitysBean implements Serializable {

    public boolean firstLoad;//是否第一次加载数据
    public List<City> cities;
    public List<City> customCities;

    public boolean hasCities() {
        return cities != null && !cities.isEmpty();
    }

    /**
     * Clears the selection and order in both lists; a null list is skipped.
     */
    public void resetSelection() {
        resetListSelection(cities);
        resetListSelection(customCities);
    }

    public final void resetListSelection(List<City> clist) {
        if (clist != null) {
            for (int i = 0; i < clist.size(); i++) {
                City city = clist.get(i);
                city.isSelected = false;
                city.sequence = 0;
            }
        }
    }

    public static class City implements Serializable {
        /**
         * sequence is the 1-based position among selected cities, or 0 when the city is not
         * selected.
         */
        public int sequence;
        public boolean isSelected;
        public String city_id;
        public String city_name;
    }

}
