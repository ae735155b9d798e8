/*
 * Loads one tab of a paged home feed and publishes each page's parsed items through feedItems.
 * loadFeed stores the tab's settings, posts a placeholder on the first page, sends the feed
 * request with location, the last search parameters and a request id, then turns each returned
 * element into a typed bean through parseBean. feedPage and anchor carry paging state from one
 * response to the next call, and requestId ties the items of a first page and its later pages
 * together. Like and unlike calls are sent without handling their results.
 */
package com.zentaFen.feature.homenative.feed;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.foreign.bean.AccommodationBean;
import com.zentaFen.feature.homenative.foreign.bean.AttractionBean;
import com.zentaFen.feature.homenative.foreign.bean.Benefit;
import com.zentaFen.feature.homenative.foreign.bean.CampgroundBean;
import com.zentaFen.feature.homenative.foreign.bean.ContentBean;
import com.zentaFen.feature.homenative.foreign.bean.DiscountBean;
import com.zentaFen.feature.homenative.foreign.bean.FeedBean;
import com.zentaFen.feature.homenative.foreign.bean.FeedNullData;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.zentaFen.feature.homenative.foreign.bean.FiveBanner;
import com.zentaFen.feature.homenative.foreign.bean.FourBanner;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.bean.JourneyXBean;
import com.zentaFen.feature.homenative.foreign.bean.PictureBean;
import com.zentaFen.feature.homenative.foreign.bean.PoiBean;
import com.zentaFen.feature.homenative.foreign.bean.PopularBean;
import com.zentaFen.feature.homenative.foreign.bean.Recommend;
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
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.zentaFen.util.MUIDUtils;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.shortvideo.Md5Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeedModel extends RxLifeViewModel {

    /**
     * Each post holds only the items of the latest page, not the whole feed. An empty list means a
     * later page failed or had no items, and a single FeedNullData means the first page is loading
     * or is empty.
     */
    public final MediatorLiveData<List<Object>> feedItems = new MediatorLiveData<>();
    public int cityId;
    public String requestId;
    public String titleId;
    public String[] coordinates;
    /**
     * Paging cursor taken from each accepted response and sent back with the next request.
     */
    public String anchor = "";
    /**
     * Starts at 1 and goes up by one only after a non-empty page is accepted. Value 1 marks a
     * first-page load: it triggers the placeholder, a new request id and the status-2 empty state.
     */
    public int feedPage = 1;

    public FeedTabs.FeedTabSubTitle feedTabSubTitle;
    public String homeTag;
    public String destType;
    public int categoryId;
    public String extraParamA;
    public String extraParamB;
    public static final String FOREIGN_CAR_RENTAL = "foreign_car_rental";
    public static final String DOMESTIC_CAR_RENTAL = "domestic_car_rental";
    public static final String FOREIGN_CHARTERED_CAR = "foreign_chartered_car";
    public static final String FOREIGN_CAMPGROUND = "foreign_campground";

    public LocationFetcher locationFetcher;

    public MediatorLiveData<List<Object>> getFeedItems() {
        return feedItems;
    }

    /**
     * Must run before parseBean, because parseBean reads feedTabSubTitle, which is only created
     * here.
     */
    public void loadFeed(Activity activity, int cityId, int categoryId, String titleId, String titleName, String feedTag, String destType, String extraParamA, String extraParamB) {
        this.cityId = cityId;
        this.destType = destType;
        this.categoryId = categoryId;
        this.titleId = titleId;
        this.extraParamA = extraParamA;
        this.extraParamB = extraParamB;
        this.feedTabSubTitle = new FeedTabs.FeedTabSubTitle();
        this.feedTabSubTitle.title = titleName;
        this.feedTabSubTitle.titleId = titleId;

        // Only the three car tags set homeTag. Any other tag leaves the previous homeTag in place.
        switch (feedTag) {
            case FOREIGN_CAR_RENTAL:
                homeTag = "境外租车";
                break;
            case FOREIGN_CHARTERED_CAR:
                homeTag = "境外包车";
                break;
            case DOMESTIC_CAR_RENTAL:
                homeTag = "境内租车";
                break;
            default:
                break;
        }

        // Status 1 marks the placeholder shown while the first page is loading. Failure and empty
        // results replace it with status 2.
        if (feedPage == 1) {
            List<Object> objectList = new LinkedList<>();
            FeedNullData feedNullData = new FeedNullData();
            feedNullData.status = 1;
            objectList.add(feedNullData);
            feedItems.postValue(objectList);
        }

        // Coordinates are resolved once and then reused for every later page. They stay as empty
        // strings when there is no permission or no last known location.
        if (coordinates == null) {
            coordinates = resolveCoordinates(activity);
        }

        // Must come before the request, because requestId is both sent to the server and stamped
        // on the parsed items.
        ensureRequestId();
        // The array is read at indexes 0 to 3. Entries 0 and 2 are joined, and so are 1 and 3, so
        // {"a","b","c","d"} is sent as "a,c" and "b,d".
        final String[] lastParams = FeedUtils.getLastSearchParams(feedTag);
        ApiService.getBookApi().homeFeed(cityId, categoryId, feedPage,
                LanguageUtils.getCurrentLanguage(), anchor, coordinates[0], coordinates[1],
                titleId, requestId, FeedUtils.getUserMuid(), FeedUtils.getUserId(), feedTag,
                lastParams[0] + "," + lastParams[2], lastParams[1] + "," + lastParams[3],
                extraParamA, extraParamB
        )
                .subscribe(new ZResponseDataObserver<FeedBean>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<FeedBean> feedBean) {
                        // Same outcome as onError and an empty success: a status-2 placeholder on
                        // the first page, otherwise an empty list.
                        if (feedPage == 1) {
                            getFeedItems().postValue(buildEmptyList(2));
                        } else {
                            getFeedItems().postValue(new ArrayList<>());
                        }
                    }

                    @Override
                    public void onSuccess(FeedBean response) {
                        if (response != null) {
                            // Drop responses that belong to a tab other than the current one.
                            if (TextUtils.isEmpty(FeedModel.this.titleId) || !FeedModel.this.titleId.equals(response.title)) {
                                return;
                            }
                            // The anchor is stored even when the list turns out empty, so the next
                            // call still sends the newest cursor.
                            anchor = response.anchor;
                        }
                        if (response != null && response.list != null && response.list.size() > 0) {
                            final List<Object> objectList = new LinkedList<>();
                            for (HomeBean<JsonElement> ele : response.list) {
                                // Runs before feedPage++, so items are stamped with the page they
                                // arrived on. On the first call they get 1, and feedPage then
                                // becomes 2.
                                Object o = parseBean(ele, response.abTest, requestId);
                                if (o != null) {
                                    // Unknown ui types and elements without data come back as null
                                    // and are skipped.
                                    objectList.add(o);
                                }
                            }
                            feedPage++;
                            getFeedItems().postValue(objectList);
                        } else {
                            if (feedPage == 1) {
                                getFeedItems().postValue(buildEmptyList(2));
                            } else {
                                getFeedItems().postValue(new ArrayList<>());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (feedPage == 1) {
                            getFeedItems().postValue(buildEmptyList(2));
                        } else {
                            getFeedItems().postValue(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * Creates the fetcher lazily on first use with permission. It only reads the cached last
     * location and never waits for a fresh fix.
     */
    private String[] resolveCoordinates(Activity activity) {
        String[] coords = {"", ""};

        if (LocationUtils.hasLocationPermission(activity)) {
            if (locationFetcher == null) {
                final LocationFetcher.Builder builder = new LocationFetcher.Builder();
                locationFetcher = builder
                        .setContext(activity)
                        .setTimeout(2000)
                        .setLevel(0)
                        .setListener(null)
                        .build();
            }

            Location lastKnownLocation = locationFetcher.getLastKnownLocation();
            if (lastKnownLocation != null) {
                // 经度 = 东西方向，纬度 = 南北方向。
                coords[0] = String.valueOf(lastKnownLocation.getLongitude());
                coords[1] = String.valueOf(lastKnownLocation.getLatitude());
            }
        }
        return coords;
    }

    /**
     * Reuses the stored cityId and categoryId. It does not reset feedPage or anchor, so getting a
     * fresh first page requires setting them beforehand.
     */
    public void reloadFeed(Activity activity, String titleId, String titleName, String feedTag, String destType, String extraParamA, String extraParamB) {
        loadFeed(activity, cityId, categoryId, titleId, titleName, feedTag, destType, extraParamA, extraParamB);
    }

    /**
     * Maps a server element to a bean by its uiType. Stamping the page number and the tab context
     * here lets each item carry its own tracking data.
     */
    public final Object parseBean(HomeBean<JsonElement> ele, String abTest, String requestId) {
        Object object = null;
        String uiType = ele.uiType;
        // "interval" needs no payload, so it returns before the null-data check and skips the
        // context stamping at the end.
        if (uiType.equals("interval")) {
            object = new IntervalBean();
        }
        if (object != null) {
            return object;
        }

        if (ele.data == null) {
            return null;
        }
        // Every other type expects its data to be a JSON object; any other JSON form throws from
        // Gson.
        JsonObject j = ele.data.getAsJsonObject();
        switch (uiType) {
            case "dealer":
            case "wenda":
            case "gonglve":
            case "activity":
                object = GsonUtils.fromJson(j, PictureBean.class);
                if (object instanceof PictureBean) {
                    ((PictureBean) object).feedPage = this.feedPage;
                }
                break;
            case "travels":
                object = GsonUtils.fromJson(j, ContentBean.class);
                if (object instanceof ContentBean) {
                    ((ContentBean) object).feedPage = this.feedPage;
                }
                break;
            case "recommendedRoute":
            case "journeyx":
                object = GsonUtils.fromJson(j, JourneyXBean.class);
                break;
            case "poiGood":
                object = GsonUtils.fromJson(j, PoiBean.class);
                if (object instanceof PoiBean) {
                    ((PoiBean) object).feedPage = this.feedPage;
                }
                break;
            case "rvCamp":
                object = GsonUtils.fromJson(j, CampgroundBean.class);
                break;
            case "accommodation":
                object = GsonUtils.fromJson(j, AccommodationBean.class);
                break;
            case "cycleCard":
                object = GsonUtils.fromJson(j, MHCommentListBean.class);
                break;
            case "discount":
                object = GsonUtils.fromJson(j, DiscountBean.class);
                if (object instanceof DiscountBean) {
                    ((DiscountBean) object).feedPage = this.feedPage;
                }
                break;
            case "popular":
                object = GsonUtils.fromJson(j, PopularBean.class);
                break;
            case "benefit":
            case "benefit2":
                object = GsonUtils.fromJson(j, Benefit.class);
                break;
            case "subscribe":
                object = GsonUtils.fromJson(j, SubscribeBean.class);
                break;
            case "recommend":
                object = GsonUtils.fromJson(j, Recommend.class);
                break;
            case "towRowBanner":
                object = GsonUtils.fromJson(j, MHGuideBean.class);
                break;
            case "attraction":
                object = GsonUtils.fromJson(j, AttractionBean.class);
                break;

            case "singleBanner":
            case "singleBannerA":
            case "singleBannerB":
                // Single banners are built from the whole element rather than only its data
                // object.
                object = SingleBanner.fromBean(ele);
                break;

            case "twoBannerTop":
                object = GsonUtils.fromJson(j, TwoTopBanner.class);
                break;
            case "twoBannerBottom":
                object = GsonUtils.fromJson(j, TwoBottomBanner.class);
                break;

            case "threeBannerA":
                object = GsonUtils.fromJson(j, ThreeBannerA.class);
                break;
            case "threeBannerB":
                object = GsonUtils.fromJson(j, ThreeBannerB.class);
                break;
            case "fourBanner":
                object = GsonUtils.fromJson(j, FourBanner.class);
                break;
            case "fiveBanner":
                object = GsonUtils.fromJson(j, FiveBanner.class);
                break;
        }
        // Only beans that are IHomeItem receive the tab context. abTest comes from the response,
        // and actionId comes from the request id passed in.
        if (object instanceof IHomeItem) {
            final IHomeItem homeItem = (IHomeItem) object;
            homeItem.destType = destType;
            homeItem.homeTag = homeTag;
            homeItem.feedTypeName = feedTabSubTitle.title;
            homeItem.abTest = abTest;
            homeItem.actionId = requestId;
        }
        return object;
    }

    /**
     * Produces an MD5 hex of the device MUID with the current time appended. A new id is made for
     * every first-page load, and later pages keep it.
     */
    public final void ensureRequestId() {
        // A new request id is generated for the first page of a feed.
        if (TextUtils.isEmpty(requestId) || feedPage == 1) {
            requestId = Md5Util.md5Hex(MUIDUtils.getMuid()) + DateUtils.getCurrentTime();
        }
    }

    /**
     * Sends action "like" with "build", and unlikeFeed sends "cancel". Both ignore success and
     * failure, so the UI has to update itself optimistically.
     */
    public void likeFeed(String destType, String refId) {
        ApiService.getBookApi().userAction(destType, refId, "like", "build", FeedUtils.getUserId())
                .subscribe(new ZResponseDataObserver<Object>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<Object> response) {

                    }

                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    public void unlikeFeed(String destType, String refId) {
        ApiService.getBookApi().userAction(destType, refId, "like", "cancel", FeedUtils.getUserId())
                .subscribe(new ZResponseDataObserver<Object>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<Object> response) {

                    }

                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    /**
     * Builds a single-item list for the empty or error state. The callers pass status 2.
     */
    public final List<Object> buildEmptyList(int status) {
        List<Object> objectList = new LinkedList<>();
        FeedNullData feedNullData = new FeedNullData();
        feedNullData.status = status;
        objectList.add(feedNullData);
        return objectList;
    }
}
