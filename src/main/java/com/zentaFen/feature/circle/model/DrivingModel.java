/*
 * Fetches the red-point state and the user info for the driving screen, each into its own
 * LiveData. Each loader posts the received bean on success and null on a server error or a thrown
 * error, so observers treat null as "no data" whatever the cause. The two requests are independent
 * and may be called in any order.
 */
package com.zentaFen.feature.circle.model;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.feature.circle.bean.DrivingRedPointBean;
import com.zentaFen.feature.circle.bean.DrivingUserInfoBean;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;

public class DrivingModel extends RxLifeViewModel {

    // 红点
    private final MediatorLiveData<DrivingRedPointBean> redPoint = new MediatorLiveData<>();
    public MediatorLiveData<DrivingRedPointBean> getRedPoint() {
        return redPoint;
    }

    // 个人信息
    private final MediatorLiveData<DrivingUserInfoBean> userInfo = new MediatorLiveData<>();
    public MediatorLiveData<DrivingUserInfoBean> getUserInfo() {
        return userInfo;
    }

    public void loadRedPoint() {
        ApiService.getZjqApi().getRedPointInfo().subscribe(new ZResponseDataObserver<DrivingRedPointBean>(this) {
            @Override
            public void onSuccess(DrivingRedPointBean data) {
                // The data is posted unchecked, so a null body also reaches observers as null.
                redPoint.postValue(data);
            }

            @Override
            public void showErrorToast(ZHttpResponse response) {
                redPoint.postValue(null);
            }

            @Override
            public void onError(Throwable error) {
                redPoint.postValue(null);
            }
        });
    }

    public void loadUserInfo() {
        ApiService.getZjqApi().getDrivingUserInfo().subscribe(new ZResponseDataObserver<DrivingUserInfoBean>(this) {
            @Override
            public void onSuccess(DrivingUserInfoBean data) {
                // As with the red point, a null body and a failure look the same to observers.
                userInfo.postValue(data);
            }

            @Override
            public void showErrorToast(ZHttpResponse response) {
                userInfo.postValue(null);
            }

            @Override
            public void onError(Throwable error) {
                userInfo.postValue(null);
            }
        });
    }
}
