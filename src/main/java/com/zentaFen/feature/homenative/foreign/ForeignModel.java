/*
 * Builds the foreign rent-car home feed as a list of IHomeItem and publishes it on
 * homeItemsLiveData. loadForeign and loadForeignCache both put a header first. They then convert
 * each HomeBean by its uiType through convertHomeBean, drop any entry that converts to null, and
 * post the list. loadForeign refreshes lastLocation before its request, and loadForeignCache
 * reuses those coordinates, so before the first loadForeign it sends nulls. adBanner is shared
 * state during one conversion pass: an "adBanner" entry sets it, a later "adInterval" entry only
 * appears if it is set, and each build clears it afterwards. loadHomeConfig publishes the home
 * configuration as a sticky EventBus event.
 */
package com.zentaFen.feature.homenative.foreign;

import android.app.Activity;
import android.location.Location;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonElement;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.home.bean.TopNavigationTabConfig;
import com.zentaFen.feature.homenative.BookApi;
import com.zentaFen.feature.homenative.HomeTabsView;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.bean.HomeConfig;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.crc.bean.CrcGuideBean;
import com.zentaFen.feature.homenative.crc.bean.HelpBanner2Bean;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.feature.homenative.foreign.bean.Benefit;
import com.zentaFen.feature.homenative.foreign.bean.FeedNullData;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.zentaFen.feature.homenative.foreign.bean.FiveBanner;
import com.zentaFen.feature.homenative.foreign.bean.ForeignBean;
import com.zentaFen.feature.homenative.foreign.bean.FourBanner;
import com.zentaFen.feature.homenative.foreign.bean.HeaderItem;
import com.zentaFen.feature.homenative.foreign.bean.HomeAdBannerBean;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.bean.Recommend;
import com.zentaFen.feature.homenative.foreign.bean.SSPBannerBean;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.bean.SubscribeBean;
import com.zentaFen.feature.homenative.foreign.bean.ThreeBannerA;
import com.zentaFen.feature.homenative.foreign.bean.ThreeBannerB;
import com.zentaFen.feature.homenative.foreign.bean.TwoBottomBanner;
import com.zentaFen.feature.homenative.foreign.bean.TwoTopBanner;
import com.zentaFen.feature.homenative.motorhome.bean.MHCommentListBean;
import com.zentaFen.feature.homenative.motorhome.bean.MHGuideBean;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ForeignModel extends BaseRentCarModel {

    /**
     * loadForeign posts null here on a server error, a network error or an empty response;
     * loadForeignCache posts nothing in those cases.
     */
    public MediatorLiveData<List<IHomeItem>> homeItemsLiveData = new MediatorLiveData<>();

    /**
     * Replaced with a new list on each successful build, and that same list object is posted.
     */
    public List<IHomeItem> homeItems = new LinkedList();

    /**
     * Holds [longitude, latitude] as strings: null until the first loadForeign, then empty strings
     * when no fix is available.
     */
    public String[] lastLocation = new String[2];

    /**
     * The ad item produced by the current conversion pass, read by the "adInterval" case and
     * cleared once the build ends.
     */
    public HomeAdBannerBean adBanner;

    public String[] fetchLocation(Activity activity) {
        String longi = "";
        String latit = "";

        // Without location permission, no request is started and both strings stay empty.
        if (LocationUtils.hasLocationPermission(activity)) {

            // Built once with the first activity passed in: 2000 ms timeout, level 0 and no
            // listener; later calls reuse it.
            if (locationFetcher == null) {
                locationFetcher = new LocationFetcher.Builder()
                        .setContext(activity)
                        .setTimeout(2000)
                        .setLevel(0)
                        .setListener(null)
                        .build();
            }
            locationFetcher.startLocationRequest();
            // Read right after starting the request; a null result leaves both values empty.
            Location lastLocation = locationFetcher.getLastKnownLocation();
            if (lastLocation != null) {
                longi = String.valueOf(lastLocation.getLongitude());
                latit = String.valueOf(lastLocation.getLatitude());
            }

        }

        return new String[]{longi, latit};
    }

    public void loadForeignCache(Activity activity) {
        // A finished activity gets no request and no update.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        FrcLocalStorage frcStorage = ZZCLocalStorage.getInstance().getForeignStorage();
        String language = LanguageUtils.getCurrentLanguage();
        BookApi bookApi = ApiService.getBookApi();

        String cityId = frcStorage.getPickUpCityId();
        String countryId = frcStorage.getPickUpCountryId();
        // Cached variant: it sends no subscribe close time and reuses the coordinates stored by
        // the last loadForeign.
        bookApi.foreignCache(
                language,
                countryId,
                cityId,
                lastLocation[0],
                lastLocation[1],
                FeedUtils.getUserMuid(),
                FeedUtils.getUserId())
                .subscribe(new ZResponseDataObserver<ForeignBean>(this) {
                    @Override
                    public boolean isToastEnabled() {
                        return false;
                    }

                    @Override
                    public void onSuccess(ForeignBean data) {
                        if (data != null && data.list != null) {
                            homeItems = new LinkedList<>();
                            // The header always comes first: the server's header, or a placeholder
                            // whose uiType is "header".
                            if (data.header != null) {
                                homeItems.add(data.header);
                            } else {
                                HeaderItem header = new HeaderItem();
                                header.uiType = "header";
                                homeItems.add(header);
                            }
                            for (int i = 0; i < data.list.size(); i++) {
                                HomeBean homeBean = data.list.get(i);
                                // Unknown types and conversions returning null are skipped; the
                                // uiType from the HomeBean then overwrites the parsed item's own
                                // value.
                                Object item = convertHomeBean(homeBean);
                                if (item == null) {
                                    continue;
                                }
                                ((IHomeItem) item).uiType = homeBean.uiType;
                                homeItems.add((IHomeItem) item);
                            }
                            homeItemsLiveData.postValue(homeItems);
                        }

                        // Cleared so the next build decides the ad state from scratch.
                        adBanner = null;
                    }
                });
    }

    public void loadHomeConfig() {
        BookApi bookApi = ApiService.getBookApi();
        String language = LanguageUtils.getCurrentLanguage();
        String tabId = null; // 是否点击了更改了tab
        // A tab id is sent only after a tab was clicked; otherwise the request carries null.
        if (HomeTabsView.wasTabClicked()) {
            tabId = TopNavigationTabConfig.load();
        }
        String ip = null;

        // Only non-online environments send this fixed ip; online it stays null.
        if (!NetConfig.isOnlineEnv()) {
            ip = "203.0.113.10";
        }

        bookApi.homeConfig(
                language,
                tabId,
                ip)
                .subscribe(new ZResponseDataObserver<HomeConfig>(this) {
                    @Override
                    public boolean isToastEnabled() {
                        return false;
                    }

                    @Override
                    public void onSuccess(HomeConfig data) {
                        if (data != null) {
                            // The old sticky config is removed before the new one is posted, so
                            // later subscribers receive only the latest.
                            EventBus.getDefault().removeStickyEvent(HomeConfig.class);
                            EventBus.getDefault().postSticky(data);
                        }
                    }
                });
    }

    public void loadForeign(Activity activity) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        FrcLocalStorage frcStorage = ZZCLocalStorage.getInstance().getForeignStorage();

        // Defaults to an empty string when the subscribe card's close time was never saved.
        String subscribeCloseTime = SPUtils.getString("key_subscribe_close_time", "");
        // Stored in the field so that loadForeignCache can send the same coordinates.
        lastLocation = fetchLocation(activity);
        BookApi bookApi = ApiService.getBookApi();
        String language = LanguageUtils.getCurrentLanguage();
        String cityId = frcStorage.getPickUpCityId();
        String countryId = frcStorage.getPickUpCountryId();
        bookApi.foreign(
                language,
                countryId,
                cityId,
                lastLocation[0],
                lastLocation[1],
                subscribeCloseTime,
                FeedUtils.getUserMuid(),
                FeedUtils.getUserId())
                .subscribe(new ZResponseDataObserver<ForeignBean>(this) {

                    @Override
                    public void showErrorToast(ZHttpResponse<ForeignBean> response) {
                        // A server error response clears the feed instead of showing a toast.
                        homeItemsLiveData.postValue(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure clears the feed as well.
                        homeItemsLiveData.postValue(null);
                    }

                    @Override
                    public void onSuccess(ForeignBean data) {
                        if (data != null && data.list != null) {
                            homeItems = new LinkedList<>();
                            if (data.header != null) {
                                homeItems.add(data.header);
                            } else {
                                HeaderItem header = new HeaderItem();
                                header.uiType = "header";
                                homeItems.add(header);
                            }

                            for (int i = 0; i < data.list.size(); i++) {
                                HomeBean homeBean = data.list.get(i);
                                Object item = convertHomeBean(homeBean);
                                if (item == null) {
                                    continue;
                                }
                                ((IHomeItem) item).uiType = homeBean.uiType;
                                homeItems.add((IHomeItem) item);
                            }

                            // When the list holds more than the header and ends with FeedTabs, a
                            // FeedNullData with status 1 is appended. For example, [header,
                            // recommend, feedTabs] has size 3, so 2 > 0 and the placeholder is
                            // added; a header-only list is left alone.
                            if (homeItems.size() - 1 > 0 && homeItems.get(homeItems.size() - 1) instanceof FeedTabs) {
                                FeedNullData nullData = new FeedNullData();
                                nullData.status = 1;
                                homeItems.add(nullData);
                            }

                            homeItemsLiveData.postValue(homeItems);
                        } else {
                            homeItemsLiveData.postValue(null);
                        }

                        adBanner = null;
                    }
                });
    }

    private Object convertHomeBean(HomeBean<JsonElement> homeBean) {
        // uiType must be non-null, because a switch on a null String throws NullPointerException.
        switch (homeBean.uiType) {
            case "adBanner":
                // 广告
                return createAdBanner();
            case "threeBannerA":
                return GsonUtils.fromJson(homeBean.data, ThreeBannerA.class);
            case "threeBannerB":
                return GsonUtils.fromJson(homeBean.data, ThreeBannerB.class);
            case "adInterval":
                // A spacer appears only if an "adBanner" entry earlier in the same list produced
                // an ad; if it came first, or no ad existed, it is dropped.
                if (adBanner != null) {
                    return new IntervalBean();
                }

                return null;
            case "cycleCard":
                return GsonUtils.fromJson(homeBean.data, MHCommentListBean.class);
            case "twoBannerTop":
                return GsonUtils.fromJson(homeBean.data, TwoTopBanner.class);
            case "sspBanner":
                // Built empty without reading data, as is the "orderAssist" item.
                return new SSPBannerBean();
            // "benefit" and "benefit2" both parse into Benefit.
            case "benefit2":
            case "benefit":
                return GsonUtils.fromJson(homeBean.data, Benefit.class);
            case "fourBanner":
                return GsonUtils.fromJson(homeBean.data, FourBanner.class);
            case "subscribe":
                return GsonUtils.fromJson(homeBean.data, SubscribeBean.class);
            case "interval":
                JsonElement elem = homeBean.data;
                // An interval entry without data still yields a default spacer.
                if (elem == null) {
                    return new IntervalBean();
                }
                return GsonUtils.fromJson(homeBean.data, IntervalBean.class);
            case "helpBanner":
                return GsonUtils.fromJson(homeBean.data, CrcGuideBean.class);
            case "helpBanner2":
                return GsonUtils.fromJson(homeBean.data, HelpBanner2Bean.class);
            case "towRowBanner":
                return GsonUtils.fromJson(homeBean.data, MHGuideBean.class);
            case "twoBannerBottom":
                return GsonUtils.fromJson(homeBean.data, TwoBottomBanner.class);
            case "recommend":
                return GsonUtils.fromJson(homeBean.data, Recommend.class);
            case "orderAssist":
                return new AssistantBean();
            // All three single-banner variants share fromBean; the uiType copied afterwards tells
            // them apart.
            case "singleBannerA":
                return SingleBanner.fromBean(homeBean);
            case "singleBannerB":
                return SingleBanner.fromBean(homeBean);
            case "singleBanner":
                return SingleBanner.fromBean(homeBean);
            case "fiveBanner":
                return GsonUtils.fromJson(homeBean.data, FiveBanner.class);
        }
        // Unrecognised types return null and are skipped by the callers.
        return null;
    }

    private HomeAdBannerBean createAdBanner() {
        HomeAdBannerBean item = null;
        // Cleared before the lookup, so with no ads the field ends null; otherwise it holds only
        // the first info-card ad.
        adBanner = null;
        List<AdBean> ads = getInfoCardAds();
        if (ads != null && ads.size() > 0) {
            item = new HomeAdBannerBean();
            item.adBean = ads.get(0);
        }

        adBanner = item;
        return item;
    }

}
