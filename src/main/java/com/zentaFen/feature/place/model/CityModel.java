/*
 * Issues the city-picker HTTP requests: an IP lookup, the full region list, a history lookup and a
 * keyword search. Each method builds a GET RequestCall against NetConfig.getBookUrl(), flagged for
 * main-thread callbacks, and runs it through XOkHttpUtils with an anonymous ResponseCallback.
 * Responses that validateResponse rejects are dropped without notifying the caller, and errors for
 * which handleNetworkError returns true are not forwarded either. The class holds no state, so
 * calls are independent.
 */
package com.zentaFen.feature.place.model;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.place.model.bean.AllRegionsDataNew;
import com.zentaFen.feature.place.model.bean.CityChinaBean;
import com.zentaFen.feature.place.model.bean.HistoryBean;
import com.zentaFen.feature.place.model.bean.Place;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.calneno.common.util.SPUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class CityModel {

    /**
     * Delegates to runIfNotNull, so passing null is a no-op.
     */
    public static void runSafely(Runnable runnable) {
        runIfNotNull(runnable);
    }

    public static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Requests the ipRegion endpoint and stores the returned isInChina flag under
     * key_location_china; the runnable carries no data, only signals that the request finished,
     * and may be null.
     */
    public void loadCityByIp(Runnable runnable){
        String url = NetConfig.getBookUrl()+"/car/api/basic/ipRegion";
        RequestCall requestCall = IOkHttpUtils.get().url(url).build().setCallbackInMainThread(true);

        final Runnable innerCallback = runnable;
        XOkHttpUtils.getInstance().execute(requestCall, new ResponseCallback<CityChinaBean>(){

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onResponse(Response<CityChinaBean> response, int id) {
                super.onResponse(response, id);
                // The finally block runs the runnable whether the response was valid, had no data,
                // or storing threw, so a caller waiting on it is released on each path through
                // onResponse.
                try {
                    if (validateResponse(response,id) && response.getData() != null) {
                        CityChinaBean cityChinaBean = response.getData();
                        // Written only for a valid response with non-null data; otherwise any
                        // previously stored value is left unchanged.
                        SPUtils.putBoolean("key_location_china", cityChinaBean.isInChina);
                    }
                } finally {
                    runSafely(innerCallback);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors leave the stored flag untouched but still run the runnable.
                runSafely(innerCallback);
            }

        });
    }

    /**
     * Fetches the region list for a city; the listener may be null, in which case results and
     * errors are discarded.
     */
    public void loadAllRegions(String city, final NetResponseListener<AllRegionsDataNew> linsenter) {
        String url = buildCityListUrl(city);
        RequestCall requestCall = IOkHttpUtils.get().url(url).build().setCallbackInMainThread(true);
        XOkHttpUtils.getInstance().execute(requestCall, new ResponseCallback<AllRegionsDataNew>(){

            @Override
            public void onResponse(Response<AllRegionsDataNew> response, int id) {
                super.onResponse(response,id);
                if (!validateResponse(response,id)){
                    return;
                }
                if (linsenter != null) {
                    linsenter.onSuccess(response.getData());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // onError is forwarded with a null first argument, and only when
                // handleNetworkError does not claim the exception.
                if (linsenter != null && !handleNetworkError(e)) {
                    linsenter.onError(null,e);
                }
            }
        });
    }

    /**
     * Builds the query by plain concatenation: for city Paris the URL ends with
     * /app/v4/basic/cityList?lang= followed by the current language and then &city=Paris. The city
     * is not URL-encoded, and a null city becomes the text null.
     */
    public String buildCityListUrl(String city) {
        return NetConfig.getBookUrl() + "/app/v4/basic/cityList" + "?lang="+LanguageUtils.getCurrentLanguage()+"&city="+city;
    }

    /**
     * Requests history near the given coordinates for the current account. The listener must be
     * non-null, since each callback, including onBefore, calls it without a check.
     */
    public void loadHistory(NetResponseListener2<HistoryBean> linsenter, String lng, String lat) {
        String url = NetConfig.getBookUrl() + "/app/v1/basic/history";
        // String.valueOf turns a null user action id into the text null rather than omitting the
        // parameter.
        String userActionId = ZZCApplication.getInstance().getAccount().getUserActionId();
        RequestCall requestCall = IOkHttpUtils.get().url(url)
                .addParams("service_code", String.valueOf(userActionId))
                .addParams("lng", lng)
                .addParams("lat", lat)
                .build()
                .setCallbackInMainThread(true);

        final NetResponseListener2<HistoryBean> innerCallback = linsenter;
        XOkHttpUtils.getInstance().execute(requestCall, new ResponseCallback<HistoryBean>(){

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Lifecycle hooks are forwarded too: onBefore passes the outgoing request to
                // onRequest, and onAfter hands its id to onStatusCode.
                innerCallback.onRequest(request,id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                innerCallback.onStatusCode(id);
            }

            @Override
            public void onResponse(Response<HistoryBean> response, int id) {
                super.onResponse(response,id);
                if (!validateResponse(response,id)){
                    return;
                }
                innerCallback.onSuccess(response.getData());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (handleNetworkError(e)){
                    return;
                }
                innerCallback.onError(null,e);
            }
        });
    }

    /**
     * Searches places by keyword in the current language. Unlike loadAllRegions, the listener is
     * used without a null check, so it must not be null.
     */
    public void searchCities(String city, final NetResponseListener<List<Place>> linsenter) {
        String url = NetConfig.getBookUrl() + "/app/v2/basic/searchCity";
        RequestCall requestCall = IOkHttpUtils.get().url(url).addParams("keyword", city).addParams("lang", LanguageUtils.getCurrentLanguage()).build().setCallbackInMainThread(true);
        XOkHttpUtils.getInstance().execute(requestCall, new ResponseCallback<List<Place>>(){

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onResponse(Response<List<Place>> response, int id) {
                super.onResponse(response, id);
                if(!validateResponse(response,id)){
                    return;
                }
                linsenter.onSuccess(response.getData());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (handleNetworkError(e)){
                    return;
                }
                linsenter.onError(null, e);
            }
        });
    }

}
