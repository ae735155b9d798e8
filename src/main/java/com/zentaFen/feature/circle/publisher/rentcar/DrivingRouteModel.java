/*
 * Fetches the two route lists a rent-car publisher page needs for a RouteInfo: the city list
 * (CitysBean) and the hot-route list (RoutesBean). It requests only the lists the RouteInfo lacks.
 * It then posts the RouteInfo through routeLiveData once both are accounted for.
 * RouteInfo.apiCount counts progress: setRouteInfo adds one for each list already present, each
 * finished request adds one through countFinished, and reaching 2 posts. Both requests read the
 * pickup data from routeInfo.surveyBean, so routeInfo must be assigned before either load starts.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonObject;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;

public class DrivingRouteModel extends RxLifeViewModel {

    public RouteInfo routeInfo;
    /**
     * Observers receive the RouteInfo itself once both lists are in place; postValue lets this
     * happen from any thread.
     */
    public MediatorLiveData<RouteInfo> routeLiveData = new MediatorLiveData<>();

    public void setRouteInfo(RouteInfo info) {
        if (info == null) {
            info = new RouteInfo();
        }
        // Resets the counter so a value left from an earlier round cannot reach 2 early. For
        // example, with cities present and routes missing it ends this method at 1, and the routes
        // request's finish lifts it to 2.
        info.apiCount = 0;
        // Assigned before the loads below because both of them read routeInfo.surveyBean.
        routeInfo = info;
        if (info.citysBean == null || !info.citysBean.hasCities()) {
            // 没有获取常用路线
            loadRouteCitys();
        } else {
            info.apiCount += 1;
        }
        if (info.routesBean == null || !info.routesBean.hasRoutes()) {
            // 没有获取线路推荐
            loadHotRoutes();
        } else {
            info.apiCount += 1;
        }
        // Both lists were already present, so nothing was requested and the RouteInfo is published
        // at once; the counter goes back to 0 first.
        if (info.apiCount == 2) {
            info.apiCount = 0;
            routeLiveData.postValue(info);
        }
    }

    public void loadHotRoutes() {
        JsonObject param = new JsonObject();
        param.addProperty("pickup_city", routeInfo.surveyBean.pickupCity);
        param.addProperty("days", routeInfo.surveyBean.daysCount);
        ApiService.getZjqApi()
                .loadRenCarHotRoutes(param.toString())
                .subscribe(new ZResponseDataObserver<RoutesBean>(this) {
                    @Override
                    public void onSuccess(RoutesBean data) {
                        // Marks freshly fetched data so RouteInfo.clearSelection will reset the
                        // selections made in it.
                        data.firstLoad = true;
                        routeInfo.routesBean = data;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Counts this request as finished; the post happens only when the other
                        // list is also done.
                        onRequestFinished(DrivingRouteModel.this);
                    }
                });
    }

    public void loadRouteCitys() {
        JsonObject param = new JsonObject();
        param.addProperty("pickup_city", routeInfo.surveyBean.pickupCity);
        ApiService.getZjqApi()
                .loadRenCarRouteCitys(param.toString())
                .subscribe(new ZResponseDataObserver<CitysBean>(this) {
                    @Override
                    public void onSuccess(CitysBean data) {
                        data.firstLoad = true;
                        routeInfo.citysBean = data;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        onRequestFinished(DrivingRouteModel.this);
                    }
                });
    }

    public static void onRequestFinished(DrivingRouteModel model) {
        model.countFinished();
    }

    public final void countFinished() {
        // Shared by both requests' finish callbacks and by the pre-counted lists from
        // setRouteInfo.
        routeInfo.apiCount += 1;
        // Posts only on the step to exactly 2, so a single finished request with the other list
        // still missing does not publish.
        if (routeInfo.apiCount == 2) {
            routeLiveData.postValue(routeInfo);
        }
    }
}
