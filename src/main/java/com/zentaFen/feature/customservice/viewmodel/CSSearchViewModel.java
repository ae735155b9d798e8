/*
 * Runs the customer-service search as the keyword changes and flattens the grouped response into
 * one list of titles, items and more-links, which is posted on results. updateKeyword stamps each
 * changed keyword into requestTime, and search carries that stamp into its observer. As a result,
 * only the response whose stamp matches the newest one is published, and slower earlier replies
 * are dropped.
 */
package com.zentaFen.feature.customservice.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.feature.customservice.repository.bean.CSSearchItem;
import com.zentaFen.feature.customservice.repository.bean.CSSearchList;
import com.zentaFen.feature.customservice.repository.bean.CSSearchTitle;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CSSearchViewModel extends RxLifeViewModel {
    public String keyword;
    public long requestTime;
    public MediatorLiveData<List> results = new MediatorLiveData<>();


    public final void search(String keyword, long timeStamp) {
        ApiService.getMainApi().csSearch(keyword, LanguageUtils.getCurrentLanguage())
                .subscribe(new ZResponseDataObserver<CSSearchList>(CSSearchViewModel.this) {


                    public List searchResults;

                    @Override
                    public void onSuccess(CSSearchList data) {
                        // searchResults stays null when the body or its list is missing, and
                        // onFinish then publishes null.
                        if (data != null) {

                            if (data.list != null) {
                                //遍历各分组
                                searchResults = new ArrayList();
                                // Flattens each group in order: a title only when the header is
                                // non-empty and the group has items, then the items, then the more
                                // entry when it has a title. For example, group A with two items
                                // and group B with one item and a more link give Title A, a1, a2,
                                // Title B, b1, more.
                                for (int i = 0; i < data.list.size(); i++) {
                                    CSSearchList.SearchBigItem bigItem = data.list.get(i);

                                    //存在标题
                                    if (!TextUtils.isEmpty(bigItem.header)
                                            && bigItem.list != null
                                            && !bigItem.list.isEmpty()) {
                                        //加入分组text
                                        searchResults.add(new CSSearchTitle(bigItem.header));
                                    }

                                    //加入item
                                    if (bigItem.list != null) {
                                        // Every item gets the response's keywords and a _type of 0
                                        // in the first group and 1 in all later groups.
                                        for (CSSearchItem item : bigItem.list) {
                                            item._keyword = data.keywords;
                                            //第一组类型为0，其余为1
                                            item._type = i == 0 ? 0 : 1;
                                        }
                                        searchResults.addAll(bigItem.list);
                                    }

                                    //存在“查看更多”
                                    if (bigItem.more != null && !TextUtils.isEmpty(bigItem.more.title)) {
                                        searchResults.add(bigItem.more);
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        //当前时间和最后时间一样，说明当前是最后一次请求
                        if (timeStamp == requestTime) {
                            // Only the request whose stamp equals the latest requestTime
                            // publishes; with keywords stamped 100 and then 150, the first reply
                            // is discarded because 100 differs from 150.
                            getResults().postValue(searchResults);
                        }
                    }
                });
    }

    public void updateKeyword(String newKeyword) {
        // String.valueOf maps null to "null", so a null keyword is compared as that text; an
        // unchanged keyword sends no request.
        if (!String.valueOf(newKeyword).equals(keyword)) {
            requestTime = DateUtils.getCurrentTime();
            //发起请求
            search(newKeyword, requestTime);
        }
        // Stored after the comparison, even when no request was made.
        keyword = newKeyword;
    }

    public MediatorLiveData<List> getResults() {
        return results;
    }
}
