/*
 * Presenter that searches nearby locations. It builds the common params plus app type, system,
 * channel, location, search text and the append_city flag, signs them, and requests the
 * nearby-location URL. Results go to the view's onLocationsLoaded with the search text and a flag
 * that is true when appendCity is 0. Success needs nested status 200 with code 0, top-level code 0
 * and non-null data. The list then starts with city_info when its id is nonzero, followed by the
 * results; with no results it holds only the search text.
 */
package com.calneno.shortvideo.presenter;

import android.content.Context;

import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.presenter.contract.PublishLocationContract;
import com.calneno.shortvideo.publish.model.NearByGroup;
import com.calneno.shortvideo.publish.model.status.LocationChildStatusGroup;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishLocationPresenter extends RxPresenter<PublishLocationContract.View> implements PublishLocationContract.Presenter {

    @Override
    public void searchLocation(Context context, String location, final String search, final int appendCity) {
        Map<String, String> param = buildCommonParams();
        param.put("app_type", VideoSDK.getInstance().getAppSourceName());
        param.put("app_sys", "android");
        // The app_channel parameter carries the SDK's base URL value.
        param.put("app_channel", VideoSDK.getInstance().getBaseUrl());
        param.put("location", location);
        param.put("search", search);
        param.put("append_city", String.valueOf(appendCity));
        // The signature covers every parameter put above and is added last under _sign.
        String sign = TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), param);
        param.put("_sign", sign);
        HttpUtils.request(context, UrlUtils.nearbyLocationUrl, param, new ResponseCallback<NearByGroup, LocationChildStatusGroup>() {
            @Override
            public void onFailure(String msg, Throwable e) {
                if (view != null) {
                    // appendCity == 0 is passed on every path, so the view receives the same flag
                    // for success and for failure.
                    view.onLocationsLoaded(false, new ArrayList<>(), search, appendCity == 0);
                }
            }

            @Override
            public void onSuccess(Response<NearByGroup, LocationChildStatusGroup> response) {
                if (response.getStatus() != null && response.getStatus().childIndex != null &&
                        response.getStatus().childIndex.status == 200 && response.getStatus().childIndex.code == 0) {
                    if (response.getCode() == 0 && response.getData() != null && response.getData().nearByIndex != null &&
                            response.getData().nearByIndex.data != null) {
                        // The list is typed Object because it may hold the city info object,
                        // location entries or the plain search String.
                        List<Object> locations = new ArrayList<Object>();
                        if (!WK.isCollectionEmpty(response.getData().nearByIndex.data.list)) {
                            // city_info is prepended only when there are results and its id is
                            // nonzero. With id 0, only the list entries are returned.
                            if (response.getData().nearByIndex.data.city_info != null && response.getData().nearByIndex.data.city_info.id != 0) {
                                locations.add(response.getData().nearByIndex.data.city_info);
                            }
                            locations.addAll(response.getData().nearByIndex.data.list);
                        } else {
                            // With no results, a non-empty search string becomes the only entry.
                            // An empty search gives an empty list that is still reported as
                            // success.
                            if (!WK.isTextEmpty(search)) {
                                locations.add(search);
                            }
                        }
                        if (view != null) {
                            view.onLocationsLoaded(true, locations, search, appendCity == 0);
                        }
                    } else {
                        if (view != null) {
                            view.onLocationsLoaded(false, new ArrayList<>(), search, appendCity == 0);
                        }
                    }
                } else {
                    if (view != null) {
                        view.onLocationsLoaded(false, new ArrayList<>(), search, appendCity == 0);
                    }
                }
            }
        });
    }
}
