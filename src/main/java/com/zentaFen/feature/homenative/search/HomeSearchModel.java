/*
 * Loads and holds the search page's data: default sections from the recommend endpoint and keyword
 * suggestions from the associate endpoint, each posted to its own MediatorLiveData for the page to
 * observe. loadHomeSearch and loadHomeCache fill associateData, while searchAssociate fills
 * homeData. Suggestion replies are checked against lastKeyword, so only the most recent keyword's
 * list is posted. loadHomeSearch, and suggestion responses with items, store the response's
 * searchUrl in preferences under "key_home_search". The clear and report calls ignore their
 * responses.
 */
package com.zentaFen.feature.homenative.search;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;

import com.google.gson.Gson;
import com.zentaFen.feature.homenative.search.bean.HomeSearchBean;
import com.zentaFen.feature.homenative.search.bean.SearchAssociateBean;
import com.zentaFen.feature.homenative.search.bean.SearchAssociateItemBean;
import com.zentaFen.feature.homenative.search.bean.SearchAssociateMoreBean;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryBean;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryImageBean;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryItemBean;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryListBean;
import com.zentaFen.feature.homenative.search.bean.searchReportBean;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.tool.rx.SingleSubcribeTransformer;
import com.calneno.common.util.SPUtils;

import java.util.LinkedList;
import java.util.List;

public class HomeSearchModel extends RxLifeViewModel implements DefaultLifecycleObserver {
    /**
     * Holds the default section list; a null value means the default load failed.
     */
    public final MediatorLiveData<List<Object>> associateData = new MediatorLiveData<>();
    /**
     * Holds the suggestion list, which always ends with a SearchAssociateMoreBean when posted.
     */
    public final MediatorLiveData<List<Object>> homeData = new MediatorLiveData<>();
    public SearchHistoryBean searchHistory;
    /**
     * The keyword of the newest searchAssociate call, compared in onFinish so that older requests
     * post nothing.
     */
    public String lastKeyword;
    public Gson gson = new Gson();

