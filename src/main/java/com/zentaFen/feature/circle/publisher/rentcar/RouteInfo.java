/*
 * Carries the state of one route-publishing flow: the survey answers, the two fetched option
 * lists, the user's own route choice and the request counter that DrivingRouteModel uses.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import java.io.Serializable;

public class RouteInfo implements Serializable {

    public SurveyBean surveyBean;    // 问卷信息
    public CitysBean citysBean;      // 路线选项
    public RoutesBean routesBean;    // 热门路线推荐
    public UserRoute userRoute = new UserRoute();
    public int apiCount;

    /**
     * Returns false only when both lists are null or empty; one list with entries is enough.
     */
    public boolean hasRouteData() {
        if (citysBean == null || !citysBean.hasCities()) {
            if (routesBean == null || !routesBean.hasRoutes()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets only lists that DrivingRouteModel fetched, which it marks with firstLoad.
     */
    public void clearSelection() {
        if (citysBean != null && citysBean.firstLoad) {
            citysBean.resetSelection();
        }
        if (routesBean != null && routesBean.firstLoad) {
            routesBean.clearSelection();
        }
    }

}
