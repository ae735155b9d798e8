/*
 * Fetches the motorhome home page for the current language and the stored region and city, turns
 * the response into a flat list of row objects, and posts that list to listLiveData for observers.
 * There are two entry points that build the list the same way: loadCachedData calls the cache
 * endpoint, and loadMotorHome calls the live endpoint and also stores the header. Each list starts
 * with the header, followed by one object per recognised HomeBean in server order, converted by
 * parseItem. The adBanner field carries state between parseItem calls within one list build and is
 * cleared at the end of every onSuccess.
 */
package com.zentaFen.feature.homenative.motorhome;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonElement;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.foreign.BaseRentCarModel;
import com.zentaFen.feature.homenative.foreign.bean.FourBanner;
import com.zentaFen.feature.homenative.foreign.bean.HomeAdBannerBean;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.bean.ThreeBannerB;
import com.zentaFen.feature.homenative.foreign.bean.TwoBottomBanner;
import com.zentaFen.feature.homenative.foreign.bean.TwoTopBanner;
import com.zentaFen.feature.homenative.motorhome.bean.MHBean;
import com.zentaFen.feature.homenative.motorhome.bean.MHCommentListBean;
import com.zentaFen.feature.homenative.motorhome.bean.MHGuideBean;
import com.zentaFen.feature.homenative.motorhome.bean.MHHeadersBean;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MotorHomeModel extends BaseRentCarModel {
    /**
     * Observers receive either a list whose first element is an MHHeadersBean, or null when the
     * live load fails or returns no data; the cache path never posts null.
     */
    public final MediatorLiveData<List<Object>> listLiveData = new MediatorLiveData<>();
    /**
     * Set while a list is being built when an adBanner row is parsed, so a later adInterval row in
     * the same list can check it.
     */
    public HomeAdBannerBean adBanner;

    public void loadCachedData() {
        // Region and city come from stored preferences and fall back to fixed default ids when
        // nothing is stored; loadMotorHome uses the same keys and defaults.
        ApiService.getBookApi().motorHomeCache(
                LanguageUtils.getCurrentLanguage(),
                MHLocalStorage.readPrefWithDefault("m_get_city_region", "10095"),
                MHLocalStorage.readPrefWithDefault("m_get_city", "2314"))
                .subscribe(new ZResponseDataObserver<MHBean>(this) {
                    @Override
                    public boolean isToastEnabled() {
                        // Returning false opts this cache request out of the base observer's toast
                        // hook.
                        return false;
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(MHBean data) {
                        // A null cache payload posts nothing, so observers keep whatever list they
                        // already hold.
                        if (data != null) {
                            List<Object> items = new ArrayList<>();
                            // A placeholder header is substituted when one is missing, so the list
                            // always starts with a header object; this cache path never stores it.
                            if (data.header == null) {
                                data.header = new MHHeadersBean();
                            }

                            items.add(data.header);

                            if (data.list != null) {
                                for (HomeBean bean : data.list) {
                                    // Unknown ui types and conversions that yield null are
                                    // skipped, so the list can have fewer rows than data.list.
                                    Object item = parseItem(bean);
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                            }

                            getListLiveData().postValue(items);
                        }

                        // Cleared so the next build does not see a banner left over from this
                        // response.
                        adBanner = null;
                    }
                });
    }

    public void loadMotorHome() {
        ApiService.getBookApi().motorHome(
                LanguageUtils.getCurrentLanguage(),
                MHLocalStorage.readPrefWithDefault("m_get_city_region", "10095"),
                MHLocalStorage.readPrefWithDefault("m_get_city", "2314"))
                .subscribe(new ZResponseDataObserver<MHBean>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<MHBean> response) {
                        // Posts null instead of showing a toast, so observers see a failed
                        // response the same way as an error; the override does not call super.
                        getListLiveData().postValue(null);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(MHBean data) {
                        if (data != null) {
                            List<Object> items = new ArrayList<>();
                            if (data.header == null) {
                                data.header = new MHHeadersBean();
                            } else {
                                // Only a header the server actually sent is saved; the empty
                                // placeholder in the branch above never overwrites storage.
                                ZZCLocalStorage.getInstance().getMotorhomeStorage().saveHeaders(data.header);
                            }

                            items.add(data.header);

                            if (data.list != null) {
                                for (HomeBean bean : data.list) {
                                    Object item = parseItem(bean);
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                            }

                            getListLiveData().postValue(items);
                        } else {
                            // A successful call with no payload is reported to observers as null,
                            // the same as a failure.
                            getListLiveData().postValue(null);
                        }

                        adBanner = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors also post null, so observers must handle a null
                        // list.
                        getListLiveData().postValue(null);
                    }
                });
    }

    public MediatorLiveData<List<Object>> getListLiveData() {
        return listLiveData;
    }

    /**
     * Maps a row's uiType to a bean, deserialising the row's JSON payload with Gson where needed.
     * For example, fourBanner gives a FourBanner parsed from item.data; singleBannerA,
     * singleBannerB and singleBanner all go through SingleBanner.fromBean with the whole item; any
     * unlisted type returns null.
     */
    private Object parseItem(HomeBean<JsonElement> item) {
        JsonElement json = item.data;
        switch (item.uiType) {
            case "cycleCard":
                return GsonUtils.fromJson(json, MHCommentListBean.class);
            case "towRowBanner":
                return GsonUtils.fromJson(json, MHGuideBean.class);

            case "singleBannerA":
            case "singleBannerB":
            case "singleBanner":
                return SingleBanner.fromBean(item);

            case "fourBanner":
                return GsonUtils.fromJson(json, FourBanner.class);

            case "twoBannerTop":
                return GsonUtils.fromJson(json, TwoTopBanner.class);

            case "twoBannerBottom":
                return GsonUtils.fromJson(json, TwoBottomBanner.class);

            case "threeBannerB":
                return GsonUtils.fromJson(json, ThreeBannerB.class);

            case "adBanner":
                // Stores the result in adBanner as well as returning it; the result is null when
                // no ad is available.
                return adBanner = buildAdBanner();

            case "interval":
                // An interval row with no payload still produces a default IntervalBean.
                return json == null ? new IntervalBean() : GsonUtils.fromJson(json, IntervalBean.class);

            case "adInterval":
                // Row order matters. For rows [adBanner, adInterval], the spacer appears only if
                // the banner was built. With no banner, or with adInterval placed before adBanner,
                // the spacer is dropped.
                return adBanner != null ? new IntervalBean() : null;
        }

        return null;
    }

    /**
     * Uses only the first ad from getInfoCardAds, and a null or empty ad list gives null. It
     * clears adBanner first, so a build that finds no ad also leaves the field null.
     */
    private HomeAdBannerBean buildAdBanner() {
        adBanner = null;
        List<AdBean> ads = getInfoCardAds();
        if (ads != null && ads.size() > 0) {
            HomeAdBannerBean bannerBean = new HomeAdBannerBean();
            bannerBean.adBean = ads.get(0);
            return bannerBean;
        }

        return null;
    }
}
