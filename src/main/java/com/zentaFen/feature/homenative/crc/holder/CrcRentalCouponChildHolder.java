/*
 * Coupon card for the home list where a tap on the whole card collects the coupon. It sends source
 * type "chartered_home" for chartered items, "home_coupon619" otherwise, and source id "0". The
 * holder also listens on the default EventBus, so results of collects made elsewhere update this
 * card too.
 */
package com.zentaFen.feature.homenative.crc.holder;

import android.view.View;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCouponEvent;
import com.calneno.common.widget.recyclerview.HolderRes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@HolderRes(R.layout.item_crc_rental_coupon_child)
public class CrcRentalCouponChildHolder extends BaseCrcRentalCouponChildHolder {

    public CrcRentalCouponChildHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        itemView.setOnClickListener(this);
        // The guard stops a repeated injectViews call from registering the same holder twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void onClick(View view) {
        final String sourceType = "chartered".equals(data.itemHomeFragmentType) ? "chartered_home" : "home_coupon619";
        collectCoupon(sourceType, "0", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedCouponEvent(CrcRentalCouponEvent couponEvent) {
        onCouponCollected(couponEvent.sourceType, couponEvent.sourceId, couponEvent.result);
    }
}
