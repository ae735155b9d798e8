/*
 * Drives the account screen and a location-based list of goods or articles beneath it. loadMine
 * resets paging, reads a last known location if one exists, requests the header data (posted as an
 * ActionEntity on actionData) and the hotline. When that request finishes after a pull refresh
 * with rows present, it starts loadPoiPage once; that builds a SwitchTabPage of city, tabs and
 * content rows and posts it with the tabs. loadMore then appends later pages. The shared requestId
 * counter tags each POI request, and callbacks return early once a newer load or reset has moved
 * it on.
 */
package com.zentaFen.feature.mine.model;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.customservice.repository.CSHotlineCache;
import com.zentaFen.feature.customservice.repository.bean.CSHotLineList;
import com.zentaFen.feature.customservice.repository.local.SwitchTabPage;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.feature.topbar.TopbarConfig;
import com.zentaFen.model.Account;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.tool.net.response.BaseResponseObserver;
import com.calneno.common.tool.rx.SingleSubcribeTransformer;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MineLoginViewModelNew extends RxLifeViewModel {
    /**
     * Result codes carried in an ActionEntity by the header observer: RESULT_ACCEPTED for a
     * response with code 202, RESULT_ERROR for any other failure or a null body.
     */
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_ACCEPTED = 2;

    /**
     * Gets either the header rows list on success or a bare result code on failure.
     */
    public final ActionLiveData<List> actionData = new ActionLiveData<>();
    public final MutableLiveData<TopbarConfig> topbarConfig = new MutableLiveData<>();
    public final MutableLiveData<MineLoginDataPOITabs> tabsData = new MutableLiveData<>();

    public LocationFetcher locationFetcher;
    /**
     * Empty until loadMine finds a last known location; sent as strings to the header, hotline and
     * POI requests.
     */
    public String longitude = "";
    public String latitude = "";

    public String userId;
    /**
     * Rows of the whole screen: the header observer replaces it with head, info and service rows,
     * and replaceCachedItems swaps the POI rows at its tail.
     */
    public List dataList = new LinkedList();
    public boolean locating = false;
    /**
     * Set while a header request runs so loadMine ignores repeat calls; cleared in that observer's
     * onFinish.
     */
    public boolean requesting;
    public boolean pullRefresh;
    /**
     * Keeps the automatic first POI load to one per loadMine call.
     */
    public boolean autoLoaded = false;

    /**
     * Generation counter for POI requests: each request captures a value, and its callbacks act
     * only while the counter still equals it.
     */
    public final AtomicInteger requestId = new AtomicInteger();

    /**
     * Single holder row that groups every goods item; loadPoiPage replaces it and loadMore appends
     * into its list in place.
     */
    public MineLoginDataGood good;
    public boolean loading;
    public boolean canReload = true;
    /**
     * A value of 1 means no content page has landed yet; each content page received moves it on by
     * one.
     */
    public int pageIndex = 1;
    /**
     * Every item appended so far, in order; an item's position field is its index here. Cleared
     * when a new first page arrives.
     */
    public List loadedItems = new LinkedList();
    public IProgressDialog progressDialog;
    public AtomicBoolean hasMore = new AtomicBoolean(true);

    /**
     * Set by loadPoiPage and reused by loadMore, so later pages keep the same sort and filter.
     */
    public String sortKey = "";
    public String filterTag = "";

    /**
     * Read from preferences and local storage at each loadPoiPage; extraParam is sent unchanged
     * with both POI requests.
     */
    public String cityId = "";
    public String localCityId = "";
    public String extraParam = "";

    /**
     * Gets the full first page, or null from loadMore after goods were appended into the existing
     * holder in place.
     */
    public final MediatorLiveData<SwitchTabPage> pageLiveData = new MediatorLiveData<>();
    /**
     * Gets a later page's new rows, or null when a page adds nothing or fails.
     */
    public final MediatorLiveData<List> listLiveData = new MediatorLiveData<>();

    /**
     * loadPoiPage routes its request through this and returns early unless isIdle reports true;
     * loadMine uses the same check before bumping requestId on a refresh.
     */
    public SingleSubcribeTransformer subscribeTransformer = new SingleSubcribeTransformer();

    public MediatorLiveData<List> getListLiveData() {
        return listLiveData;
    }


    /**
     * Fetches the next page with the filters of the last loadPoiPage, guarded by pageIndex and the
     * loading flag, which only the current request's onFinish clears.
     */
    public void loadMore() {

        // Page 1 means loadPoiPage has not yet delivered content, so there is nothing to continue
        // from.
        if (pageIndex == 1) {
            return;
        }

        if (loading) {
            return;
        }

        loading = true;
        // Captures the counter without bumping it, so a later loadPoiPage, loadMine or reset turns
        // every callback here into a no-op.
        final int requestNo = requestId.get();
        // Only posted when the goods holder had to be created here; appended goods go into the
        // existing holder instead.
        List list = new LinkedList();

        ApiService.getMineApi()
                .questionsByLabel(longitude, latitude, filterTag, cityId, localCityId,
                        extraParam, pageIndex, sortKey, "0")
                .subscribe(new ZResponseDataObserver<MineLoginDataPOI>(this) {

                    @Override
                    public void showErrorToast(ZHttpResponse<MineLoginDataPOI> t) {
                        if (!isRequestCurrentId(requestNo)) {
                            return;
                        }
                        super.showErrorToast(t);
                        hasMore.set(false);
                        getListLiveData().postValue(null);
                    }

                    @Override
                    public void onSuccess(MineLoginDataPOI response) {

                        if (!isRequestCurrentId(requestNo)) {
                            return;
                        }

                        // A null body leaves hasMore false; a body sets it true, and only an empty
                        // page sets it false again.
                        hasMore.set(false);
                        if (response != null) {
                            hasMore.set(true);
                            List<MineLoginDataGoodItem> goodList = response.goodList;
                            if (goodList != null && (!goodList.isEmpty())) {
                                // good is null only if loadPoiPage never ran; the new holder is
                                // posted as a one-element list, while the else branch grows the
                                // holder already on screen and posts null to the page data.
                                if (good == null) {
                                    good = new MineLoginDataGood();
                                    good.list = new LinkedList();
                                    appendGoods(good.list,
                                            response.goodList);
                                    list.clear();
                                    list.add(good);
                                    getListLiveData().postValue(list);
                                } else {
                                    if (good.list == null) {
                                        good.list = new LinkedList();
                                    }
                                    appendGoods(good.list,
                                            response.goodList);
                                    getPageLiveData().postValue(null);
                                }
                            } else {
                                // Articles are not grouped: positions are set, then just this
                                // batch is posted.
                                List<MineLoginDataArticleItem> articleList =
                                        response.articleList;
                                if (articleList != null && (!articleList.isEmpty())) {
                                    appendArticles(response.articleList);
                                    getListLiveData().postValue(response.articleList);
                                } else {
                                    hasMore.set(false);
                                    getListLiveData().postValue(null);
                                }
                            }
                            // Advances for any non-null body, including an empty one that ended
                            // paging.
                            pageIndex++;
                        } else {
                            getListLiveData().postValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isRequestCurrentId(requestNo)) {
                            return;
                        }
                        super.onError(e);
                        hasMore.set(false);
                        getListLiveData().postValue(null);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Only the current request clears loading; a stale one leaves whatever the
                        // newer load set.
                        if (isRequestCurrentId(requestNo)) {
                            loading = false;
                        }
                    }
                });
    }

    /**
     * Loads the first page for sort key catName and filter catType; free goes out as the last
     * request argument, and showDialog "showLoading" attaches the stored progress dialog.
     */
    public void loadPoiPage(String showDialog, String catName, String catType, String free) {
        if (!subscribeTransformer.isIdle()) {
            return;
        }
        // Bumping invalidates any in-flight loadMore or earlier page load.
        final int requestNo = requestId.incrementAndGet();
        pageIndex = 1;
        loading = false;
        sortKey = catName;
        filterTag = catType;
        SwitchTabPage page = new SwitchTabPage();
        // Fresh holder, so later loadMore calls append into this page's goods rather than the
        // previous one's.
        good = new MineLoginDataGood();
        MineLoginDataPOITabs tabs = new MineLoginDataPOITabs();
        tabs.recommendationTabs = new LinkedList<>();
        cityId =
                SPUtils.getPreferences("ZZCPoiDestination")
                        .getString("cityId", "");
        localCityId =
                ZZCLocalStorage.getInstance().getForeignStorage().getPickUpCityId();

        // The callbacks only fill page and tabs; onFinish posts them once, after success or
        // failure.
        BaseResponseObserver<ZHttpResponse<MineLoginDataPOI>, MineLoginDataPOI> responseObserver =
                new ZResponseDataObserver<MineLoginDataPOI>(this) {

                    @Override
                    public void onSuccess(MineLoginDataPOI response) {
                        if (!isRequestCurrentId(requestNo)) {
                            return;
                        }
                        if (response != null) {
                            hasMore.set(true);
                            page.list = new LinkedList();
                            // Positions restart at 0 for the new first page.
                            loadedItems.clear();
                            List<MineLoginDataGoodItem> goodList = response.goodList;
                            if (goodList != null && (!goodList.isEmpty())) {
                                if (good == null) {
                                    good = new MineLoginDataGood();
                                }
                                good.list = new LinkedList();
                                appendGoods(good.list,
                                        response.goodList);
                                page.list.add(good);
                                // Counts the goods as received, including any that appendGoods
                                // skipped as null or duplicate.
                                page.itemCount = response.goodList.size();
                                pageIndex++;
                            } else {
                                List<MineLoginDataArticleItem> articleList =
                                        response.articleList;
                                if (articleList != null && (!articleList.isEmpty())) {
                                    appendArticles(response.articleList);
                                    page.list = response.articleList;
                                    page.itemCount = page.list.size();
                                    pageIndex++;
                                } else {
                                    // Neither goods nor articles: a placeholder row carrying the
                                    // category name and the response's city.
                                    hasMore.set(false);
                                    MineLoginNullDataPOI loginNullDataPOI = new MineLoginNullDataPOI();
                                    loginNullDataPOI.catName = catName;
                                    loginNullDataPOI.cityId = response.currentCityId;
                                    page.list.add(loginNullDataPOI);
                                }
                            }
                            MineLoginDataPOICity mineLoginDataPOICity =
                                    new MineLoginDataPOICity();
                            mineLoginDataPOICity.currentCity = response.currentCity;
                            mineLoginDataPOICity.currentCityId = response.currentCityId;
                            mineLoginDataPOICity.cityList = response.cityList;
                            mineLoginDataPOICity.guess = response.guess;
                            // City block goes first and tabs second, so a goods page reads [city,
                            // tabs, good] and an article page [city, tabs, article1, article2,
                            // ...].
                            page.list.add(0, mineLoginDataPOICity);
                            MineLoginDataPOITabs mineLoginDataPOITabs =
                                    new MineLoginDataPOITabs();
                            mineLoginDataPOITabs.recommendationTabs = response.recommendationTabs;
                            mineLoginDataPOITabs.cityId = response.currentCityId;
                            page.list.add(1, mineLoginDataPOITabs);
                        } else {
                            hasMore.set(false);
                            setEmptyPage(page);
                        }
                        // With a null body the posted tabs keep the empty list made above and no
                        // city id.
                        if (response != null) {
                            tabs.recommendationTabs = response.recommendationTabs;
                            tabs.cityId = response.currentCityId;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isRequestCurrentId(requestNo)) {
                            return;
                        }
                        super.onError(e);
                        hasMore.set(false);
                        setEmptyPage(page);
                    }

                    @Override
                    public void showErrorToast(ZHttpResponse<MineLoginDataPOI> t) {
                        if (!isRequestCurrentId(requestNo)) {
                            return;
                        }
                        super.showErrorToast(t);
                        hasMore.set(false);
                        setEmptyPage(page);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!isRequestCurrentId(requestNo)) {
                            return;
                        }
                        // Must run before replaceCachedItems, since it counts the old dataList
                        // rows that the replacement removes.
                        countRemovedItems(page);
                        replaceCachedItems(page.list);
                        getPageLiveData().postValue(page);
                        getTabsLiveData().postValue(tabs);
                    }
                };
        // The dialog is attached only for this exact string; any other value, including null,
        // loads without it.
        if ("showLoading".equals(showDialog)) {
            responseObserver.setProgressDialog(
                    progressDialog);
        }
        ApiService.getMineApi()
                .questionsByLabel(longitude, latitude, catType, cityId, localCityId,
                        extraParam, pageIndex, catName, free)
                .compose(subscribeTransformer)
                .subscribe(
                        responseObserver
                );
    }

    /**
     * Adds one to removeItemCount for each POI-type row in dataList and one to positionStart for
     * every other row, wherever it sits; e.g. [head, info, city, tabs, good] adds 2 and 3.
     */
    public final void countRemovedItems(SwitchTabPage page) {
        for (Object oldValue : dataList) {
            if (oldValue instanceof MineLoginDataPOICity) {
                page.removeItemCount++;
                continue;
            }
            if (oldValue instanceof MineLoginDataPOITabs) {
                page.removeItemCount++;
                continue;
            }
            if (oldValue instanceof MineLoginDataGood) {
                page.removeItemCount++;
                continue;
            }
            if (oldValue instanceof MineLoginDataArticleItem) {
                page.removeItemCount++;
                continue;
            }
            if (oldValue instanceof MineLoginNullDataPOI) {
                page.removeItemCount++;
                continue;
            }
            page.positionStart++;
        }
    }

    /**
     * Adds each non-null article to loadedItems and sets its position; the inner scan keeps the
     * last equal match, which is the entry just added, so an article added when loadedItems held 4
     * gets position 4.
     */
    public final void appendArticles(List<MineLoginDataArticleItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                loadedItems.add(list.get(i));
                for (int j = 0; j < loadedItems.size(); j++) {
                    if (loadedItems.get(j) != null && loadedItems.get(j).equals(list.get(i))) {
                        list.get(i).position = j;
                    }
                }
            }
        }
    }

    /**
     * Appends new goods to goodList (or to a new list when it is null) and returns that list.
     * Items are skipped when null or when their key is already present. Items of type
     * "goodSpecial" are stored as a special-item wrapper using verticalImg as image, while
     * loadedItems keeps the original item.
     */
    public final List appendGoods(List goodList,
                                  List<MineLoginDataGoodItem> mineLoginDataGoodItems) {
        List goodsList = goodList != null ? goodList : new LinkedList();
        Set<String> existingKeys = buildKeySet(goodsList);
        for (int i = 0; i < mineLoginDataGoodItems.size(); i++) {
            final MineLoginDataGoodItem currentItem = mineLoginDataGoodItems.get(i);
            if (currentItem == null) {
                continue;
            }

            String dedupKey = buildDedupKey(currentItem);
            // add returns false for a key already seen, so repeats within one batch are dropped
            // too; an empty key is never treated as a repeat.
            if (!TextUtils.isEmpty(dedupKey) && !existingKeys.add(dedupKey)) {
                continue;
            }

            // Added before the position scan, so the position found is this item's new index.
            loadedItems.add(currentItem);
            if ("goodSpecial".equals(
                    mineLoginDataGoodItems.get(i).type)) {
                //特殊化处理
                MineLoginDataISpecialtem mldi = new MineLoginDataISpecialtem();
                mldi.img = mineLoginDataGoodItems.get(i).verticalImg;
                mldi.link = mineLoginDataGoodItems.get(i).link;
                mldi.type = mineLoginDataGoodItems.get(i).type;

                for (int j = 0; j < loadedItems.size(); j++) {
                    if (loadedItems.get(j) != null &&
                            loadedItems.get(j).equals(mineLoginDataGoodItems.get(i))) {
                        mldi.position = j;
                    }
                }
                goodsList.add(mldi);
            } else {
                for (int j = 0; j < loadedItems.size(); j++) {
                    if (loadedItems.get(j) != null &&
                            loadedItems.get(j).equals(mineLoginDataGoodItems.get(i))) {
                        mineLoginDataGoodItems.get(i).position = j;
                    }
                }
                goodsList.add(mineLoginDataGoodItems.get(i));
            }
        }
        return goodsList;
    }

    public void setProgressDialog(
            IProgressDialog progressDialog) {
        this.progressDialog =
                progressDialog;
    }

    /**
     * Throws away any rows gathered so far and leaves one placeholder with no category or city.
     */
    public final void setEmptyPage(SwitchTabPage page) {
        page.list = new LinkedList<>();
        MineLoginNullDataPOI nullDataPOI = new MineLoginNullDataPOI();
        page.list.add(nullDataPOI);
    }

    public MediatorLiveData<SwitchTabPage> getPageLiveData() {
        return pageLiveData;
    }

    public ActionLiveData<List> getActionLiveData() {
        return actionData;
    }

    public MutableLiveData<MineLoginDataPOITabs> getTabsLiveData() {
        return tabsData;
    }

    public MutableLiveData<TopbarConfig> getTopbarLiveData() {
        return topbarConfig;
    }

    /**
     * Removes only POI-type rows and appends the new ones at the end, so head, info and service
     * rows keep their order; a null list just removes.
     */
    public final void replaceCachedItems(List list) {
        Iterator<Object> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            Object oldValue = iterator.next();
            if (oldValue instanceof MineLoginDataPOICity ||
                    oldValue instanceof MineLoginDataPOITabs ||
                    oldValue instanceof MineLoginDataGood ||
                    oldValue instanceof MineLoginDataArticleItem ||
                    oldValue instanceof MineLoginNullDataPOI) {
                iterator.remove();
            }
        }
        if (list != null) {
            dataList.addAll(list);
        }
    }

    /**
     * Items with an empty key are left out, matching appendGoods, which never dedups them.
     */
    public final Set<String> buildKeySet(List list) {
        Set<String> keys = new HashSet<>();
        if (list == null) {
            return keys;
        }
        for (Object item : list) {
            String key = buildDedupKey(item);
            if (!TextUtils.isEmpty(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public void reset() {
        // Bumping the counter makes every in-flight POI callback return early.
        requestId.incrementAndGet();
        actionData.postValue(null);
        topbarConfig.postValue(null);
        tabsData.postValue(null);
        locating = false;
        requesting = false;
        loading = false;
        dataList.clear();
    }

    /**
     * Key precedence for a goods item is productId, goodsId, link, then image and title; e.g.
     * empty productId and goodsId "7" gives "goods:7", and only title "A" with a null image gives
     * "fallback:null|A". Special items use link, then image; anything else gets "", meaning no
     * dedup.
     */
    public final String buildDedupKey(Object item) {
        if (item instanceof MineLoginDataGoodItem) {
            MineLoginDataGoodItem goodItem = (MineLoginDataGoodItem) item;
            if (!TextUtils.isEmpty(goodItem.productId)) {
                return "product:" + goodItem.productId;
            }
            if (!TextUtils.isEmpty(goodItem.goodsId)) {
                return "goods:" + goodItem.goodsId;
            }
            if (!TextUtils.isEmpty(goodItem.link)) {
                return "link:" + goodItem.link;
            }
            if (!TextUtils.isEmpty(goodItem.img) || !TextUtils.isEmpty(goodItem.title)) {
                return "fallback:" + goodItem.img + "|" + goodItem.title;
            }
        } else if (item instanceof MineLoginDataISpecialtem) {
            MineLoginDataISpecialtem specialItem = (MineLoginDataISpecialtem) item;
            if (!TextUtils.isEmpty(specialItem.link)) {
                return "link:" + specialItem.link;
            }
            if (!TextUtils.isEmpty(specialItem.img)) {
                return "special:" + specialItem.img;
            }
        }
        return "";
    }

    /**
     * Skipped for a logged-out account; uid and language are captured for the callbacks.
     */
    public void loadCsHotline() {
        if (!ZZCApplication.getInstance().getAccount().isLogined()) {
            return;
        }
        String uid = ZZCApplication.getInstance().getAccount().getUserId();
        String lang = LanguageUtils.getCurrentLanguage();
        ApiService.getMainApi()
                .csHotline(uid, lang, AppUtils.getAppVersionName(), longitude, latitude)
                .subscribe(createCsHotlineObserver(uid, lang));
    }

    public ZResponseDataObserver<CSHotLineList> createCsHotlineObserver(String uid,
                                                                        String lang) {
        // Every callback returns early when CSHotlineCache.isCurrentKey reports false for the uid
        // and language captured at request time.
        return new ZResponseDataObserver<CSHotLineList>(this) {
            @Override
            public void onSuccess(CSHotLineList response) {
                if (!CSHotlineCache.isCurrentKey(uid, lang)) {
                    return;
                }
                CSHotlineCache.saveHotLineList(uid, lang, response);
            }

            @Override
            public void onError(Throwable e) {
                if (!CSHotlineCache.isCurrentKey(uid, lang)) {
                    return;
                }
                ToastUtils.showShortRes(R.string.network_error);

            }

            @Override
            public void showErrorToast(ZHttpResponse<CSHotLineList> t) {
                if (!CSHotlineCache.isCurrentKey(uid,
                        lang) || t == null) {
                    return;
                }
                  ToastUtils.showShort("" + t.getMessage());
            }
        };
    }

    public ZResponseDataObserver createMineObserver() {
        // Builds the header row from topbar, member, wallet and order, then adds infoCard when
        // present and serviceCard only when present and the language is Simplified Chinese.
        // dataList is replaced whole, so earlier POI rows go with it.
        return new ZResponseDataObserver<MineLoginDataNew>(this) {
            @Override
            public void onSuccess(MineLoginDataNew response) {
                if (response != null) {
                    List newList = new LinkedList();

                    MineLoginHeadDataNew headDataNew = new MineLoginHeadDataNew();
                    headDataNew.topbar = response.topbar;
                    headDataNew.member = response.member;
                    headDataNew.wallet = response.wallet;
                    headDataNew.order = response.order;

                    newList.add(headDataNew);
                    if (response.infoCard != null) {
                        newList.add(response.infoCard);
                    }
                    if (response.serviceCard != null &&
                            LanguageUtils.isSimplifiedChinese()) {
                        newList.add(response.serviceCard);
                    }
                    dataList = newList;
                    actionData.postValue(new ActionEntity(dataList));
                } else {
                    actionData.postValue(new ActionEntity(RESULT_ERROR, new Object[0]));
                }
            }

            @Override
            public void showErrorToast(ZHttpResponse<MineLoginDataNew> t) {
                // A null response posts an error without calling super, so no toast comes from
                // super.
                if (t == null) {
                    actionData.postValue(new ActionEntity(RESULT_ERROR, new Object[0]));
                    return;
                } else if (t.code == 202) {
                    actionData.postValue(new ActionEntity(RESULT_ACCEPTED, new Object[0]));
                } else {
                    actionData.postValue(new ActionEntity(RESULT_ERROR, new Object[0]));
                }
                super.showErrorToast(t);
            }

            @Override
            public void onError(Throwable e) {
                actionData.postValue(new ActionEntity(RESULT_ERROR, new Object[0]));
                super.onError(e);
            }

            @Override
            public void onFinish() {
                // Clears requesting so loadMine can run again; the POI auto-load runs only for a
                // pull refresh that produced rows, with no sort, no filter, no dialog and free set
                // to "1".
                super.onFinish();
                requesting = false;
                if (!autoLoaded && !dataList.isEmpty() && pullRefresh) {
                    loadPoiPage("", "", "", "1");
                    autoLoaded = true;
                }
            }
        };
    }

    /**
     * Splits at the first colon and trims both sides: "cachestg:refresh" gives {cachestg=refresh}.
     * Without a colon the whole value goes under CacheStrategy, and null becomes "".
     */
    public final Map<String, String> buildCacheHeader(final String cacheHeader) {
        Map<String, String> headerMap = new HashMap<>();
        if (cacheHeader != null && cacheHeader.contains(":")) {
            int separatorIndex = cacheHeader.indexOf(":");
            headerMap.put(cacheHeader.substring(0, separatorIndex).trim(),
                    cacheHeader.substring(separatorIndex + 1).trim());
        } else {
            headerMap.put("CacheStrategy", cacheHeader == null ? "" : cacheHeader);
        }
        return headerMap;
    }

    public boolean isHasMore() {
        return hasMore.get();
    }

    // Responses of requests superseded by a newer one are ignored
    public final boolean isRequestCurrentId(int lastId) {
        // Reads the live counter, so any later bump by loadPoiPage, loadMine or reset makes the
        // captured id stale.
        return requestId.get() == lastId;
    }

    public boolean canSubscribe() {
        return subscribeTransformer.isIdle();
    }

    public void loadMine(Activity activity, boolean refresh) {

        // Reentrant calls are dropped until the header observer's onFinish clears this flag.
        if (requesting) {
            return;
        }

        requesting = true;
        pullRefresh = refresh;
        // A plain load always bumps the counter; a refresh bumps it only when isIdle reports true,
        // so otherwise a loadPoiPage in flight stays current and still posts.
        if (!refresh || subscribeTransformer.isIdle()) {
            requestId.incrementAndGet();
        }
        loading = false;
        pageIndex = 1;
        locating = true;
        autoLoaded = false;

        Account account = ZZCApplication.getInstance().getAccount();
        userId = account.getUserId();

        // Built once, with a 2000 timeout and level 0; its listener ignores results and returns
        // false from startActivityForResult.
        if (locationFetcher == null) {
            locationFetcher =
                    new LocationFetcher.Builder()
                            .setContext(activity)
                            .setTimeout(2000)
                            .setLevel(0)
                            .setListener(new com.zentaFen.feature.location.LocationFetcher.RequestLocationListener() {
                                @Override
                                public void onSuccess(
                                        LocationResultData locationResultData) { }

                                @Override
                                public boolean startActivityForResult(Intent intent,
                                                                      int requestCode) {
                                    return false;
                                }

                                @Override
                                public void onFail(int errorCode) { }
                            })
                            .build();
        }

        final Location lastLocation =
                locationFetcher.getLastKnownLocation();
        // Without a last known location a request starts, but since the listener discards its
        // result this call sends the previous coordinates, empty on the first load.
        if (lastLocation != null) {
            longitude = String.valueOf(lastLocation.getLongitude());
            latitude = String.valueOf(lastLocation.getLatitude());
        } else {
            locationFetcher.requestByMode();
        }

        // Asks for cache strategy refresh and delivers the response on the main thread.
        ApiService.getMineApi()
                .mineLogin(buildCacheHeader("cachestg:refresh"), account.getUserId(),
                        LanguageUtils.getCurrentLanguage(), account.getToken(), longitude,
                        latitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createMineObserver());

        // Runs alongside the header request with the same coordinates.
        loadCsHotline();
    }
}
