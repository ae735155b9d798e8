/*
 * Declares the view and presenter pair for location search by keyword, city id and load direction.
 * Results return to the view with the searched key and whether the list was refreshed.
 */
package com.calneno.shortvideo.presenter.contract;

import android.content.Context;

import com.calneno.shortvideo.presenter.base.BaseContract;

import java.util.List;

public interface PublishLocationContract extends BaseContract {
    interface View extends BaseContract.BaseView {
        public void onLocationsLoaded(boolean result, List<Object> list, String key, boolean isRefreshed);
    }
    interface Presenter extends BaseContract.BasePresenter<View> {
        public void searchLocation(Context context, String key, String cityId, int loadDirection);
    }
}