    /**
     * The page registers this model on its lifecycle; once the page is created the default
     * sections are loaded.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        loadHomeSearch();
    }

    public final void loadLocalHistory() {
        final List<String> historyList = SPUtils.getList(SPUtils.getPreferences("ZZCHomeSearch"),
                "historySearch", String.class);
        // A missing or empty stored list leaves searchHistory unchanged, possibly null; otherwise
        // the stored order is kept.
        if (historyList != null && !historyList.isEmpty()) {
            searchHistory = new SearchHistoryBean();
            searchHistory.list = new LinkedList<SearchHistoryItemBean>();
            searchHistory.list.clear();
            for (int i = 0; i < historyList.size(); i++) {
                SearchHistoryItemBean bean = new SearchHistoryItemBean();
                bean.content = historyList.get(i);
                searchHistory.list.add(bean);
            }
        }
    }

    public MediatorLiveData<List<Object>> getAssociateLiveData() {
        return associateData;
    }

    public final SingleSubcribeTransformer singleTransformer = new SingleSubcribeTransformer();

    public void searchAssociate(final String keyword) {
        lastKeyword = keyword;
        // Each request gets its own list, shared only by that request's onSuccess and onFinish.
        final LinkedList<Object> results = new LinkedList<Object>();
        ApiService.getSearchApi().associateSearch(keyword)
                .subscribe(new ZResponseDataObserver<SearchAssociateBean>(this) {
                    @Override
                    public void onSuccess(SearchAssociateBean data) {
                        // The response echoes its keyword; on a mismatch the items are discarded,
                        // and onFinish can still post the "more" item on its own.
                        if (data == null || !TextUtils.equals(keyword, data.keyword)) {
                            return;
                        }
                        if (data.list == null || data.list.isEmpty()) {
                        } else {
                            for (int i = 0; i < data.list.size(); i++) {
                                SearchAssociateItemBean originItem = data.list.get(i);
                                if (originItem == null) {
                                    continue;
                                }
                                results.add(originItem);
                            }
                            // The URL is stored only when the response carried at least one item.
                            SPUtils.putString("key_home_search", data.searchUrl);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Example: typing "ab" and then "abc" makes lastKeyword "abc", so the "ab"
                        // request's onFinish returns without posting.
                        if (!TextUtils.equals(keyword, lastKeyword)) {
                            return;
                        }
                        SearchAssociateMoreBean moreItem = new SearchAssociateMoreBean();
                        moreItem.keyword = keyword;
                        // The "more" item always goes last, so a posted suggestion list is never
                        // empty. postValue delivers the list on the main thread.
                        results.add(moreItem);
                        homeData.postValue(results);
                    }
                });
    }

    public void loadHomeCache() {
        // The same endpoint as loadHomeSearch, read with the cache strategy header. It posts only
        // on success, adds no history section, never posts null and does not store searchUrl.
        ApiService.getSearchApi().homeSearchCache()
                .subscribe(new ZResponseDataObserver<HomeSearchBean>(this) {
                    @Override
                    public void onSuccess(HomeSearchBean data) {
                        if (data != null) {
                            java.util.List<Object> localResults = new LinkedList<Object>();
                            if (data.business != null) {
                                localResults.add(data.business);
                            }
                            if (data.hotWord != null) {
                                localResults.add(data.hotWord);
                            }
                            associateData.postValue(localResults);
                        }

                    }
                });
    }

    public MediatorLiveData<List<Object>> getHomeLiveData() {
        return homeData;
    }

    public void loadHomeSearch() {
        ApiService.getSearchApi().homeSearch()
                .subscribe(new ZResponseDataObserver<HomeSearchBean>(this) {
                    @Override
                    public void onSuccess(HomeSearchBean data) {
                        if (data != null) {
                            java.util.List<Object> localResults = new LinkedList<Object>();
                            if (data.history != null) {
                                SearchHistoryListBean list = new SearchHistoryListBean();
                                list.title = data.history.title;
                                list.list = new LinkedList<SearchHistoryItemBean>();
                                // The history section is added only when it has entries, followed
                                // by a trailing SearchHistoryImageBean; for example, 3 entries
                                // give 4 rows.
                                if (data.history.list != null && !data.history.list.isEmpty()) {
                                    for (int i = 0; i < data.history.list.size(); i++) {
                                        list.list.add(data.history.list.get(i));
                                    }
                                    list.list.add(new SearchHistoryImageBean());
                                    localResults.add(list);
                                }
                            }
                            // The section order is history, business, then hotWord.
                            if (data.business != null) {
                                localResults.add(data.business);
                            }
                            if (data.hotWord != null) {
                                localResults.add(data.hotWord);
                            }
                            // This can be an empty list when every section is absent, and the page
                            // then shows its error view.
                            associateData.postValue(localResults);
                            SPUtils.putString("key_home_search", data.searchUrl);
                        } else {
                            // A null value tells the page to show the error view; both error
                            // callbacks below post the same value.
                            associateData.postValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        associateData.postValue(null);
                    }

                    @Override
                    public void showErrorToast(ZHttpResponse<HomeSearchBean> response) {
                        associateData.postValue(null);
                    }
                });
    }

    /**
     * Only the server is asked to clear; neither LiveData is updated, so the shown history remains
     * until the next load.
     */
    public void clearSearchHistory() {
        ApiService.getSearchApi().searchClear()
                .subscribe(new ZResponseDataObserver<searchReportBean>(this) {
                    @Override
                    public void onSuccess(searchReportBean data) {
                    }
                });
    }

    public void reportSearch(SearchHistoryItemBean item) {
        // The item is serialized to JSON with the shared Gson and sent as the "data" query
        // parameter of the report endpoint.
        ApiService.getSearchApi().searchReport(gson.toJson(item))
                .subscribe(new ZResponseDataObserver<searchReportBean>(this) {
                    @Override
                    public void onSuccess(searchReportBean data) {
                    }
                });
    }
}
