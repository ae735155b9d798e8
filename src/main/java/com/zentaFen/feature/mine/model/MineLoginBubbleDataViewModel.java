package com.zentaFen.feature.mine.model;

import androidx.lifecycle.MutableLiveData;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.model.Account;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;

/**
 * 我的页面红点气泡：未读消息、订单与钱包入口角标。登录后才请求。
 */
public class MineLoginBubbleDataViewModel extends RxLifeViewModel {
    private final MutableLiveData<MineLoginBubbleData> bubbleLiveData = new MutableLiveData<>();

    public MutableLiveData<MineLoginBubbleData> getBubbleLiveData() {
        return bubbleLiveData;
    }

    public void loadBubbleInfo() {
        Account account = ZZCApplication.getInstance().getAccount();
        if (account == null || !account.isLogined()) {
            return;
        }
        ApiService.getMainApi()
                .requestBubbleInfo(account.getUserId(), LanguageUtils.getCurrentLanguage(), account.getToken())
                .subscribe(new ZResponseDataObserver<MineLoginBubbleData>(this) {
                    @Override
                    public void onSuccess(MineLoginBubbleData data) {
                        bubbleLiveData.postValue(data);
                    }
                });
    }
}
