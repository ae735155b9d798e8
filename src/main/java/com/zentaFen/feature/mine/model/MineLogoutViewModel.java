/*
 * Backs a mine screen with two independent outputs: queryOrder sends a card query through the mine
 * API and posts any non-null result to queryResult, while buildMineItems rebuilds the row list and
 * posts it through actionData. The progress dialog is read from the field when queryOrder runs, so
 * setProgressDialog has to be called first for the request to use it. buildMineItems clears and
 * refills the same items list on every call rather than creating a new one.
 */
package com.zentaFen.feature.mine.model;

import androidx.lifecycle.MutableLiveData;

import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.tool.net.response.BaseResponseObserver;
import com.calneno.common.widget.recyclerview.support.LoadMoreBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MineLogoutViewModel extends RxLifeViewModel {
    public final MutableLiveData<MineLogoutQueryBean> queryResult = new MutableLiveData<>();
    public final ActionLiveData<List> actionData = new ActionLiveData<>();
    /**
     * Raw list of mixed row models (header, cards, load-more tail); its order is the display order
     * built by buildMineItems.
     */
    public List items = new LinkedList();
    public IProgressDialog progressDialog;

    public ActionLiveData<List> getActionData() {
        return actionData;
    }

    public MutableLiveData<MineLogoutQueryBean> getQueryResult() {
        return queryResult;
    }

    public void queryOrder(String cardId, String cardUid) {
        // The error overrides only delegate to the superclass, so failures get the observer's
        // default toast and error handling.
        BaseResponseObserver o = new ZResponseDataObserver<MineLogoutQueryBean>(this) {
            @Override
            public void showErrorToast(ZHttpResponse<MineLogoutQueryBean> response) {
                super.showErrorToast(response);
            }

            @Override
            public void onSuccess(MineLogoutQueryBean data) {
                // Null payloads are dropped, so observers of queryResult never receive null from
                // this request.
                if (data != null) {
                    getQueryResult().postValue(data);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };
        // Null here when setProgressDialog has not been called yet.
        o.setProgressDialog(this.progressDialog);
        ApiService.getMineApi().queryOrder(cardId, cardUid).subscribe(o);
    }

    public void buildMineItems() {
        this.items.clear();
        MineLoginHeadDataNew headData = new MineLoginHeadDataNew();
        String[] mineSections;
        // Both label arrays have four entries in the same order, so the header always gets four
        // wallet tiles whatever the language.
        if (LanguageUtils.isSimplifiedChinese()) {
            mineSections = new String[]{"优惠券", "自驾里程", "钱包余额", "收藏"};
        } else {
            mineSections = new String[]{"優惠券", "自駕里程", "錢包餘額", "收藏"};
        }

        List<MineWalletItem> walletData = new ArrayList();
        int length = mineSections.length;

        for (int i = 0; i < length; ++i) {
            String section = mineSections[i];
            MineWalletItem item = new MineWalletItem();
            item.title = section;
            // "--" is placeholder content; only title and content are set, and link and
            // customClass stay null.
            item.content = "--";
            walletData.add(item);
        }

        headData.wallet = walletData;
        this.items.add(headData);
        this.items.add(new MineInfoCard());
        // Only Simplified Chinese gets the service card, giving four rows before the load-more
        // tail instead of three.
        if (LanguageUtils.isSimplifiedChinese()) {
            this.items.add(new MineServiceCard());
        }

        // The load-more marker is added last so it stays the final row.
        LoadMoreBean loadMoreBean = new LoadMoreBean();
        this.items.add(loadMoreBean);
        // postValue lets this run off the main thread; the value reaches observers later on the
        // main thread.
        this.actionData.postValue(new ActionEntity(this.items));
    }

    public void setProgressDialog(IProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
}
