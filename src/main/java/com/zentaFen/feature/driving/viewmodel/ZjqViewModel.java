/*
 * View model for the community tab bar, on top of a ZjqRepository that owns the tab list.
 * fetchTabs loads the tab config from the server and replaces the repository's list when the
 * response has usable items. It does not publish anything, so publishTabs must be called to push
 * the current list to tabsLiveData observers. findTabIndex and getTabId map between tab ids and
 * positions in whatever list the repository holds at the time they are called.
 */
package com.zentaFen.feature.driving.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.feature.driving.repository.ZjqRepository;
import com.zentaFen.feature.driving.repository.bean.ZjqTabInfo;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;

import java.util.ArrayList;
import java.util.List;

public class ZjqViewModel extends RxLifeViewModel {
    public final ZjqRepository repository;

    public ZjqViewModel() {
        repository = new ZjqRepository();
    }

    /**
     * Created lazily by getTabsLiveData, so read it through that getter rather than directly.
     */
    public MediatorLiveData<List<ZjqTabInfo.TabInfoItem>> tabsLiveData;

    /**
     * Linear search that returns the position of the first item whose tabId equals the argument. A
     * null or empty id, or no match, gives -1.
     */
    public int findTabIndex(String tabId) {
        if (!TextUtils.isEmpty(tabId)) {
            for (int i = 0, size = getTabItems().size(); i < size; i++) {
                ZjqTabInfo.TabInfoItem item = getTabItems().get(i);
                if (tabId.equals(item.tabId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public String getTabId(int tabIndex) {
        List<ZjqTabInfo.TabInfoItem> items = getTabItems();
        if (items.size() > tabIndex && tabIndex > -1) {
            ZjqTabInfo.TabInfoItem item = items.get(tabIndex);
            // String.valueOf turns a null tabId into the text "null". An index out of range
            // returns "" instead.
            return String.valueOf(item.tabId);
        }
        return "";
    }

    public List<ZjqTabInfo.TabInfoItem> getTabItems() {
        return repository.getTabItems();
    }

    public void publishTabs() {
        // postValue can be called from any thread. If it is called several times before the main
        // thread runs, observers get only the last list.
        getTabsLiveData().postValue(repository.getTabItems());
    }

    public void fetchTabs() {
        ApiService.getZjqApi()
                .getZjqNativeTab()
                .subscribe(new ZResponseDataObserver<ZjqTabInfo>(this) {
                    @Override
                    public void onSuccess(ZjqTabInfo zjqTabInfo) {
                        // A null response, a null list or an empty list leaves the current tabs
                        // unchanged.
                        if (null != zjqTabInfo && null != zjqTabInfo.list && !zjqTabInfo.list.isEmpty()) {
                            List<ZjqTabInfo.TabInfoItem> tabList = new ArrayList<>();
                            for (int i = 0; i < zjqTabInfo.list.size(); i++) {
                                ZjqTabInfo.TabInfoItem item = zjqTabInfo.list.get(i);
                                // Keeps items whose url starts with "http" or ends with /wenda,
                                // /group or /discover, in server order, and drops the rest. For
                                // example, "/main/group" is kept and "/main/mine" is dropped.
                                // String.valueOf turns a null url into "null", which is dropped
                                // without throwing.
                                if (String.valueOf(item.url).startsWith("http")) {
                                    tabList.add(item);
                                } else if (String.valueOf(item.url).endsWith("/wenda")) {
                                    // 问答tab
                                    tabList.add(item);
                                } else if (String.valueOf(item.url).endsWith("/group")) {
                                    // 群组tab
                                    tabList.add(item);
                                } else if (String.valueOf(item.url).endsWith("/discover")) {
                                    // 发现tab
                                    tabList.add(item);
                                }
                            }
                            // If filtering drops every item, the previous or default list stays in
                            // place.
                            if (!tabList.isEmpty()) {
                                repository.setTabItems(tabList);
                            }
                        }
                    }
                });
    }

    public MediatorLiveData<List<ZjqTabInfo.TabInfoItem>> getTabsLiveData() {
        if (null == tabsLiveData) {
            tabsLiveData = new MediatorLiveData<>();
        }
        return tabsLiveData;
    }
}
