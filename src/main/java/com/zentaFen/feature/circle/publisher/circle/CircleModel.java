/*
 * ViewModel that requests the circle list and posts the outcome to circleList. It posts the list
 * on success, and null on a failed response, an exception or a null body. ChooseCircleActivity
 * treats null as an error.
 */
package com.zentaFen.feature.circle.publisher.circle;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;

import java.util.List;

public class CircleModel extends RxLifeViewModel {
    public MediatorLiveData<List<CircleItem>> circleList = new MediatorLiveData<>();

    /**
     * 加载圈子列表数据
     */
    public void loadCircleList() {
        ApiService.getZjqApi().loadCirlleList().subscribe(
                new ZResponseDataObserver<CircleBean>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<CircleBean> response) {
                        // Posting null here lets the screen leave its loading state after a
                        // server-side error.
                        super.showErrorToast(response);
                        circleList.postValue(null);
                    }

                    @Override
                    public void onSuccess(CircleBean data) {
                        circleList.postValue(data == null ? null : data.list);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // This does not call super, so the base observer's onError handling is
                        // skipped.
                        circleList.postValue(null);
                    }
                });
    }
}
