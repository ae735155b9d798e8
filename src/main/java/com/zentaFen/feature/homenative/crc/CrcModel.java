/*
 * Builds the ordered item list for a rental home page from a server response and publishes it,
 * along with rental coupon data, through LiveData for observers. locate chooses between a fresh
 * device fix and stored coordinates, and both paths end in fetchRentals; loadCachedData asks a
 * cache endpoint for the same shape of data. Both response handlers put a header first, then turn
 * each server row into a typed bean through createItem, which switches on the row's uiType string.
 * adBanner is state shared across one pass: an "adBanner" row sets it, a later "adInterval" row
 * reads it, and each response clears it.
 */
package com.zentaFen.feature.homenative.crc;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonElement;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.crc.bean.CrcBean;
import com.zentaFen.feature.homenative.crc.bean.CrcGuideBean;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.bean.HelpBanner2Bean;
import com.zentaFen.feature.homenative.foreign.BaseRentCarModel;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.feature.homenative.foreign.bean.Benefit;
import com.zentaFen.feature.homenative.foreign.bean.FourBanner;
import com.zentaFen.feature.homenative.foreign.bean.HomeAdBannerBean;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.bean.ThreeBannerA;
import com.zentaFen.feature.homenative.foreign.bean.ThreeBannerB;
import com.zentaFen.feature.homenative.foreign.bean.TwoBottomBanner;
import com.zentaFen.feature.homenative.foreign.bean.TwoTopBanner;
import com.zentaFen.feature.homenative.motorhome.bean.MHCommentListBean;
import com.zentaFen.feature.landmark.model.LandmarkLatLng;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CrcModel extends BaseRentCarModel {

    /**
     * Holds the header followed by the row beans; fetchRentals posts null on error, on a null body
     * or on a failed response, so observers must handle null.
     */
    public MediatorLiveData<List<Object>> homeItems = new MediatorLiveData<>();
    /**
     * Fed from two places: the placeholder built for a "couponBanner" row, and the result of
     * fetchRentalCoupon, whichever posts last.
     */
    public MediatorLiveData<CrcRentalCoupon> couponData = new MediatorLiveData<>();
    public HomeAdBannerBean adBanner;

    /**
     * Rows are handled in list order, so "adInterval" gives a spacer only when an earlier
     * "adBanner" row in the same response produced a bean. For rows [adBanner, adInterval] with
     * one info-card ad, the result is [HomeAdBannerBean, IntervalBean]; with no ads it is [null,
     * null], and the caller drops both. An unknown uiType also returns null and is skipped.
     */
    private Object createItem(HomeBean<JsonElement> homeBean) {
        JsonElement data = homeBean.data;
        switch (homeBean.uiType) {
            case "threeBannerA":
                return GsonUtils.fromJson(data, ThreeBannerA.class);
            case "threeBannerB":
                return GsonUtils.fromJson(data, ThreeBannerB.class);
            case "twoBannerTop":
                return GsonUtils.fromJson(data, TwoTopBanner.class);
            case "twoBannerBottom":
                return GsonUtils.fromJson(data, TwoBottomBanner.class);
            case "fourBanner":
                return GsonUtils.fromJson(data, FourBanner.class);
            case "singleBanner":
            case "singleBannerA":
            case "singleBannerB":
                return SingleBanner.fromBean(homeBean);
            case "adBanner":
                // loadAdBanner clears the field and only returns its result, so it must be stored
                // here for the later "adInterval" check.
                adBanner = loadAdBanner();
                return adBanner;
            case "benefit":
            case "benefit2":
                return GsonUtils.fromJson(data, Benefit.class);
            case "cycleCard":
                return GsonUtils.fromJson(data, MHCommentListBean.class);
            case "CRCOrderAssist":
                return new AssistantBean();
            case "adInterval":
                return adBanner!=null? new IntervalBean():null;
            case "interval":
                // A row with no data still yields a default spacer.
                return data == null ? new IntervalBean() : GsonUtils.fromJson(data, IntervalBean.class);
            case "couponBanner":
                CrcRentalCoupon coupon = new CrcRentalCoupon(true);
                // Posting the placeholder here lets coupon observers react as soon as the list is
                // built, before any separate coupon request returns.
                couponData.postValue(coupon);
                return coupon;
            case "helpBanner":
                return GsonUtils.fromJson(data, CrcGuideBean.class);
            case "helpBanner2":
                return GsonUtils.fromJson(data, HelpBanner2Bean.class);
            default:
                return null;
        }
    }

    /**
     * Wraps only the first ad from getInfoCardAds; returns null when that list is null or empty.
     * The field is set to null as a side effect, and callers decide whether to store the result.
     */
    public final HomeAdBannerBean loadAdBanner() {
        adBanner = null;
        List<AdBean> arr = getInfoCardAds();
        if (arr != null && arr.size() > 0) {
            HomeAdBannerBean bean = new HomeAdBannerBean();
            bean.adBean = arr.get(0);
            return bean;
        }
        return null;
    }

    public final void fetchRentalsWithStoredLocation() {
        // With nothing stored, empty strings are passed on unchanged to the request.
        String lng = CrcLocalStorage.getPref("m_zzc_crc_get_lng", "");
        String lat = CrcLocalStorage.getPref("m_zzc_crc_get_lat", "");
        fetchRentals(lng, lat);
    }

    public void locate(Context context) {
        // Only mode 1 asks for a device fix. Success sets mode 2 and failure sets -1, so later
        // calls to locate skip the fix and use stored coordinates.
        if (ZZCLocalStorage.getInstance().getCrcStorage().saveMode == 1) {
            if (locationFetcher == null) {
                // Built once and reused, so the context and listener from the first call stay in
                // use.
                locationFetcher = new LocationFetcher.Builder()
                        .setContext(context)
                        .setTimeout(2000)
                        .setUseLastKnownLocation(false)
                        .setLevel(0).setMode(0)
                        .setListener(new LocationFetcher.RequestLocationListener() {

                            @Override
                            public boolean startActivityForResult(Intent intent, int requestCode) {
                                return false;
                            }

                            @Override
                            public void onSuccess(LocationResultData locationData) {
                                // A null result or invalid coordinates take the same path as a
                                // failure.
                                if (locationData != null && LandmarkLatLng.isValidLatLng(locationData.lat, locationData.lng)) {
                                    ZZCLocalStorage.getInstance().getCrcStorage().saveMode = 2;//定位成功
                                    // The request takes longitude before latitude, matching the
                                    // order of the fetchRentals parameters.
                                    fetchRentals(String.valueOf(locationData.lng), String.valueOf(locationData.lat));
                                } else {
                                    onFail(-1);
                                }
                            }

                            @Override
                            public void onFail(int errorCode) {
                                ZZCLocalStorage.getInstance().getCrcStorage().saveMode = -1;
                                fetchRentalsWithStoredLocation();
                            }
                        }).build();
            }
            locationFetcher.requestByMode();
        } else {
            fetchRentalsWithStoredLocation();
        }
    }

    /**
     * 按经纬度加载首页列表数据
     */
    public final void fetchRentals(String lng, String lat) {
        // When no city code is stored, the fixed default code is sent.
        ApiService.getBookApi()
                .internalRent("cn", CrcLocalStorage.getPref("m_zzc_crc_get_city_code","460200"), lng, lat)
                .subscribe(new ZResponseDataObserver<CrcBean>(this) {

                    @Override
                    public void onError(Throwable e) {
                        homeItems.postValue(null);
                    }

                    @Override
                    public void onSuccess(CrcBean carBean) {
                        if (carBean != null) {
                            List<Object> list = new ArrayList<>();
                            // A header sent by the server is saved to storage; a missing one is
                            // replaced with an empty bean, so index 0 of the posted list is a
                            // header in both cases.
                            if (carBean.header == null) {
                                carBean.header = new CrcHeadersBean();
                            } else {
                                ZZCLocalStorage.getInstance().getCrcStorage().saveHeaders(carBean.header);
                            }
                            list.add(carBean.header);
                            if (carBean.list != null) {
                                for (int i = 0; i < carBean.list.size(); i++) {
                                    // Unlike loadCachedData, this loop does not skip null rows.
                                    HomeBean row = carBean.list.get(i);
                                    Object item = createItem(row);
                                    if (item != null) {
                                        // The cast requires every bean that createItem returns to
                                        // be an IHomeItem; the row's uiType is copied onto it so
                                        // the adapter can tell the variants apart.
                                        IHomeItem rowData = ((IHomeItem) item);
                                        rowData.uiType = row.uiType;
                                        list.add(rowData);
                                    }
                                }
                            }
                            homeItems.postValue(list);
                        } else {
                            homeItems.postValue(null);
                        }
                        // Clearing here means an "adInterval" row in the next response depends
                        // only on that response's own "adBanner" row.
                        adBanner = null;
                    }

                    @Override
                    public void showErrorToast(ZHttpResponse<CrcBean> resp) {
                        // A failed response also posts null, so observers get the same signal as
                        // for a network error.
                        homeItems.postValue(null);
                    }
                });
    }

    /**
     * Same row building as fetchRentals, with these differences: toasts are off, null rows are
     * skipped, the header is not saved, and no null is posted on failure, so a failed cache
     * request leaves the current list in place.
     */
    public void loadCachedData() {
        String lng = CrcLocalStorage.getPref("m_zzc_crc_get_lng", "");
        String lat = CrcLocalStorage.getPref("m_zzc_crc_get_lat", "");
        ApiService.getBookApi()
                .internalRentCache("cn", CrcLocalStorage.getPref("m_zzc_crc_get_city_code","460200"), lng, lat)
                .subscribe(new ZResponseDataObserver<CrcBean>(this) {
                    @Override
                    public boolean isToastEnabled() {
                        return false;
                    }

                    @Override
                    public void onSuccess(CrcBean carBean) {
                        if (carBean != null) {
                            List<Object> list = new ArrayList<>();
                            if (carBean.header == null) {
                                carBean.header = new CrcHeadersBean();
                            }
                            list.add(carBean.header);
                            if (carBean.list != null) {
                                for (HomeBean row : carBean.list) {
                                    if (row != null) {
                                        Object item = createItem(row);
                                        if (item != null) {
                                            IHomeItem rowData = ((IHomeItem) item);
                                            rowData.uiType = row.uiType;
                                            list.add(rowData);
                                        }
                                    }
                                }
                            }
                            homeItems.postValue(list);
                        }
                        adBanner = null;
                    }
                });
    }

    /**
     * Toasts are off, so a failed coupon request stays silent and couponData keeps its last value.
     */
    public void fetchRentalCoupon() {
        ApiService.getBookApi().crcRentalCoupon("home_coupon619",
                ZZCApplication.getInstance().getAccount().getUserId(), CrcLocalStorage.getWCityId())
                .subscribe(new ZResponseDataObserver<CrcRentalCoupon>(this) {
                    @Override
                    public boolean isToastEnabled() {
                        return false;
                    }

                    @Override
                    public void onSuccess(CrcRentalCoupon rentalCoupon) {
                        couponData.postValue(rentalCoupon);
                    }
                });
    }

}
