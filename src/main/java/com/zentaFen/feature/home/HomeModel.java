/*
 * Fetches the home search configuration from the search API and hands it to the rest of the app.
 * When the first hot word is present and non-empty, it is published as a sticky EventBus event, so
 * subscribers that register later still receive it. The search link from the same response is then
 * written to shared preferences.
 */
package com.zentaFen.feature.home;

import android.text.TextUtils;

import com.zentaFen.feature.home.event.HomeSearchKeyEvent;
import com.zentaFen.feature.homenative.search.bean.HomeSearchBean;
import com.zentaFen.feature.homenative.search.bean.SearchHotItemBean;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.SPUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeModel extends RxLifeViewModel {

    public void loadHomeSearch() {
        ApiService.getSearchApi()
                .homeSearch()
                .subscribe(new ZResponseDataObserver<HomeSearchBean>(this) {
                    @Override
                    public boolean isToastEnabled() {
                        // Returning false turns off the observer's toast for this request.
                        return false;
                    }

                    @Override
                    public void onSuccess(HomeSearchBean bean) {
                        if (bean == null) {
                            return;
                        }
                        if (bean.hotWord != null) {
                            // Only the first entry of the hot word list is used. A null or empty
                            // list, a null first item or empty content skips the event, but the
                            // preference write below still runs.
                            List<SearchHotItemBean> wordList = bean.hotWord.list;
                            if (wordList != null && wordList.size() > 0) {
                                SearchHotItemBean hotItemBean = wordList.get(0);
                                if (hotItemBean != null) {
                                    String word = hotItemBean.content;
                                    if (!TextUtils.isEmpty(word)) {
                                        // 将搜索热词发送到EventBus
                                        HomeSearchKeyEvent keyEvent = new HomeSearchKeyEvent(word, hotItemBean.url, true);
                                        // Any earlier sticky event of this type is cleared first,
                                        // so only the newest hot word stays held by the bus for
                                        // later subscribers.
                                        EventBus.getDefault().removeStickyEvent(HomeSearchKeyEvent.class);
                                        EventBus.getDefault().postSticky(keyEvent);
                                    }
                                }
                            }
                        }

                        //将搜索跳转链接添加到sp缓存
                        SPUtils.putString("key_home_search", bean.searchUrl);
                    }
                });
    }
}
