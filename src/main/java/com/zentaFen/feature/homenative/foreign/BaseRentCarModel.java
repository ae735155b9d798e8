/*
 * Holds the home-page data shared by rent-car screens: a list of advertising banners and an order
 * assistant card, each published through a MediatorLiveData that observers treat as empty whenever
 * it holds null. loadBanner looks up the banner ad id, fetches ads on an IO thread and posts
 * either the list or null. loadAssistant runs only for logged-in users. It gathers the language,
 * the saved order tip data, the user id and the location, then calls the assistant config API. It
 * reshapes the new-style response into a display list of a content item followed by a bottom
 * function row before posting. getInfoCardAds keeps info-card ads in a static list that every
 * instance and subclass shares.
 */
package com.zentaFen.feature.homenative.foreign;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.home.ad.AdManager;
import com.zentaFen.feature.home.bean.AssistantBottomFunction;
import com.zentaFen.feature.home.bean.AssistantContent;
import com.zentaFen.feature.home.bean.AssistantContentBanner;
import com.zentaFen.feature.home.bean.AssistantContentList;
import com.zentaFen.feature.home.bean.AssistantTip;
import com.zentaFen.feature.home.bean.Function;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.zentaFen.util.LogUtils;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.SPUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseRentCarModel extends RxLifeViewModel {
    /**
     * Receives null when the user is logged out or the response is null; a legacy response with an
     * empty type posts nothing, so observers keep the previous value.
     */
    public MediatorLiveData<AssistantBean> assistantLiveData = new MediatorLiveData<>();

    /**
     * Null means no banner: the config or ad id is missing, the result is empty, or the fetch
     * failed.
     */
    public MediatorLiveData<List<AdBean>> adBannerLiveData = new MediatorLiveData<>();
    /**
     * Reassigned on every loadBanner call, so it only refers to the most recent subscription.
     */
    public Disposable bannerDisposable;

    /**
     * Left null here; ForeignModel.fetchLocation creates it lazily.
     */
    public LocationFetcher locationFetcher;
    /**
     * Static, so one ad list is shared across all view model instances.
     */
    public static List<AdBean> infoCardAds;

    public List<AdBean> getInfoCardAds() {
        // The list is fetched again while it is null or empty, so an empty answer is retried on
        // the next call; a non-empty list is reused without refetching.
        if (infoCardAds == null || infoCardAds.size() == 0) {
            infoCardAds = AdManager.getInstance().getAdsForKey("infocard", true, false);
        }
        return infoCardAds;
    }


    public void loadBanner() {
        // A missing config or blank ad id posts null and skips the network request entirely.
        if (AdManager.getInstance().getAdConfig("zzc_banner") == null || TextUtils.isEmpty(AdManager.getInstance().getAdConfig("zzc_banner").getAdId())) {
            adBannerLiveData.postValue(null);
            return;
        }

        String key = AdManager.getInstance().getAdConfig("zzc_banner").getAdId();
        // Callbacks run on an IO thread, which is why every result goes through postValue, the
        // LiveData call that hands the value to the main thread.
        bannerDisposable = AdManager.getInstance().fetchAds(key, "current")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(items -> {
                    // An empty list is turned into null so observers only need one check.
                    if (items == null || items.isEmpty()) {
                        adBannerLiveData.postValue(null);
                    } else {
                        adBannerLiveData.postValue(items);
                    }
                }, throwable -> {
                    // A failure also clears the banner before the exception is logged.
                    adBannerLiveData.postValue(null);
                    LogUtils.logException(throwable);
                });
    }


    public void loadAssistant(Context context, String source) {

        // Logged-out users get null and no request is made.
        if (!ZZCApplication.getInstance().getAccount().isLogined()) {
            assistantLiveData.postValue(null);
            return;
        }
        // Source "crc" forces language "cn"; every other source uses the current app language.
        String language = "crc".equals(source) ? "cn" : LanguageUtils.getCurrentLanguage();

        SharedPreferences sp = SPUtils.getPreferences("ZZCOrderTips");
        // The order id defaults to an empty string but the timestamp defaults to null, so the
        // request may carry a null timestamp.
        String orderId = sp.getString("orderId", "");
        String timestamp = sp.getString("order_timestamp", null);
        String uid = ZZCApplication.getInstance().getAccount().getUserId();
        // When no location is available, lon and lat are sent as empty strings.
        LocationResultData locationResultData = LocationUtils.fetchLocation(context);

        String lon = "";
        String lat = "";
        if (locationResultData != null) {
            lon = String.valueOf(locationResultData.lng);
            lat = String.valueOf(locationResultData.lat);
        }

        ApiService.getBookApi().assistantConfig(language, orderId, timestamp, uid, source, lon, lat)
                .subscribe(new ZResponseDataObserver<AssistantBean>(this) {

                    @Override
                    public boolean isToastEnabled() {
                        // Failures show no toast.
                        return false;
                    }

                    @Override
                    public void showErrorToast(ZHttpResponse<AssistantBean> response) {
                        super.showErrorToast(response);
                    }

                    @Override
                    public void onSuccess(AssistantBean data) {
                        if (data == null) {
                            assistantLiveData.postValue(null);
                            return;
                        }
                        // Every item built below copies this source; the display name is set only
                        // for "crc" and otherwise keeps whatever the response holds.
                        data._source = source;
                        if ("crc".equals(data._source)) {
                            data._sourceName = "境内租车";
                        }
                        /* 新的 Assistant */
                        if (data.info != null && (data.info.orderInfo != null || data.info.tipInfo != null)) {
                            data.info.list = new LinkedList<>();
                            if (data.info.orderInfo != null) {
                                if (data.info.orderInfo.content == null) {
                                    // An empty content keeps the reads below from failing; its
                                    // contentType is null, so it matches none of the branches and
                                    // adds no content item.
                                    data.info.orderInfo.content = new AssistantContent();
                                }
                                List<AssistantTip> tips = data.info.orderInfo.content.tips;

                                // Each tip inherits the response's source fields.
                                if (tips != null && tips.size() > 0) {
                                    for (int i = 0; i < tips.size(); i++) {
                                        AssistantTip assistantTip = tips.get(i);
                                        assistantTip._source = data._source;
                                        assistantTip._sourceName = data._sourceName;
                                    }
                                }

                                // contentType "1" gives a banner item carrying tips, background
                                // and source; "2" gives a list item without the source fields.
                                if (TextUtils.equals(data.info.orderInfo.content.contentType, "1")) {
                                    AssistantContentBanner banner = new AssistantContentBanner();
                                    banner._source = data._source;
                                    banner._sourceName = data._sourceName;
                                    banner.tips = tips;
                                    banner.contentType = data.info.orderInfo.content.contentType;
                                    banner.bg = data.info.orderInfo.content.bg;
                                    data.info.list.add(banner);
                                } else if (TextUtils.equals(data.info.orderInfo.content.contentType, "2")) {
                                    AssistantContentList listtip = new AssistantContentList();
                                    listtip.tips = tips;
                                    listtip.contentType = data.info.orderInfo.content.contentType;
                                    listtip.bg = data.info.orderInfo.content.bg;
                                    data.info.list.add(listtip);
                                } else if (TextUtils.equals(data.info.orderInfo.content.contentType, "3")) {
                                    // content type 3 adds no list item
                                }

                                // The global flag is reset first, then set to true as soon as any
                                // function entry has a non-empty badgeImg.
                                ZZCApplication.sMainProcess = false;
                                List<Function> function = data.info.orderInfo.function;
                                if (function != null && function.size() > 0) {
                                    // Only the last entry's showLine becomes "hide"; with three
                                    // entries, index 2 is marked.
                                    function.get(function.size() - 1).showLine = "hide";
                                    for (int i = 0; i < function.size(); i++) {
                                        Function entry = function.get(i);
                                        entry._source = data._source;
                                        entry._sourceName = data._sourceName;
                                        if (!ZZCApplication.sMainProcess && !TextUtils.isEmpty(entry.badgeImg)) {
                                            ZZCApplication.sMainProcess = true;
                                        }
                                    }
                                    AssistantBottomFunction functions = new AssistantBottomFunction();
                                    functions.list = function;
                                    // The function row is appended after the content item, so it
                                    // always comes last.
                                    data.info.list.add(functions);
                                }
                            }
                            assistantLiveData.postValue(data);
                        } else {
                            // Legacy response: it is posted only when type is non-empty, after
                            // marking the last non-null function entry "hide".
                            if (!TextUtils.isEmpty(data.type)) {
                                if (data.function != null && data.function.size() > 0) {
                                    if (data.function.get(data.function.size() - 1) != null) {
                                        data.function.get(data.function.size() - 1).showLine = "hide";
                                    }
                                }

                                assistantLiveData.postValue(data);
                            }
                        }

                    }
                });
    }

}
