/*
 * Gson model of the hot-route list, read from the JSON field "lines". It also holds a firstLoad
 * flag that is set on the client after a fetch. It is Serializable so it can travel inside a
 * RouteInfo.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @apiNote 热门路线集合
 */
public class RoutesBean implements Serializable {

    @SerializedName(value = "lines")
    public List<Route> routes;
    public boolean firstLoad;

    public boolean hasRoutes() {
        return routes != null && !routes.isEmpty();
    }

    public void clearSelection() {
        if (routes != null) {
            // Clears the isSelected flag on every route in the list; a null list is left as it is.
            for (int i = 0; i < routes.size(); i++) {
                routes.get(i).isSelected = false;
            }
        }
    }

    /**
     * One recommended route; HotRouteHolder shows its title and line.
     */
    public static class Route implements Serializable {
        public String title;
        public String line;
        public String page_unique_id;
        public boolean isSelected;    // 自定义的选中状态
    }
}
