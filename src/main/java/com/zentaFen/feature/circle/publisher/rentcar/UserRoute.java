/*
 * Holds the route the user picked, which can be typed text, a hot route or a list of cities, and
 * turns it into one display string.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @apiNote 自定义路线
 */
public class UserRoute implements Serializable {

    public List<CitysBean.City> cities;       // 玩转路线
    public RoutesBean.Route route;            // 热门线路
    public String routeStr;                   // 自定义路线
    /**
     * Starts at -1 until a list position is recorded.
     */
    public int routePosition = -1;            // 线路所在条目位置
    public boolean confirmed; // 是否被确认

    /**
     * Uses the first form that is set, in this order: typed text, then the hot route's line, then
     * the city names joined by dashes. Returns null when none is set.
     */
    public String describeRoute() {
        if (!TextUtils.isEmpty(routeStr)) {
            return routeStr;
        }
        if (route != null) {
            return route.line;
        }
        if (cities != null && cities.size() > 0) {
            StringBuilder lineTxt = new StringBuilder();
            for (int i = 0; i < cities.size(); i++) {
                lineTxt.append(cities.get(i).city_name).append("—");
            }
            // Drops the trailing dash: cities A and B build "A—B—", which becomes "A—B". The size
            // check above guarantees at least one character to delete.
            lineTxt.deleteCharAt(lineTxt.length() - 1);
            return lineTxt.toString();
        }
        return null;
    }

    public boolean isCitiesEmpty() {
        return cities == null || cities.isEmpty();
    }

}
