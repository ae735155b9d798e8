/*
 * Loads the landmark choices for a city, either over HTTP or from a local cache, and marks one
 * landmark as selected. It then loads the city's car shops, groups them by dealer, and can filter
 * them by distance from a point. requestLandmarkInfo sends parsed data through setChooseData,
 * which runs insertSearchLandmark and then selectInitialLandmark, into the shared chooseData
 * field, and posts it on chooseLiveData. requestCityShops and the distance filter post their
 * results on detailLiveData. A LandmarkRequestGeneration counter advances on region or mode
 * changes and on cancel, and each network callback compares against it so that results for an
 * older request are dropped.
 */
package com.zentaFen.feature.landmark.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.google.common.base.Function;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.landmark.cache.LandmarkCacheManager;
import com.zentaFen.feature.landmark.cache.LandmarkCacheParser;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.network.ApiSignUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.cordova.LOG;
import org.apache.cordova.util.CookieUtils;
import org.maplibre.android.geometry.LatLng;

/**
 * Builds on the base view model for region, mode, pick-up state, the landmark getters and the
 * override coordinates. Main-thread callbacks, the requestCityShops callbacks and the
 * ThreadManager filter job all read and write the plain fields below.
 */
public class LandmarkChooseDataViewModel extends LandmarkChooseDataBaseViewModel {

    /**
     * Serves both as the log tag and as the request tag on both HTTP calls, which is what
     * cancelRequests passes to cancelTag.
     */
    public static final String LOG_TAG = "LandmarkChooseVM";

    /** landmark 列表接口路径 */
    public static final String LANDMARK_PATH = "/app/v1/basic/landmark";

    /**
     * Name of the cookie read from the mobile host; its value is sent as the clid parameter and is
     * also part of the cache key built by buildRequestUrl.
     */
    public static final String CLID_COOKIE_NAME = "my_clid";
    /**
     * Type given to the extra group that insertSearchLandmark puts at the front of the list.
     */
    public static final String SEARCH_LANDMARK_TYPE = "search_landmark";
    public static final String HISTORY_TYPE = "history";

    /**
     * Ids posted with an empty argument array: 0 reports that a load started, and 1 to 7 each name
     * the branch of requestLandmarkInfo that stopped the load.
     */
    public static final int ACTION_ID_LOADING = 0;
    public static final int ACTION_ID_RESPONSE_NULL = 1;
    public static final int ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK = 2;
    public static final int ACTION_ID_RESPONSE_DATA_PARSE_ERROR = 3;
    public static final int ACTION_ID_RESPONSE_DATA_NULL = 4;
    public static final int ACTION_ID_RESPONSE_REASON_OTHER = 5;
    public static final int ACTION_ID_RESPONSE_EXCEPTION = 6;
    public static final int ACTION_ID_REQUEST_ERROR = 7;

    /**
     * Receives the landmark list on success, or one of the action ids when requestLandmarkInfo
     * fails.
     */
    public final ActionLiveData<LandmarkChooseData> chooseLiveData = new ActionLiveData<>();
    /**
     * Created lazily by getDetailLiveData, so read it through that getter. It carries shop data,
     * filter results and the loading id posted when a reload was deferred.
     */
    public ActionLiveData<LandmarkChooseData> detailLiveData;

    /**
     * Latest landmark data accepted by setChooseData. It is cleared by setModeAndRegion; shop
     * loading writes shops and dealers into it, and filtering reads from it.
     */
    public LandmarkChooseData chooseData;

    /**
     * 请求代次：切换城市/模式或取消请求时 advance，回调中用 isCurrent 过滤过期结果。
     */
    public final LandmarkRequestGeneration requestGeneration = new LandmarkRequestGeneration();

    /**
     * Non-null while a filter job runs. Later calls to startFilterShops only replace it, and the
     * running job picks up the new value through redoPendingFilter.
     */
    public LandmarkFilterArg pendingFilterArg;
    /**
     * True from the start of requestLandmarkInfo until its current-generation onAfter; while it is
     * set, refreshShopData defers instead of loading.
     */
    public boolean loadingInProgress;
    /**
     * Set when refreshShopData arrives during a landmark load; onAfter then posts
     * ACTION_ID_LOADING on detailLiveData.
     */
    public boolean reloadPending;

    /**
     * Coordinates sent with the last requestLandmarkInfo. They are added to the cache key only
     * when both are non-empty.
     */
    public String userLng = "";
    public String userLat = "";

    private String getLandmarkUrl() {
        return NetConfig.getBookUrl() + LANDMARK_PATH;
    }

