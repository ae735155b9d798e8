/*
 * Backs the customer-service category screen. loadSecondPage fetches one category and flattens its
 * self-service block, label tabs and first question page into the shared results list, which it
 * posts through items. switchTab and loadMoreQuestions fetch question pages for a label. All three
 * read and write the shared nextPage, hasNext and selectedLabel, so loadSecondPage is expected to
 * run first to seed the label and the page cursor. switchTab works out from the current results
 * which rows to replace and posts that as a SwitchTabPage on tabPage, while loadMoreQuestions
 * posts only the new page on questions.
 */
package com.zentaFen.feature.customservice.viewmodel;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.feature.customservice.repository.bean.CSCatelogDetail;
import com.zentaFen.feature.customservice.repository.bean.CSCatelogQuestionPage;
import com.zentaFen.feature.customservice.repository.bean.CSIndexItem;
import com.zentaFen.feature.customservice.repository.local.SwitchTabPage;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.tool.net.response.BaseResponseObserver;
import com.calneno.common.tool.rx.SingleSubcribeTransformer;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CSCatelogViewModel extends RxLifeViewModel {

    public final MediatorLiveData<List> items = new MediatorLiveData<>();
    public final MediatorLiveData<SwitchTabPage> tabPage = new MediatorLiveData<>();
    public final MediatorLiveData<List> questions = new MediatorLiveData();
    public final MediatorLiveData<String> typeName = new MediatorLiveData<>();
    public IProgressDialog progressDialog;
    /**
     * Paging flag shared by every request; it starts true, and each response first resets it to
     * false and then sets it true only when the server's hasNext equals 1, so a null body or any
     * other value ends paging.
     */
    public AtomicBoolean hasNext = new AtomicBoolean(true);
    /**
     * Page cursor kept as a string; loadSecondPage and switchTab reset it to "1", and each
     * non-null body replaces it with String.valueOf of the server's nextPage.
     */
    public String nextPage = "1";
    /**
     * Flattened rows built by loadSecondPage and posted as-is through items, so observers hold
     * this same instance; switchTab only reads it to count rows.
     */
    public List results;
    public SingleSubcribeTransformer transformer;
    /**
     * Id of the label whose questions are shown; it is set from the server's selectedLabelId or by
     * switchTab, and it is read by loadMoreQuestions and by switchTab's stale-response check.
     */
    public String selectedLabel = "";

    public CSCatelogViewModel() {
        results = new LinkedList();
        transformer = new SingleSubcribeTransformer();
    }

    public MediatorLiveData<List> getItems() {
        return items;
    }


    public boolean isHasNext() {
        return hasNext.get();
    }

    /**
     * Reports a pending request only for calls composed with transformer, and in this class only
     * switchTab composes with it.
     */
    public boolean isLoading() {
        return !transformer.isIdle();
    }

    //加载第二个页面
    public void loadSecondPage(String typeId) {
        nextPage = "1";
        BaseResponseObserver lst = new ZResponseDataObserver<CSCatelogDetail>(CSCatelogViewModel.this) {
            @Override
            public void onSuccess(CSCatelogDetail data) {
                // Cleared first so that a null body leaves paging off.
                hasNext.set(false);
                if (data != null) {


                    hasNext.set(data.hasNext == 1);
                    nextPage = String.valueOf(data.nextPage);
                    // The rows are rebuilt from scratch on a non-null body; with a null body the
                    // earlier rows are kept and posted again by onFinish.
                    results.clear();
                    //自助服务
                    if (data.selfService != null && data.selfService.list != null && !data.selfService.list.isEmpty()) {
                        for (int i = 0; i < data.selfService.list.size(); i++) {
                            if (data.selfService.list.get(i) != null) {
                                // Each non-null entry gets label = group title + "-" + entry title
                                // (e.g. "Help" and "Refund" give "Help-Refund"), plus a category
                                // with a fixed prefix and the category's typeId.
                                data.selfService.list.get(i).label = data.selfService.title + "-" + data.selfService.list.get(i).title;
                                data.selfService.list.get(i).category = "客服-" + data.typeName;
                                data.selfService.list.get(i).typeId = data.typeId;
                            }
                        }
                        results.add(data.selfService);
                    }
                    //标签
                    if (data.label != null) {
                        // The selected id is stored even when the label list is missing or empty.
                        selectedLabel = data.label.selectedLabelId;
                        if (data.label.list != null && !data.label.list.isEmpty()) {
                            for (int i = 0; i < data.label.list.size(); i++) {
                                // Marks only the first entry whose id equals the selected id and
                                // records its index in _defSelected, so a match at index 2 sets 2
                                // and stops the scan; with no match, no entry is marked.
                                if (data.label.selectedLabelId != null && data.label.list.get(i) != null) {
                                    if (data.label.selectedLabelId.equals(data.label.list.get(i).id)) {
                                        data.label.list.get(i)._selected = true;
                                        data.label._defSelected = i;
                                        break;
                                    }
                                }
                            }

                            results.add(data.label);
                        }

                        //问题列表
                        if (data.list != null && !data.list.isEmpty()) {
                            for (int j = 0; j < data.list.size(); j++) {
                                data.list.get(j).category = "客服-" + data.typeName;
                                data.list.get(j).label = data.label.title + "-" + data.list.get(j).id;
                            }

                            results.addAll(data.list);
                        }

                    }

                    // String.valueOf turns a null typeName into the text "null".
                    getTypeName().postValue(String.valueOf(data.typeName));

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Posting from onFinish rather than onSuccess delivers results whatever onSuccess
                // did with them.
                getItems().postValue(results);
            }
        };
        lst.setProgressDialog(progressDialog);
        ApiService.getCsApi()
                .getSecondPage(typeId, nextPage).subscribe(lst);
    }

    public MediatorLiveData<List> getQuestions() {
        return questions;
    }

    //更新第二个页面
    public void loadMoreQuestions() {
        // Asks for the page at the current cursor for selectedLabel, so loadSecondPage or
        // switchTab must have set both first; it posts only the new page, or null for a missing
        // body, a missing list or an error.
        ApiService.getCsApi()
                .questionsByLabel(selectedLabel, nextPage)
                .subscribe(new ZResponseDataObserver<CSCatelogQuestionPage>(CSCatelogViewModel.this) {

                    @Override
                    public void onSuccess(CSCatelogQuestionPage data) {
                        hasNext.set(false);
                        if (data != null) {
                            hasNext.set(data.hasNext == 1);
                            nextPage = String.valueOf(data.nextPage);
                            if (data.list != null) {
                                getQuestions().postValue(data.list);
                            } else {
                                getQuestions().postValue(null);
                            }
                        } else {
                            getQuestions().postValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        getQuestions().postValue(null);
                    }
                });
    }


    //切换给label请求数据
    public void switchTab(String tabId) {
        nextPage = "1";
        selectedLabel = tabId;
        ApiService.getCsApi().questionsByLabel(tabId, nextPage)
                .compose(transformer)
                .subscribe(new ZResponseDataObserver<CSCatelogQuestionPage>(CSCatelogViewModel.this) {
                    @Override
                    public void onSuccess(CSCatelogQuestionPage data) {

                        // Drops responses for a tab that is no longer selected: tapping A then B
                        // sets selectedLabel to B, so A's late reply fails this check. Because
                        // String.valueOf(null) is "null", the reply for a null tabId never matches
                        // the stored null.
                        if (String.valueOf(tabId).equals(selectedLabel)) {
                            hasNext.set(false);
                            SwitchTabPage result = new SwitchTabPage();
                            //遍历间接获取要删除的数量
                            for (Object object : results) {
                                if (object instanceof CSIndexItem) {
                                    result.removeItemCount++;
                                } else {
                                    result.positionStart++;
                                }
                            }
                            //获取要显示的切换的内容
                            if (data != null) {
                                hasNext.set(data.hasNext == 1);
                                nextPage = String.valueOf(data.nextPage);
                                // A missing or empty list leaves list and itemCount unassigned on
                                // the result, which is still posted.
                                if (data.list != null && !data.list.isEmpty()) {
                                    result.list = data.list;
                                    result.itemCount = data.list.size();
                                }
                            }
                            getTabPage().postValue(result);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On error the same stale-tab check applies, and null is posted only for
                        // the tab that is still selected.
                        if (String.valueOf(tabId).equals(selectedLabel)) {
                            getTabPage().postValue(null);
                        }
                    }
                });
    }


    public void setProgressDialog(IProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public MediatorLiveData<SwitchTabPage> getTabPage() {
        return tabPage;
    }

    public MediatorLiveData<String> getTypeName() {
        return typeName;
    }
}
