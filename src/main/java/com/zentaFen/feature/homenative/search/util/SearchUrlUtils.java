/*
 * Turns a tapped search entry into a page to open, updates stored state, and then routes there.
 * openSearchUrl picks the target from the entry's url type: with no url or type 1 it builds a
 * keyword search on a stored or environment-dependent base, type 2 opens the given value, and type
 * 3 also copies city data into the storage of the business line named by route_alias. History is
 * reported through the activity-scoped HomeSearchModel via saveSearchHistory, and every call ends
 * by routing and posting a SearchChangeEvent.
 */
package com.zentaFen.feature.homenative.search.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.homenative.motorhome.bean.MHHeadersBean;
import com.zentaFen.feature.homenative.search.HomeSearchModel;
import com.zentaFen.feature.homenative.search.bean.ModelBean;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryItemBean;
import com.zentaFen.feature.homenative.search.bean.UrlBean;
import com.zentaFen.feature.homenative.search.event.SearchChangeEvent;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SPUtils;

public class SearchUrlUtils {

    public static void openSearchUrl(Context context, UrlBean url, String title, boolean saveCache) {
        // The model is looked up in the scope of the activity found from the context, so callers
        // within that activity share one HomeSearchModel instance.
        HomeSearchModel homeSearchModel = ViewModelProviders.of(com.calneno.common.util.ActivityUtils.getFragmentActivity(context)).get(HomeSearchModel.class);

        // A base url saved under key_home_search overrides the built-in default, which itself
        // differs between the online and other environments.
        String urlMain = SPUtils.getString(
                "key_home_search",
                NetConfig.isOnlineEnv() ? "https://m.travel-app.example/webapp/global/search?ZZCAppArg=topBar_Remove,webviewStart_StatusBar,iconStyle_Black" : "https://m-poi-dev.travel-app.example/webapp/global/search?ZZCAppArg=topBar_Remove,webviewStart_StatusBar,iconStyle_Black");

        String pickUpCityId =ZZCLocalStorage.getInstance().getForeignStorage().getPickUpCityId();

        // Default target; it stays in effect only when the title equals the fixed string tested in
        // the type-1 and no-url branches, since every other path reassigns openUrl.
        String openUrl = "https://maps.travel-map.example/c/p/10000004/map";

        if (url != null) {
            SearchHistoryItemBean searchHistoryItemBean = new SearchHistoryItemBean();
            searchHistoryItemBean.content = title;
            searchHistoryItemBean.url = url;
            // Type 1 builds a keyword search without reporting history; types 2 and 3 may report
            // history and open url.value directly; any other type leaves openUrl empty before
            // routing.
            switch (url.type) {
                case 1:
                    if (!"打车".equalsIgnoreCase(title)) {// 打车没跳转搜索首页
                        // Example: title "beach" with pickup city id 12 appends keyword=beach and
                        // cityId=12 to the base url, with Uri.Builder encoding both values.
                        Uri.Builder uriBuilder = Uri.parse(urlMain).buildUpon();
                        uriBuilder.appendQueryParameter("keyword", title);
                        uriBuilder.appendQueryParameter("cityId", pickUpCityId);
                        openUrl = uriBuilder.toString();
                    }
                    break;
                case 2:
                    saveSearchHistory(homeSearchModel, searchHistoryItemBean, saveCache);
                    openUrl = url.value;
                    break;
                case 3://根据route_alias更新对应业务线的城市信息
                    saveSearchHistory(homeSearchModel, searchHistoryItemBean, saveCache);
                    openUrl = url.value;
                    ModelBean modelBean = url.model;
                    if (modelBean != null) {
                        String route_alias = modelBean.route_alias;
                        if (route_alias != null) {
                            switch (route_alias) {
                                case "zentafen://native.to/main/index/crc":
                                    // The crc headers are written only when city id, city name,
                                    // landmark id and landmark name are all non-empty; the city
                                    // code is copied without a check of its own.
                                    if (!TextUtils.isEmpty(modelBean.city_id) && !TextUtils.isEmpty(modelBean.city_cn) && !TextUtils.isEmpty(modelBean.landmark_id) && !TextUtils.isEmpty(modelBean.landmark_cn)) {
                                        CrcHeadersBean crcHeadersBean = new CrcHeadersBean();
                                        crcHeadersBean.cityName = modelBean.city_cn;
                                        crcHeadersBean.cityCode = modelBean.city_code;
                                        crcHeadersBean.landmarkId = modelBean.landmark_id;
                                        crcHeadersBean.landmarkName = modelBean.landmark_cn;
                                        ZZCLocalStorage.getInstance().getCrcStorage().saveHeaders(crcHeadersBean);
                                    }
                                    break;
                                case "zentafen://native.to/main/index/zzc":
                                    // Same four-field check, then the pickup city and landmark,
                                    // including latitude and longitude, are written field by field
                                    // into the foreign storage.
                                    if (!TextUtils.isEmpty(modelBean.city_id) && !TextUtils.isEmpty(modelBean.city_cn) && !TextUtils.isEmpty(modelBean.landmark_id) && !TextUtils.isEmpty(modelBean.landmark_cn)) {
                                        FrcLocalStorage frcLocalStorage = ZZCLocalStorage.getInstance().getForeignStorage();
                                        frcLocalStorage.setCityId(modelBean.city_id);
                                        frcLocalStorage.setPickUpCityName(modelBean.city_cn);
                                        frcLocalStorage.setPickUpLandmarkId(modelBean.landmark_id);
                                        frcLocalStorage.setPickUpLandmarkName(modelBean.landmark_cn);
                                        frcLocalStorage.setPickUpLandmarkLat(modelBean.lat);
                                        frcLocalStorage.setPickUpLandmarkLng(modelBean.lng);
                                    }
                                    break;
                                case "zentafen://native.to/main/index/motorhome":
                                    // Only city id and city name are required here; city_hk is
                                    // copied only when non-empty, otherwise the bean keeps its
                                    // default for that field.
                                    if (!TextUtils.isEmpty(modelBean.city_id) && !TextUtils.isEmpty(modelBean.city_cn)) {
                                        MHHeadersBean mhHeadersBean = new MHHeadersBean();
                                        mhHeadersBean.cityName = modelBean.city_cn;
                                        mhHeadersBean.cityId = modelBean.city_id;
                                        mhHeadersBean.cityNameEn = modelBean.city_en;
                                        if (!TextUtils.isEmpty(modelBean.city_hk)) {
                                            mhHeadersBean.cityNameHK = modelBean.city_hk;
                                        }
                                        mhHeadersBean.regionName = modelBean.region_cn;
                                        mhHeadersBean.regionId = modelBean.region_id;
                                        mhHeadersBean.state = modelBean.state;
                                        ZZCLocalStorage.getInstance().getMotorhomeStorage().saveHeaders(mhHeadersBean);
                                    }
                                    break;
                                // Unknown aliases still open url.value but leave storage
                                // untouched.
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    openUrl = "";
                    break;
            }
        } else {
            // Without a url the same keyword search as type 1 is built, and nothing is reported to
            // history.
            if (!"打车".equalsIgnoreCase(title)) {// 打车没跳转搜索首页
                Uri.Builder uriBuilder = Uri.parse(urlMain).buildUpon();
                uriBuilder.appendQueryParameter("keyword", title);
                uriBuilder.appendQueryParameter("cityId", pickUpCityId);
                openUrl = uriBuilder.toString();
            }
        }

        // Routing and the change event run on every path, including the empty url left by an
        // unknown type.
        AppUrlUtils.routeAndOpen(context, openUrl);
        SearchChangeEvent.post();
    }

    /**
     * Reports the entry only when the flag is false and the entry is non-null; openSearchUrl
     * passes its saveCache argument here, so callers passing true skip the report.
     */
    public static void saveSearchHistory(HomeSearchModel homeSearchModel, SearchHistoryItemBean searchHistoryItemBean, boolean skipSave) {
        if (!skipSave && searchHistoryItemBean != null) {
            homeSearchModel.reportSearch(searchHistoryItemBean);
        }
    }
}