    /** region 未设置 landmark 时，使用当前选中的 landmark */
    public void applySelectedLandmark() {
        // Acts only when landmarks are enabled and the region has no landmark id or names. It then
        // clicks the item chooseData marks as selected: the group at chooseData.selectedPosition,
        // then the item at that group's selectedPosition. Both indexes are bounds-checked, so a
        // selection of -1 does nothing.
        if (isLandmarkEnabled() && TextUtils.isEmpty(region.landmark_id) && TextUtils.isEmpty(region.landmark_cn)
                && TextUtils.isEmpty(region.landmark_en)) {
            LandmarkChooseData chooseData = this.chooseData;
            if (chooseData != null) {
                List<LandmarkChooseDataLandmarkType> groupedList = chooseData.groupedLandmarkList;
                if (groupedList != null) {
                    int groupIndex = chooseData.selectedPosition;
                    if (groupIndex >= 0 && groupIndex < groupedList.size()) {
                        LandmarkChooseDataLandmarkType group = this.chooseData.groupedLandmarkList.get(groupIndex);
                        if (group != null) {
                            List<LandmarkChooseDataLandmarkInfo> items = group.list;
                            if (items != null) {
                                int itemIndex = group.selectedPosition;
                                if (itemIndex >= 0 && itemIndex < items.size()) {
                                    onLandmarkClicked(group.list.get(itemIndex));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks coordinates in up to three steps, and a pair counts only when both strings are
     * non-empty. It uses the override pair first; when that is incomplete and the data is for the
     * same region, the base lat/lng; and when still incomplete, the first item of the first group.
     * For example, an override with lat set but lng empty falls through to the later steps.
     */
    @Override
    public LatLng getLatLng(LandmarkChooseData landmarkChooseData) {
        String lat = getOverrideLat();
        String lng = getOverrideLng();
        boolean sameRegion = isSameRegion(landmarkChooseData);

        if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            if(sameRegion) {
                lat = getLat();
                lng = getLng();
            }
            if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                // The fallback reads the field chooseData, not the argument; the argument is used
                // only by isSameRegion.
                if (chooseData != null && chooseData.groupedLandmarkList != null &&  chooseData.groupedLandmarkList.size()>0){
                    List<LandmarkChooseDataLandmarkInfo> list = chooseData.groupedLandmarkList.get(0).list;
                    if(list!=null && list.size() > 0){
                        LandmarkChooseDataLandmarkInfo info = list.get(0);
                        lat = info.lat;
                        lng = info.lng;
                    }
                }
            }
        }

        return new LatLng(NumberUtils.parseDouble(lat), NumberUtils.parseDouble(lng));
    }

    @Override
    public void setModeAndRegion(int mode, Region region) {
        // An invalid mode is ignored and leaves all state unchanged.
        if (!isValidMode(mode)) return;

        super.setModeAndRegion(mode, region);
        // Advancing after the base update makes callbacks from requests for the previous city skip
        // their work.
        requestGeneration.advance();

        // 清理上一个城市的数据
        this.chooseData = null;
        // A stale onAfter returns before it resets loadingInProgress, so the reset here keeps
        // refreshShopData from deferring after a region change.
        this.pendingFilterArg = null;
        this.loadingInProgress = false;
        this.reloadPending = false;

        // 清理用户位置，防止 City A 的定位数据被用到 City B 上
        this.userLng = "";
        this.userLat = "";
    }

    /** 无匹配 id/cn 时在选项开头插入 search_landmark；选中态由 selectInitialLandmark 单点处理。 */
    public final void insertSearchLandmark(LandmarkChooseData out) {
        // Adds nothing for a null output, for a city-type landmark, for a region with neither
        // landmark id nor cn, or when there are no groups to search.
        if (out == null) {
            return;
        }
        if (TextUtils.equals("city", this.getLandmarkType())) {
            return;
        }
        String regionId = this.getLandmarkId();
        String regionCn = this.getLandmarkCn();
        if (TextUtils.isEmpty(regionId) && TextUtils.isEmpty(regionCn)) {
            return;
        }

        List<LandmarkChooseDataLandmarkType> groupedList = out.groupedLandmarkList;
        if (groupedList == null || groupedList.isEmpty()) {
            return;
        }
        //标记地址列表中是否不存在这个landmark
        boolean isnotExist = true;
        // Scans every non-null item of every group. An item counts as a match when either its cn
        // equals the region cn or its id equals the region id.
        for (int i = 0; i < groupedList.size(); i++) {
            if(groupedList.get(i)==null || groupedList.get(i).list ==null || groupedList.get(i).list.isEmpty()){
                continue;
            }
            for (int j = 0; j < groupedList.get(i).list.size(); j++) {
                if(groupedList.get(i).list.get(j) == null){
                    continue;
                }
                if(TextUtils.equals(groupedList.get(i).list.get(j).cn,regionCn) || TextUtils.equals(groupedList.get(i).list.get(j).id,regionId)){
                    //在地址列表中找到相同的
                    isnotExist = false;
                    break;
                }
            }
            // Stops the outer loop as soon as the inner loop has found a match.
            if(!isnotExist){
                break;
            }
        }
        if(!isnotExist){
            return;
        }

        // The new entry is built from the region's landmark id, names and base lat/lng, and
        // wrapped in a group titled searchGroupTitle.
        List<LandmarkChooseDataLandmarkInfo> selfList = new ArrayList<>();
        selfList.add(new LandmarkChooseDataLandmarkInfo(
                regionId, this.getLandmarkCn(), this.getLandmarkEn(), this.getLat(), this.getLng()));

        LandmarkChooseDataLandmarkType addGroup = new LandmarkChooseDataLandmarkType(
                SEARCH_LANDMARK_TYPE, searchGroupTitle, selfList);

        // Inserting at index 0 shifts every other group, which is why setChooseData runs this
        // before selectInitialLandmark computes the selected positions. The list is changed in
        // place, so it must be modifiable.
        groupedList.add(0, addGroup);
    }

    /** 取消在途 HTTP 请求 */
    public void cancelRequests() {
        // Advancing first makes any callback still queued ignore its result; cancelTag then
        // cancels the requests tagged LOG_TAG.
        requestGeneration.advance();
        loadingInProgress = false;
        XOkHttpUtils.getInstance().cancelTag(LOG_TAG);
    }

    public final void copyGroupsInto(@NonNull LandmarkChooseData out, @NonNull LandmarkFilterArg arg) {
        // Reads the field chooseData, so callers must have checked that it is non-null. The output
        // gets the same list reference rather than a copy, and a null or empty group list leaves
        // the output untouched.
        List<LandmarkChooseDataLandmarkType> groups = chooseData.groupedLandmarkList;
        if (groups == null || groups.size() <= 0) {
            return;
        }
        out.groupedLandmarkList = groups;
    }

    /* ══════════════════════════ 列表筛选 ══════════════════════════ */

    public final void startFilterShops(@NonNull LandmarkFilterArg filterArg) {
        // A radius that is not positive, or a location that is not valid, starts nothing.
        if (filterArg.getCurrentValue() <= 0.0 || !filterArg.hasValidLocation()) {
            return;
        }

        // When a job is already running, only pendingFilterArg is replaced. The running job sees
        // the new argument in redoPendingFilter and restarts with it, so there is at most one job
        // at a time.
        boolean hadPending = (pendingFilterArg != null);

        pendingFilterArg = filterArg;

        if (!hadPending) {
            ThreadManager.execute(filterArg, new ThreadManager.ExecuteRunnable<LandmarkFilterArg, Void>() {
                @Override
                public Void runExecute(LandmarkFilterArg filterArg) {
                    // Returns without posting anything when the landmark data has been cleared.
                    LandmarkChooseData chooseData = LandmarkChooseDataViewModel.this.chooseData;
                    if(chooseData == null) return null;
                    // Fills a fresh result object with the city info, the selected group index and
                    // the shared group list, then puts the dealers within range into it.
                    LandmarkChooseData data = new LandmarkChooseData();
                    data.filterArg = filterArg;
                    data.cityInfo = chooseData.cityInfo;
                    data.selectedPosition = chooseData.selectedPosition;
                    copyGroupsInto(data, filterArg);
                    filterDealers(data, filterArg);
                    getDetailLiveData().postValue(new ActionEntity<>(data));
                    // Cleared only after the post, so a startFilterShops call made during the job
                    // still counts as pending and does not start a second job.
                    pendingFilterArg = null;

                    return null;
                }
            });
        }
    }

    /**
     * Walks chooseData.dealers and keeps shops whose parsed coordinates are valid and whose
     * distance from the filter point, in meters as returned by distanceTo, is at most
     * getCurrentValue(). Each dealer with kept shops is cloned, holding only those shops, the
     * first kept shop's score and the merged labels. The clones are sorted by DealerComparator.
     * Before each step redoPendingFilter may take over with a newer argument, and this pass then
     * returns at once.
     */
    public final void filterDealers(@NonNull LandmarkChooseData out,
                               @NonNull LandmarkFilterArg filterArg) {
        LatLng center = new LatLng(filterArg.latitude, filterArg.longitude);
        List<LandmarkShopData.Dealer> allDealers = chooseData.dealers;
        if (allDealers == null || allDealers.size() <= 0) {
            return;
        }

        List<LandmarkShopData.Dealer> dealers = new ArrayList<>();
        List<LandmarkChooseDataCarShopInfo> shopList = new ArrayList<>();
        for (int i = 0; i < allDealers.size(); i++) {
            if (redoPendingFilter(out, filterArg)) {
                return;
            }
            LandmarkShopData.Dealer dealer = allDealers.get(i);
            List<LandmarkChooseDataCarShopInfo> dealerShops = dealer.shopList;
            if (dealerShops == null || dealerShops.size() <= 0) {
                continue;
            }
            List<LandmarkChooseDataCarShopInfo> filteredShops = new ArrayList<>();
            for (int j = 0; j < dealerShops.size(); j++) {
                if (redoPendingFilter(out, filterArg)) {
                    return;
                }
                LandmarkChooseDataCarShopInfo shop = dealerShops.get(j);
                double lat = NumberUtils.parseDouble(shop.lat);
                double lng = NumberUtils.parseDouble(shop.lng);
                // Shops whose coordinates fail isValidLatLng are skipped.
                if (!(LandmarkLatLng.isValidLatLng(lat,lng))) {
                    continue;
                }
                LatLng point = new LatLng(lat, lng);
                double distMeters = center.distanceTo(point);
                if (distMeters <= filterArg.getCurrentValue()) {
                    filteredShops.add(shop);
                    // shopList gathers every kept shop across all dealers, in dealer order.
                    shopList.add(shop);
                }
            }
            if (filteredShops.size() > 0) {
                LandmarkShopData.Dealer filterDealer = dealer.clone();
                filterDealer.shopList = filteredShops;
                // The score comes from the first kept shop in the dealer's existing shop order.
                filterDealer.score = filteredShops.get(0).getScore();
                // 标签集合（去重）
                ArraySet<String> labelSet = new ArraySet<>();
                for (int l=0; l<filteredShops.size(); l++) {
                    if (redoPendingFilter(out, filterArg)) {
                        return;
                    }
                    LandmarkChooseDataCarShopInfo info = filteredShops.get(l);
                    if(info.labels!=null && info.labels.size()>0){
                        labelSet.addAll(info.labels);
                    }
                }
                if(labelSet.size()>0){
                    List<String> list = new ArrayList<>(labelSet);
                    filterDealer.labels = list;
                }
                dealers.add(filterDealer);
            }
        }
        if (dealers.size() > 0) {
            dealers = Ordering.from(new LandmarkShopData.DealerComparator()).sortedCopy(dealers);
            out.dealers = dealers;
            out.shopList = shopList;
        } else {
            // 当前半径无结果，自动扩大
            if (filterArg.moveNext()) {
                filterDealers(out, filterArg);
            }
        }
    }

    public final int firstValidIndex(LandmarkChooseDataLandmarkType group) {
        // Returns the index of the first non-null item, or -1 for a null group, a null list or a
        // list of only nulls. For example, [null, A] gives 1.
        if (group == null || group.list == null) return -1;
        for (int i = 0; i < group.list.size(); i++) {
            if (group.list.get(i) != null) return i;
        }
        return -1;
    }

    /**
     * 同步读本地缓存为 landmark 数据，不发 HTTP。
     * 命中返回数据，未命中返回 null。
     */
    public LandmarkChooseData loadCachedData(String cityId) {
        // 与缓存写入时使用相同的 key
        String url = buildRequestUrl(cityId);
        // Uses the same key builder as cacheLandmarkResponse, so a hit needs the same language,
        // city, service code, clid and user coordinates as when the entry was written.
        if (TextUtils.isEmpty(url)) return null;

        String cache = LandmarkCacheManager.getInstance().getCache(url);
        if (TextUtils.isEmpty(cache)) return null;

        try {
            LandmarkCacheParser<LandmarkChooseData> parser = new LandmarkCacheParser<>(LandmarkChooseData.class);
            Response<LandmarkChooseData> resp = parser.parse(cache);
            // The cached text is the raw response body, so there is no HTTP status; the response
            // is marked successful by hand and then accepted only when parsing worked and the code
            // is 200. setChooseData applies the same insertion and selection as a network result,
            // but nothing is posted to live data. Exceptions are printed and give null.
            resp.setSuccessful(true);
            resp.setOriginalData(cache);
            if (resp.isSuccessful() && !resp.isParseFailed() && resp.getCode() == 200) {
                LandmarkChooseData data = resp.getData();
                setChooseData(data);
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public ActionLiveData<LandmarkChooseData> getChooseLiveData() {
        return chooseLiveData;
    }

    public ActionLiveData<LandmarkChooseData> getDetailLiveData() {
        // Created on first use and kept for the life of the view model.
        if (detailLiveData == null) {
            detailLiveData = new ActionLiveData<>();
        }
        return detailLiveData;
    }

    /** 拼接 landmark 请求 URL，用作缓存 key */
    public final String buildRequestUrl(String cityId) {
        // Appends lang, city_id, service_code, clid and the lng/lat pair, each only when
        // non-empty, and then drops the final '&'. For example, language "en" and city "12" with
        // nothing else give base?lang=en&city_id=12. When nothing is appended the URL ends with
        // "?". A null from getLandmarkUrl cannot happen once the base URL is concatenated, but an
        // empty base URL returns null.
        String baseUrl = getLandmarkUrl();
        if (TextUtils.isEmpty(baseUrl)) return null;

        StringBuilder urlBuilder = new StringBuilder(baseUrl + "?");
        String language = LanguageUtils.getCurrentLanguage();
        if (!TextUtils.isEmpty(language)) {
            urlBuilder.append("lang").append("=").append(language).append("&");
        }
        if (!TextUtils.isEmpty(cityId)) {
            urlBuilder.append("city_id").append("=").append(cityId).append("&");
        }
        String serviceCode = ZZCApplication.getInstance().getAccount().getUserActionId();
        if (!TextUtils.isEmpty(serviceCode)) {
            urlBuilder.append("service_code").append("=").append(serviceCode).append("&");
        }
        String clid = CookieUtils.getValue(NetConfig.getMobileHost(), CLID_COOKIE_NAME);
        if (!TextUtils.isEmpty(clid)) {
            urlBuilder.append("clid").append("=").append(clid).append("&");
        }
        // The pair is added only when both values are set, matching the rule used when userLng and
        // userLat are sent.
        if (!TextUtils.isEmpty(userLng) && !TextUtils.isEmpty(userLat)) {
            urlBuilder.append("lng").append("=").append(userLng).append("&");
            urlBuilder.append("lat").append("=").append(userLat).append("&");
        }

        String url = urlBuilder.toString();
        if (!TextUtils.isEmpty(url) && url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public final void selectInitialLandmark(LandmarkChooseData landmarkChooseData) {
        // Sets the selected group and item of the data, the override coordinates and, for another
        // region, the region's landmark; it then groups shops by dealer. The fast path for a
        // leading location group returns early and skips the grouping.
        if (landmarkChooseData == null) {
            return;
        }
        List<LandmarkChooseDataLandmarkType> groupedList = landmarkChooseData.groupedLandmarkList;
        if (groupedList == null || groupedList.isEmpty()) {
            return;
        }

        String currentLandmarkId = getSelectedLandmarkId();
        boolean isSameRegion = isSameRegion(landmarkChooseData);

        // Fast path: when the first group has type "location" and its first item has the current
        // landmark id for the same region, that item is selected.
        if (currentLandmarkId != null && isSameRegion) {
            if (groupedList.get(0) != null
                    && "location".equals(groupedList.get(0).type)
                    && groupedList.get(0).getList() != null
                    && !groupedList.get(0).getList().isEmpty()
                    && groupedList.get(0).getList().get(0) != null
                    && currentLandmarkId.equals(groupedList.get(0).getList().get(0).id)) {

                LandmarkChooseDataLandmarkType group = groupedList.get(0);
                LandmarkChooseDataLandmarkInfo info = group.getList().get(0);
                landmarkChooseData.selectedPosition = 0;
                group.selectedPosition = 0;

                String lat = info.getLat();
                String lng = info.getLng();
                // The override coordinates are replaced only when both strings are non-empty.
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                    setOverrideLat(lat);
                    setOverrideLng(lng);
                }
                return;
            }
        }

        boolean matched = false;
        // Walking from the last group back lets remove(gi) drop null groups, empty groups and
        // groups with only null items without shifting the groups still to be visited. The first
        // match found is therefore the last item with the id in the last group that holds it.
        for (int gi = groupedList.size() - 1; gi >= 0; gi--) {
            LandmarkChooseDataLandmarkType group = groupedList.get(gi);
            if (group == null) {
                groupedList.remove(gi);
                if (landmarkChooseData.selectedPosition > 0) {
                    landmarkChooseData.selectedPosition--;
                }
                continue;
            }
            List<LandmarkChooseDataLandmarkInfo> items = group.getList();
            if (items == null || items.isEmpty() || firstValidIndex(group) < 0) {
                groupedList.remove(gi);
                if (landmarkChooseData.selectedPosition > 0) {
                    landmarkChooseData.selectedPosition--;
                }
                continue;
            }
            if (!matched) {
                for (int ii = items.size() - 1; ii >= 0; ii--) {
                    LandmarkChooseDataLandmarkInfo info = items.get(ii);
                    if (info != null && TextUtils.equals(currentLandmarkId, info.getId())) {
                        // A match in the same region becomes the selection; a match for another
                        // region only sets the override coordinates.
                        if (isSameRegion) {
                            landmarkChooseData.selectedPosition = gi;
                            group.selectedPosition = ii;
                        }
                        String lat = info.getLat();
                        String lng = info.getLng();
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                            setOverrideLat(lat);
                            setOverrideLng(lng);
                        }
                        matched = true;
                        break;
                    }
                }
            }
        }
        if (!matched) {
            if (groupedList.isEmpty()) {
                landmarkChooseData.selectedPosition = -1;
                return;
            } else {
                // After the pruning loop every remaining group has a non-null item, so group 0
                // normally passes this check.
                LandmarkChooseDataLandmarkType group = landmarkChooseData.groupedLandmarkList.get(0);
                int firstIdx = firstValidIndex(group);
                if (group == null || firstIdx < 0) {
                    landmarkChooseData.selectedPosition = -1;
                    return;
                } else {
                    LandmarkChooseDataLandmarkInfo info = group.list.get(firstIdx);
                    // When the data is for the same region and neither landmark id nor cn is set,
                    // the earlier selection is kept where possible. It uses the group at
                    // selectedPosition if that group is valid, otherwise group 0, and within it
                    // the group's own selectedPosition item if non-null, otherwise its first valid
                    // item. The group's type is copied onto the chosen item.
                    if (isSameRegion
                            && TextUtils.isEmpty(currentLandmarkId)
                            && TextUtils.isEmpty(getLandmarkCn())) {
                        int preferredGi = landmarkChooseData.selectedPosition;
                        int preferredItemIndex = -1;
                        if (preferredGi >= 0 && preferredGi < groupedList.size()) {
                            LandmarkChooseDataLandmarkType preferredGroup = groupedList.get(preferredGi);
                            if (preferredGroup != null && firstValidIndex(preferredGroup) >= 0) {
                                group = preferredGroup;
                            } else {
                                preferredGi = 0;
                            }
                        } else {
                            preferredGi = 0;
                        }
                        int groupSel = group.selectedPosition;
                        if (groupSel >= 0 && groupSel < group.list.size()
                                && group.list.get(groupSel) != null) {
                            preferredItemIndex = groupSel;
                        } else {
                            preferredItemIndex = firstValidIndex(group);
                        }
                        if (preferredItemIndex >= 0) {
                            landmarkChooseData.selectedPosition = preferredGi;
                            group.selectedPosition = preferredItemIndex;
                            group.list.get(preferredItemIndex).type = group.type;
                        }
                    }
                    // The override coordinates come from group 0's first valid item, even when a
                    // different preferred selection was kept above.
                    setOverrideLat(info.lat);
                    setOverrideLng(info.lng);
                    // For another region, group 0's first valid item becomes the region's
                    // landmark.
                    if (!isSameRegion) {
                        this.region.landmark_id = info.getId();
                        this.region.landmark_cn = info.cn;
                        this.region.landmark_en = info.en;
                    }
                }
            }
        }
        groupShopsByDealer(landmarkChooseData);
    }

    /**
     * 把 shopList 按经销商分组为 dealers。
     */
    public final void groupShopsByDealer(LandmarkChooseData chooseData) {
        // Sorts the shops with CarShopComparator and indexes them by dealerId; shops with an empty
        // dealerId share the key "". Multimaps.index keeps the sorted order inside each key, so
        // each key's first shop supplies the dealer's name and score.
        List<LandmarkChooseDataCarShopInfo> shopList = chooseData.shopList;
        if (shopList == null || shopList.isEmpty()) {
            return;
        }
        List<LandmarkChooseDataCarShopInfo> list = Ordering.from(new LandmarkChooseDataCarShopInfo.CarShopComparator()).sortedCopy(shopList);

        ListMultimap<String, LandmarkChooseDataCarShopInfo> multimap = Multimaps.index(list, new Function<LandmarkChooseDataCarShopInfo, String>(){

            @Override
            public String apply(LandmarkChooseDataCarShopInfo input) {
                if(input==null || TextUtils.isEmpty(input.dealerId)){
                    return "";
                }
                return input.dealerId;
            }
        });
        Map<String, List<LandmarkChooseDataCarShopInfo>> map = Multimaps.asMap(multimap);

        // With a region, local mode needs both a dealerId and an other_store_id and is off in
        // pick-up mode while pickCityFlag is false. Without a region, local storage decides. The
        // dealer id to keep comes from the same source.
        boolean needLocal = false;
        String im = null;
        FrcLocalStorage storage = LandmarkChooseDataBaseViewModel.getLocalStorage();
        if(region!=null){
            if(!(isPickUpMode() && !pickCityFlag)
                    && !TextUtils.isEmpty(region.dealerId) && !TextUtils.isEmpty(region.other_store_id)){
                needLocal = true;
            }
            im = region.dealerId;

        }else {
            needLocal = storage.isSearchReady(isPickUpMode());
            im = storage.getDealerId();
        }
        List<LandmarkShopData.Dealer> dealers = new ArrayList<>();

        for(Map.Entry<String, List<LandmarkChooseDataCarShopInfo>> entry : map.entrySet()){
            String dealerId = entry.getKey();
            // In local mode only the dealer matching the kept dealer id stays.
            if(needLocal && !TextUtils.equals(im,dealerId)){
                continue;
            }
            List<LandmarkChooseDataCarShopInfo> value = entry.getValue();
            if(value==null || value.isEmpty()){
                continue;
            }
            LandmarkChooseDataCarShopInfo firstCarShopInfo = value.get(0);
            LandmarkShopData.Dealer dealer = new LandmarkShopData.Dealer();
            dealer.shopList = value;
            dealer.id = dealerId;
            dealer.en = firstCarShopInfo.dealerEn;
            dealer.score = firstCarShopInfo.getScore();
            // Every dealer left is marked selected in local mode, which leaves only the matching
            // one.
            dealer.setSelected(needLocal);
            // 标签集合（去重）
            ArraySet<String> labelSet = new ArraySet<>();
            for (int l=0; l<value.size(); l++) {
                LandmarkChooseDataCarShopInfo info = value.get(l);
                if(info.labels!=null && info.labels.size()>0){
                    labelSet.addAll(info.labels);
                }
            }
            if(labelSet.size()>0){
                List<String> labels = new ArrayList<>(labelSet);
                dealer.labels = labels;
            }
            dealers.add(dealer);
        }

        if(dealers.size()>0){
            dealers = Ordering.from(new LandmarkShopData.DealerComparator()).sortedCopy(dealers);
        }
        // Assigned even when empty, so any earlier dealer list is replaced.
        chooseData.dealers = dealers;
    }


    /** region 为 city 类型，或开启 landmark 且未设置类型时返回 true */
    /** True when a dealer shop of data is the selected store. */
    public boolean hasSelectedCarShop(LandmarkShopData data) {
        // True as soon as any shop of any dealer has the id returned by getStoreId(). Null data,
        // null dealers or an empty store id give false, and null dealers, shop lists and shops are
        // skipped.
        String storeId = getStoreId();
        if (data == null || data.dealers == null || TextUtils.isEmpty(storeId)) {
            return false;
        }
        for (LandmarkShopData.Dealer dealer : data.dealers) {
            if (dealer == null || dealer.shopList == null) {
                continue;
            }
            for (LandmarkChooseDataCarShopInfo shop : dealer.shopList) {
                if (shop != null && TextUtils.equals(storeId, shop.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isLandmarkEnabled() {
        // True for a "city" landmark type, or when the region has isOpenLandmark set and no type;
        // false when there is no region.
        if (region == null) return false;
        return TextUtils.equals("city", region.landmark_type)
                || (region.isOpenLandmark && TextUtils.isEmpty(region.landmark_type));
    }

    public void requestFilterByCoords(double latitude, double longitude) {
        // filterDealers compares getCurrentValue() of this argument with distances in meters.
        LandmarkFilterArg arg = new LandmarkFilterArg(latitude, longitude, 3000.0, 25000.0);
        applyFilterArg(arg);
    }

    public void applyFilterArg(LandmarkFilterArg filterArg) {
        // Does nothing without landmark data. A radius that is not positive skips the worker and
        // posts the unfiltered data with the argument attached.
        if (chooseData == null || filterArg == null) {
            return;
        }
        if (filterArg.getCurrentValue() <= 0.0) {
            chooseData.filterArg = filterArg;
            getDetailLiveData().postValue(new ActionEntity<>(chooseData));
            return;
        }
        startFilterShops(filterArg);
    }

    public void refreshShopData(String cityId) {
        // During a landmark load the request is only remembered; onAfter then posts
        // ACTION_ID_LOADING on the detail data.
        if(loadingInProgress){
            reloadPending = true;
            return;
        }
        reloadPending = false;

        // Shops are requested once per data object. After they have loaded, the filter is cleared
        // and the current data is posted again; that data is null when no landmark data has
        // arrived yet.
        if (chooseData != null && !chooseData.hasLoadShopData) {
            requestCityShops(cityId);
        } else {
            if (chooseData != null) {
                chooseData.filterArg = null;
            }
            getDetailLiveData().postValue(new ActionEntity<>(chooseData));
        }
    }

    public final void setChooseData(LandmarkChooseData landmarkChooseData) {
        // A null input is ignored. Insertion must come before selection so that the added search
        // group takes part in it.
        if (landmarkChooseData == null) {
            return;
        }

        insertSearchLandmark(landmarkChooseData);

        this.chooseData = landmarkChooseData;
        selectInitialLandmark(landmarkChooseData);
    }

    public final boolean redoPendingFilter(@NonNull LandmarkChooseData out,
                                      @NonNull LandmarkFilterArg filterArg) {
        // Redo only when a pending argument exists and both its latitude and its longitude differ
        // from the current one. For example, pending (1, 2) against current (1, 3) does not redo,
        // because the latitudes are equal. In the worker, pending is the same object as the
        // current argument, so there is no redo until a newer one arrives. The recursive call then
        // compares the pending argument with itself.
        LandmarkFilterArg pendingFilterArg = this.pendingFilterArg;
        boolean redo = pendingFilterArg != null
                && pendingFilterArg.latitude != filterArg.latitude
                && pendingFilterArg.longitude != filterArg.longitude;
        if (redo) {
            out.filterArg = pendingFilterArg;
            filterDealers(out, pendingFilterArg);
        }
        return redo;
    }

    public void requestLandmarkInfo(String cityId, String lng, String lat) {
        // The generation captured here is what each callback checks; any advance after this point
        // makes them skip.
        int gen = requestGeneration.getGeneration();

        String url = getLandmarkUrl();
        String language = LanguageUtils.getCurrentLanguage();
        String userActionId = ZZCApplication.getInstance().getAccount().getUserActionId();
        String clid = CookieUtils.getValue(NetConfig.getMobileHost(), CLID_COOKIE_NAME);

        // Stored before sending so that the cache key written on success includes these
        // coordinates.
        this.userLng = lng;
        this.userLat = lat;
        loadingInProgress = true;


        // A GET request with its callbacks delivered on the main thread.
        IOkHttpUtils.get().url(url).addParams("city_id", cityId).addParams("lang", language)
                .addParams("lng",lng)
                .addParams("lat",lat)
                .addParams("clid",clid)
                .addParams("service_code", userActionId)
                .tag(LOG_TAG).build().setCallbackInMainThread(true)
                .execute(new ResponseCallback<LandmarkChooseData>() {
                    @Override
                    public void onAfter(int id) {
                        // A stale callback also leaves loadingInProgress as is; setModeAndRegion
                        // and cancelRequests reset it themselves.
                        if (!requestGeneration.isCurrent(gen)) {
                            return;
                        }
                        loadingInProgress = false;
                        // reloadPending is not cleared here; only the next refreshShopData call
                        // clears it.
                        boolean rerequestPending = reloadPending;
                        if (rerequestPending){
                            getDetailLiveData().postValue(new ActionEntity<>(ACTION_ID_LOADING, new Object[0]));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (!requestGeneration.isCurrent(gen)) {
                            return;
                        }
                        chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_LOADING, new Object[0]));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!requestGeneration.isCurrent(gen)) {
                            return;
                        }
                        chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_REQUEST_ERROR, new Object[0]));

                        LOG.d(LOG_TAG, "requestLandmarkInfo onError ACTION_ID_REQUEST_ERROR");
                    }

                    // Checks, in order, a null response, an unsuccessful response, a failed parse,
                    // a code other than 200 and null data, and posts the matching action id for
                    // the first that applies. On success it stores, posts and caches the data, and
                    // any exception on the way posts ACTION_ID_RESPONSE_EXCEPTION.
                    @Override
                    public void onResponse(Response<LandmarkChooseData> response, int id) {
                        super.onResponse(response, id);
                        if (!requestGeneration.isCurrent(gen)) {
                            return;
                        }
                        try {
                            if (response == null) {
                                chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_NULL, new Object[0]));

                                LOG.d(LOG_TAG, "requestLandmarkInfo onResponse-----postValue ACTION_ID_RESPONSE_NULL");
                                return;
                            }
                            if (!response.isSuccessful()) {
                                chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK, new Object[0]));
                                LOG.d(LOG_TAG, "requestLandmarkInfo onResponse-----postValue ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK");

                                return;
                            }
                            if (response.isParseFailed()) {
                                chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_PARSE_ERROR, new Object[0]));
                                LOG.d(LOG_TAG, "requestLandmarkInfo onResponse-----postValue ACTION_ID_RESPONSE_DATA_PARSE_ERROR");

                                return;
                            }


                            if (response.getCode() != 200) {
                                chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_REASON_OTHER, new Object[0]));
                                LOG.d(LOG_TAG, "requestLandmarkInfo onResponse-----postValue ACTION_ID_RESPONSE_REASON_OTHER");

                                return;
                            }

                            LandmarkChooseData landmarkChooseData = response.getData();
                            if (landmarkChooseData == null) {
                                chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_NULL, new Object[0]));

                                LOG.d(LOG_TAG, "requestLandmarkInfo onResponse-----postValue ACTION_ID_RESPONSE_DATA_NULL");
                                return;
                            }

                            // setChooseData runs before the post, so observers receive data that
                            // already holds the search group and the selection.
                            setChooseData(landmarkChooseData);
                            chooseLiveData.postValue(new ActionEntity<>(landmarkChooseData));
                            // The cache key is built from userLng and userLat as set when this
                            // request was sent, unless another request has changed them since.
                            cacheLandmarkResponse(cityId, response);

                            LOG.d(LOG_TAG, "requestLandmarkInfo onResponse-----postValue landmarkChooseData");

                            return;
                        } catch (Exception e) {
                            if (!requestGeneration.isCurrent(gen)) {
                                return;
                            }
                            chooseLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_EXCEPTION, new Object[0]));

                            LOG.d(LOG_TAG, "requestLandmarkInfo onResponse-----Exception ACTION_ID_RESPONSE_EXCEPTION");
                        }
                    }
                });
    }

    public final void cacheLandmarkResponse(String cityId, Response<LandmarkChooseData> response) {
        // Writes the raw body only when it is non-empty and a key URL can be built.
        if (response != null) {
            String originalData = response.getOriginalData();
            if (!TextUtils.isEmpty(originalData)) {
                String url = buildRequestUrl(cityId);
                if (!TextUtils.isEmpty(url)) {
                    LandmarkCacheManager.getInstance().putCache(url, originalData);
                }
            }
        }
    }

    public final void requestCityShops(String cityId) {
        // Posts a form to the city shops endpoint; language, city, service code and clid are added
        // only when non-empty, while the pick-up and drop-off times from local storage are always
        // sent.
        int gen = requestGeneration.getGeneration();
        String host = NetConfig.getBookUrl();
        String realUrl = host + "/app/v1/basic/cityShops";

        PostFormBuilder builder = IOkHttpUtils.post().url(realUrl);
        String language = LanguageUtils.getCurrentLanguage();
        if (!TextUtils.isEmpty(language)) {
            builder.addParams("lang", language);
        }
        if (!TextUtils.isEmpty(cityId)) {
            builder.addParams("city_id", cityId);
        }
        String serviceCode = ZZCApplication.getInstance().getAccount().getUserActionId();
        if (!TextUtils.isEmpty(serviceCode)) {
            builder.addParams("service_code", serviceCode);
        }
        String clid = CookieUtils.getValue(NetConfig.getMobileHost(), CLID_COOKIE_NAME);
        if (!TextUtils.isEmpty(clid)) {
            builder.addParams("clid", clid);
        }
        builder.addParams("pickup_time", String.valueOf(LandmarkChooseDataBaseViewModel.getLocalStorage().getPickUpTimeMillis()));
        builder.addParams("drop_off_time", String.valueOf(LandmarkChooseDataBaseViewModel.getLocalStorage().getReturnTimeMillis()));
        RequestCall requestCall = builder.tag(LOG_TAG).build();
        // Callbacks are not delivered on the main thread, so grouping shops by dealer runs off the
        // UI thread.
        XOkHttpUtils.getInstance().execute(requestCall.setCallbackInMainThread(false), new ResponseCallback<LandmarkShopData>() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // For the current generation this posts the data with its filter cleared; a stale
                // call posts nothing.
                if (!requestGeneration.isCurrent(gen)) {
                    return;
                }

                if (chooseData != null) {
                    chooseData.filterArg = null;
                }
                getDetailLiveData().postValue(new ActionEntity<>(chooseData));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Nothing is posted here on error.
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(Response<LandmarkShopData> response, int id) {
                super.onResponse(response, id);
                if (!requestGeneration.isCurrent(gen)) {
                    return;
                }
                if (response == null || !response.isSuccessful()) {
                    return;
                }
                LandmarkShopData data;
                // When typed parsing failed, the body is read as a response whose data is a
                // string; that string goes through decryptAes and is then parsed as
                // LandmarkShopData.
                if (response.isParseFailed()) {
                    String originalData = response.getOriginalData();
                    Response<String> stringResponse = GsonUtils.fromJson(originalData, new TypeToken<Response<String>>() {
                    }.getType());
                    String singData = stringResponse.getData();
                    String deSignData = ApiSignUtils.decryptAes(singData, true);
                    data = GsonUtils.fromJson(deSignData, LandmarkShopData.class);
                } else {
                    data = response.getData();
                }
                if (data == null) {
                    return;
                }
                // Checked again because the generation may have advanced while the body was
                // decrypted and parsed.
                if (!requestGeneration.isCurrent(gen)) {
                    return;
                }
                data.hasLoadShopData = true;
                LandmarkChooseData current = chooseData;
                if (current != null) {
                    // Only the shop list is copied into the current data; groupShopsByDealer
                    // rebuilds its dealers from it.
                    current.shopList = data.shopList;
                    groupShopsByDealer(current);
                    // Marking the data loaded makes refreshShopData post it again instead of
                    // requesting shops again.
                    current.hasLoadShopData = true;
                }
            }
        });
    }

}
