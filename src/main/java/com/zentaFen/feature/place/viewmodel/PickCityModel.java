/*
 * Loads cities, counties and a country's hot cities from the app's API and publishes each result
 * through its own LiveData. Each load subscribes a ZResponseDataObserver built with this view
 * model, keeps the successful value in the observer and posts it when the request finishes. The
 * three loads share no state and may run in any order.
 */
package com.zentaFen.feature.place.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.place.model.bean.AllCitiesData;
import com.zentaFen.feature.place.model.bean.AllCountiesData;
import com.zentaFen.feature.place.model.bean.HotCitiesData;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;

public class PickCityModel extends RxLifeViewModel {
    public final MutableLiveData<AllCountiesData> countiesLiveData = new MutableLiveData<>();
    public final MutableLiveData<HotCitiesData> hotCitiesLiveData = new MutableLiveData<>();
    public final MutableLiveData<AllCitiesData> citiesLiveData = new MutableLiveData<>();

    public MutableLiveData<AllCitiesData> getCitiesLiveData() {
        return citiesLiveData;
    }

    public MutableLiveData<AllCountiesData> getCountiesLiveData() {
        return countiesLiveData;
    }

    public void loadCitiesByCountry(String countryID) {

        // Cities come from getBookApi while the other two loads use getMainApi; all three pass the
        // current language.
        ApiService.getBookApi()
                .getAllCitiesByCountry(countryID, LanguageUtils.getCurrentLanguage())
                .subscribe(new ZResponseDataObserver<AllCitiesData>(this) {
                    // Holds the value from onSuccess until onFinish; if onFinish runs without a
                    // prior onSuccess, the field is still null and null is posted, so observers
                    // must handle null.
                    public AllCitiesData cityResult;

                    @Override
                    public void onSuccess(AllCitiesData t) {
                        cityResult = t;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // postValue hands the value to the main thread, so it may be called from
                        // the request's thread; if several posts land before the main thread runs,
                        // observers see only the last.
                        getCitiesLiveData().postValue(cityResult);
                    }
                });
    }

    public void loadCountiesByState(String stateID) {

        ApiService.getMainApi()
                .getCountriesByState(stateID, LanguageUtils.getCurrentLanguage())
                .subscribe(new ZResponseDataObserver<AllCountiesData>(this) {
                    public AllCountiesData countyResult;

                    @Override
                    public void onSuccess(AllCountiesData t) {
                        countyResult = t;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getCountiesLiveData().postValue(countyResult);
                    }
                });
    }

    public void loadHotCitiesByCountry(String countryID) {
        // 请求国家热门城市
        ApiService.getMainApi()
                .getHotCitiesByCountry(countryID, LanguageUtils.getCurrentLanguage())
                .subscribe(new ZResponseDataObserver<HotCitiesData>(this) {
                    public HotCitiesData hotCityResult;

                    @Override
                    public void onSuccess(HotCitiesData t) {
                        hotCityResult = t;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getHotCitiesLiveData().postValue(hotCityResult);
                    }
                });

    }

    public MutableLiveData<HotCitiesData> getHotCitiesLiveData() {
        return hotCitiesLiveData;
    }
}
