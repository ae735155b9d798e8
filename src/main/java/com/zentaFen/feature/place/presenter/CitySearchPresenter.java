/*
 * Runs a city search for the view: a keyword goes to CityModel.searchCities, and found places are
 * stamped with that keyword before showPlaces receives them.
 */
package com.zentaFen.feature.place.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zentaFen.feature.place.model.CityModel;
import com.zentaFen.feature.place.model.bean.Place;
import com.zentaFen.feature.place.support.mvpview.ICitySearchView;
import com.zentaFen.network.xapi.response.NetResponseListener;

import java.util.List;

public class CitySearchPresenter extends BasePresenter<ICitySearchView> {

    public CityModel cityModel = new CityModel();

    public boolean enableHistory;
    public boolean enableLocation;

    public CitySearchPresenter(Context context, ICitySearchView view) {
        super(context, view);
    }

    public void setOptions(boolean enableHistory, boolean enableLocation) {
        this.enableHistory = enableHistory;
        this.enableLocation = enableLocation;
    }

    /**
     * A null or empty keyword shows an error without a request. A null or empty result and an
     * error both only hide loading, so showPlaces is called only for a non-empty list.
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            view.showError();
            return;
        }

        cityModel.searchCities(keyword, new NetResponseListener<List<Place>>() {
            @Override
            public void onSuccess(List<Place> result) {
                if (result == null || result.isEmpty()) {
                    view.hideLoading();
                    return;
                }
                for (Place place : result) {
                    // Each place keeps the keyword that found it.
                    place._keyword = keyword;
                }
                view.showPlaces(result);
            }

            @Override
            public void onError(String message, Throwable e) {
                view.hideLoading();
            }
        });
    }
}
