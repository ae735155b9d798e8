/*
 * Loads one knowledge article into detail and submits feedback for an item, each through its own
 * API call whose outcome is posted as LiveData.
 */
package com.zentaFen.feature.customservice.viewmodel;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.feature.customservice.repository.bean.CSQuestionDetail;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;

public class CSQuestionViewModel extends RxLifeViewModel {
    public final MediatorLiveData<CSQuestionDetail> detail = new MediatorLiveData();
    public final MediatorLiveData<String> feedbackResult = new MediatorLiveData<>();


    public MediatorLiveData<String> getFeedbackResult() {
        return feedbackResult;
    }

    public void submitFeedback(String id, String content) {
        ApiService.getCsApi()
                .feedback(id,content)
                .subscribe(new ZResponseDataObserver<String>(CSQuestionViewModel.this) {
                    @Override
                    public void onSuccess(String data) {
                        // Posts the submitted text, not the server's reply, and only from
                        // onSuccess, so a failed submit posts nothing.
                        getFeedbackResult().postValue(content);
                    }
                });
    }


    public void loadKnowledge(String id) {
        ApiService.getCsApi()
                .getKnowledge(id)
                .subscribe(new ZResponseDataObserver<CSQuestionDetail>(CSQuestionViewModel.this) {

                    // Each call creates a new observer, so this holder starts null for every
                    // request; onFinish posts it, which gives null when onSuccess never stored a
                    // body.
                    public CSQuestionDetail questionDetail;

                    @Override
                    public void onSuccess(CSQuestionDetail data) {
                        questionDetail = data;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getDetail().postValue(questionDetail);
                    }
                });

    }


    public MediatorLiveData<CSQuestionDetail> getDetail() {
        return detail;
    }
}
