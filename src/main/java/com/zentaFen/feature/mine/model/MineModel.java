/*
 * View model that exposes a coupon activity entrance as a MediatorLiveData for the mine screen to
 * observe.
 */
package com.zentaFen.feature.mine.model;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.feature.home.coupon.CouponBean;
import com.calneno.common.framework.livevw.RxLifeViewModel;

public class MineModel extends RxLifeViewModel {

    public MediatorLiveData<CouponBean.ActivityEntrance> activityEntrance = new MediatorLiveData<>();

    public void refreshEntrance() {
    }
}
