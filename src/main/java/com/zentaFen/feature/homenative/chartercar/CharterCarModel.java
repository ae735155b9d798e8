/*
 * Loads the data for the charter, airport transfer and customized car home screens and hands each
 * result to observers through its own MediatorLiveData. Requests run asynchronously and results
 * are delivered with postValue, so they may arrive off the main thread. The home, config and
 * distance loaders post null on failure. Each home loader flattens its response into one list: the
 * header first, then each section turned into a bean by parseHomeItem, with hot-top sections
 * expanded into one entry per element. parseHomeItem also posts a coupon object to rentalCoupon
 * when it meets a couponBanner section, which loadRentalCoupon may later overwrite.
 */
package com.zentaFen.feature.homenative.chartercar;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonElement;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.ats.ATSLocalStorage;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.chartercar.bean.ATSHomeConfigBean;
import com.zentaFen.feature.homenative.chartercar.bean.ATSHomeDistanceBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterAdvantageBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHomeBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterHotTopBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterHotTopElementBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterMoreCarsBean;
import com.zentaFen.feature.homenative.chartercar.bean.CustomizedAdvantageBean;
import com.zentaFen.feature.homenative.chartercar.bean.CustomizedHotTopBean;
import com.zentaFen.feature.homenative.chartercar.bean.CustomizedHotTopElementBean;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.foreign.BaseRentCarModel;
import com.zentaFen.feature.homenative.foreign.bean.Benefit;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CharterCarModel extends BaseRentCarModel {

    /**
     * charterHomeData, atsHomeList, atsConfig, atsDistance and customizedHomeList each hold the
     * latest result of one loader, or null after that loader failed.
     */
    public MediatorLiveData<List<Object>> charterHomeData;//包车
    public MediatorLiveData<List<Object>> atsHomeList;//接送机
    public MediatorLiveData<ATSHomeConfigBean> atsConfig;//接送机
    public MediatorLiveData<ATSHomeDistanceBean> atsDistance;//接送机
    public MediatorLiveData<List<Object>> customizedHomeList;//定制车
    /**
     * Both loadRentalCoupon and parseHomeItem write this, so whichever posts last wins.
     */
    public MediatorLiveData<CrcRentalCoupon> rentalCoupon;//租车优惠券

    /**
     * All six live data start empty, so observers can be attached before any load runs.
     */
    public CharterCarModel() {
        super();
        charterHomeData = new MediatorLiveData<>();
        atsHomeList = new MediatorLiveData<>();
        atsConfig = new MediatorLiveData<>();
        atsDistance = new MediatorLiveData<>();
        customizedHomeList = new MediatorLiveData<>();
        rentalCoupon = new MediatorLiveData<>();
    }

    public void loadAtsHome() {
        String pickupCityId;
        // A stored flag of "1" selects the drop-off city; any other value, null included, selects
        // the pickup city. loadAtsConfig makes the same choice.
        if ("1".equals(ATSLocalStorage.getPickupOrDropOff())) {
            pickupCityId = ATSLocalStorage.getDropOffCityId();
        } else {
            pickupCityId = ATSLocalStorage.getPickupCityId();
        }
        ApiService.getBookApi()
                .loadATSHome(pickupCityId).subscribe(new ZResponseDataObserver<CharterCarHomeBean>(
                this) {
            @Override
            public void showErrorToast(ZHttpResponse<CharterCarHomeBean> t) {
                // An error response ends the same way as a thrown error or an empty body:
                // atsHomeList receives null.
                atsHomeList.postValue(null);
            }

            @Override
            public void onSuccess(CharterCarHomeBean carHomeBean) {
                List<Object> datas = new ArrayList<>();
                if (carHomeBean != null) {
                    // A missing header is replaced by an empty one, so a posted list always has a
                    // header item at index 0.
                    if (carHomeBean.header == null) {
                        carHomeBean.header = new CharterCarHeaderBean();
                    }
                    datas.add(carHomeBean.header);
                    if (carHomeBean.list != null) {
                        for (int i = 0; i < carHomeBean.list.size(); i++) {
                            HomeBean homeBean = carHomeBean.list.get(i);
                            // parseHomeItem returns null for uiTypes it does not handle, hotTop
                            // among them, so such sections add no item of their own. Any object it
                            // does return must implement IHomeItem, or this cast throws.
                            Object item = parseHomeItem(homeBean);
                            if (item != null) {
                                ((IHomeItem) item).uiType = homeBean.uiType;
                                datas.add(item);
                            }
                            // A hotTop section is expanded into one entry per non-null element.
                            // Example: sections [singleBanner, hotTop with two elements] give
                            // [header, SingleBanner, element0, element1], four entries, with
                            // element0 carrying the section title as headline.
                            if ("hotTop".equals(homeBean.uiType)) {
                                if (homeBean.data != null) {
                                    CharterHotTopBean topBean = GsonUtils.fromJson((JsonElement) homeBean.data, CharterHotTopBean.class);
                                    if (topBean != null) {
                                        if (topBean.hotTopList != null && !topBean.hotTopList.isEmpty()) {
                                            for (int k = 0; k < topBean.hotTopList.size(); k++) {
                                                CharterHotTopElementBean hotTopElementBean = topBean.hotTopList.get(k);
                                                if (hotTopElementBean != null) {
                                                    // Only the first element gets the section title as
                                                    // headline; later elements keep whatever headline
                                                    // the JSON gave them.
                                                    if (k == 0) {
                                                        hotTopElementBean.headline = topBean.title;
                                                    }
                                                    hotTopElementBean.uiType = homeBean.uiType;
                                                    datas.add(hotTopElementBean);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    atsHomeList.postValue(datas);
                } else {
                    atsHomeList.postValue(null);
                }
            }

            @Override
            public void onError(Throwable t) {
                atsHomeList.postValue(null);
            }
        });
    }

    public void loadAtsConfig() {
        String cityId;
        if ("1".equals(ATSLocalStorage.getPickupOrDropOff())) {
            cityId = ATSLocalStorage.getDropOffCityId();
        } else {
            cityId = ATSLocalStorage.getPickupCityId();
        }
        NetServerApi.getInstance().fetchAirportTransferConfig(cityId, new NetResponseListener2<Response<ATSHomeConfigBean>>() {
            @Override
            public void onSuccess(Response<ATSHomeConfigBean> response) {
                // A null response posts null; otherwise getData is posted as is, which may itself
                // be null.
                if (response != null) {
                    atsConfig.postValue(response.getData());
                } else {
                    atsConfig.postValue(null);
                }
            }

            @Override
            public void onError(String s, Throwable t) {
                atsConfig.postValue(null);
            }
        });
    }

    public void loadAtsDistance() {
        // When the flag is "1", the route runs from the drop-off landmark to the drop-off airport;
        // otherwise it runs from the pickup arrival landmark to the pickup landmark.
        boolean judgePickup = "1".equals(ATSLocalStorage.getPickupOrDropOff());
        JSONObject originJo = new JSONObject();
        JSONObject destJo = new JSONObject();
        try {
            originJo.put("landmarkId", judgePickup ? ATSLocalStorage.getDropOffLandmarkId() : ATSLocalStorage.getPickupArrivalLandmarkId());
            destJo.put("landmarkId", judgePickup ? ATSLocalStorage.getDropOffAirportId() : ATSLocalStorage.getPickupLandmarkId());
            // Only one endpoint gets lat and lng: the origin when the flag is "1", otherwise the
            // destination. The other endpoint is sent with its landmark id alone.
            if (judgePickup) {
                originJo.put("lat", ATSLocalStorage.getDropOffLandmarkLat());
                originJo.put("lng", ATSLocalStorage.getDropOffLandmarkLng());
            } else {
                destJo.put("lat", ATSLocalStorage.getPickupLandmarkLat());
                destJo.put("lng", ATSLocalStorage.getPickupLandmarkLng());
            }
        } catch (JSONException e) {
            // A JSONException is only logged; the request below still goes out with whatever
            // fields were put before it.
            e.printStackTrace();
        }
        NetServerApi.getInstance().calculateDistance(originJo, destJo, new NetResponseListener2<Response<ATSHomeDistanceBean>>() {
            @Override
            public void onSuccess(Response<ATSHomeDistanceBean> response) {
                // Unlike loadAtsConfig, a response whose data is null is treated the same as no
                // response.
                if (response != null && response.getData() != null) {
                    atsDistance.postValue(response.getData());
                } else {
                    atsDistance.postValue(null);
                }
            }

            @Override
            public void onError(String s, Throwable t) {
                atsDistance.postValue(null);
            }
        });
    }


    public void loadCharterCarHome() {
        // Charter uses its own stored city id, independent of the airport transfer pickup or
        // drop-off choice.
        ApiService.getBookApi().loadCharterCarHome(CharterLocalStorage.getCityId()).subscribe(new ZResponseDataObserver<CharterCarHomeBean>(
                this) {
            @Override
            public void showErrorToast(ZHttpResponse<CharterCarHomeBean> t) {
                charterHomeData.postValue(null);
            }

            @Override
            public void onSuccess(CharterCarHomeBean carHomeBean) {
                List<Object> datas = new ArrayList<>();
                if (carHomeBean != null) {
                    // Only a header that came from the server is saved through the charter
                    // storage. The empty default used when it is missing is not saved, so the
                    // stored header is left unchanged.
                    if (carHomeBean.header == null) {
                        carHomeBean.header = new CharterCarHeaderBean();
                    } else {
                        ZZCLocalStorage.getInstance().getCharterStorage().updateHeader(carHomeBean.header);
                    }
                    datas.add(carHomeBean.header);
                    if (carHomeBean.list != null) {
                        for (int i = 0; i < carHomeBean.list.size(); i++) {
                            HomeBean homeBean = carHomeBean.list.get(i);
                            Object item = parseHomeItem(homeBean);
                            if (item != null) {
                                ((IHomeItem) item).uiType = homeBean.uiType;
                                datas.add(item);
                            }
                            // Same hotTop expansion and first-element headline rule as in
                            // loadAtsHome.
                            if ("hotTop".equals(homeBean.uiType)) {
                                if (homeBean.data != null) {
                                    CharterHotTopBean topBean = GsonUtils.fromJson((JsonElement) homeBean.data, CharterHotTopBean.class);
                                    if (topBean != null) {
                                        if (topBean.hotTopList != null && !topBean.hotTopList.isEmpty()) {
                                            for (int k = 0; k < topBean.hotTopList.size(); k++) {
                                                CharterHotTopElementBean hotTopElementBean = topBean.hotTopList.get(k);
                                                if (hotTopElementBean != null) {
                                                    if (k == 0) {
                                                        hotTopElementBean.headline = topBean.title;
                                                    }
                                                    hotTopElementBean.uiType = homeBean.uiType;
                                                    datas.add(hotTopElementBean);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    charterHomeData.postValue(datas);
                } else {
                    charterHomeData.postValue(null);
                }
            }

            @Override
            public void onError(Throwable t) {
                charterHomeData.postValue(null);
            }
        });
    }

    /**
     * Same flattening as loadCharterCarHome, but with no city id, no header storage, and
     * customizedHotTop expanded instead of hotTop.
     */
    public void loadCustomizedHome() {
        ApiService.getBookApi().loadCustomizedHome().subscribe(new ZResponseDataObserver<CharterCarHomeBean>(
                this) {
            @Override
            public void showErrorToast(ZHttpResponse<CharterCarHomeBean> t) {
                customizedHomeList.postValue(null);
            }

            @Override
            public void onSuccess(CharterCarHomeBean carHomeBean) {
                List<Object> datas = new ArrayList<>();
                if (carHomeBean != null) {
                    if (carHomeBean.header == null) {
                        carHomeBean.header = new CharterCarHeaderBean();
                    }
                    datas.add(carHomeBean.header);
                    if (carHomeBean.list != null) {
                        for (int i = 0; i < carHomeBean.list.size(); i++) {
                            HomeBean homeBean = carHomeBean.list.get(i);
                            Object item = parseHomeItem(homeBean);
                            if (item != null) {
                                ((IHomeItem) item).uiType = homeBean.uiType;
                                datas.add(item);
                            }
                            // The customized beans follow the same first-element headline rule as
                            // hotTop.
                            if ("customizedHotTop".equals(homeBean.uiType)) {
                                if (homeBean.data != null) {
                                    CustomizedHotTopBean topBean = GsonUtils.fromJson((JsonElement) homeBean.data, CustomizedHotTopBean.class);
                                    if (topBean != null) {
                                        if (topBean.hotTopList != null && !topBean.hotTopList.isEmpty()) {
                                            for (int k = 0; k < topBean.hotTopList.size(); k++) {
                                                CustomizedHotTopElementBean hotTopElementBean = topBean.hotTopList.get(k);
                                                if (hotTopElementBean != null) {
                                                    if (k == 0) {
                                                        hotTopElementBean.headline = topBean.title;
                                                    }
                                                    hotTopElementBean.uiType = homeBean.uiType;
                                                    datas.add(hotTopElementBean);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    customizedHomeList.postValue(datas);
                } else {
                    customizedHomeList.postValue(null);
                }
            }

            @Override
            public void onError(Throwable t) {
                customizedHomeList.postValue(null);
            }
        });
    }

    public void loadRentalCoupon(String domain) {
        // Example: domain "ZZCATSAppLocalStorage" sends airportTransfer_home; any other domain,
        // null included, sends chartered_home.
        String businessType = "chartered_home";
        if ("ZZCATSAppLocalStorage".equals(domain)) {
            businessType = "airportTransfer_home";
        }
        String userId = ZZCApplication.getInstance().getAccount().getUserId();
        // The city id comes from charter storage for both business types.
        String cityId = CharterLocalStorage.getCityId();
        ApiService.getBookApi().crcRentalCoupon(businessType, userId, cityId).subscribe(new ZResponseDataObserver<CrcRentalCoupon>(this) {

            // This observer posts only from onSuccess and overrides no error callback, so nothing
            // here posts null when the request fails.
            @Override
            public boolean isToastEnabled() {
                return false;
            }

            @Override
            public void onSuccess(CrcRentalCoupon crcRentalCoupon) {
                if (crcRentalCoupon != null) {
                    // The response and each non-null coupon in it are tagged "chartered", whatever
                    // business type was requested.
                    crcRentalCoupon.homeFragmentType = "chartered";
                    if (crcRentalCoupon.list != null) {
                        for (int i = 0; i < crcRentalCoupon.list.size(); i++) {
                            CrcRentalCoupon.Coupon coupon = crcRentalCoupon.list.get(i);
                            if (coupon != null) {
                                coupon.itemHomeFragmentType = "chartered";
                            }
                        }
                    }
                }
                // Posted even when null, replacing any coupon that parseHomeItem posted earlier.
                rentalCoupon.postValue(crcRentalCoupon);
            }

        });
    }


    /**
     * Maps one home section to the bean its uiType names and returns null for any other uiType,
     * which callers then skip. uiType must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public final Object parseHomeItem(HomeBean<JsonElement> homeBean) {
        Object item = null;
        JsonElement jsonElement = homeBean.data;
        String uiType = homeBean.uiType;
        //根据uiType进行分发
        switch (uiType) {
            case "singleBanner":
            case "singleBannerA":
            case "singleBannerB":
                item = SingleBanner.fromBean(homeBean);
                break;
            // An interval section with no data still yields a default IntervalBean, so the section
            // stays in the list.
            case "interval": {
                if (jsonElement != null) {
                    item = GsonUtils.fromJson(jsonElement, IntervalBean.class);
                } else {
                    item = new IntervalBean();
                }
                break;
            }
            case "moreCars":
                item = GsonUtils.fromJson(jsonElement, CharterMoreCarsBean.class);
                break;
            case "benefit":
            case "benefit2":
                item = GsonUtils.fromJson(jsonElement, Benefit.class);
                break;
            case "advantage":
                item = GsonUtils.fromJson(jsonElement, CharterAdvantageBean.class);
                break;
            case "serviceAdvantage":
                item = GsonUtils.fromJson(jsonElement, CustomizedAdvantageBean.class);
                break;
            case "couponBanner": {
                // The couponBanner item is a CrcRentalCoupon built with true. The same object is
                // posted to rentalCoupon at once, so rentalCoupon observers receive it during home
                // parsing, before any loadRentalCoupon result replaces it.
                CrcRentalCoupon rentalCoupon = new CrcRentalCoupon(true);
                this.rentalCoupon.postValue(rentalCoupon);
                item = rentalCoupon;
                break;
            }
        }
        //未处理模块 返回null
        return item;
    }
}
