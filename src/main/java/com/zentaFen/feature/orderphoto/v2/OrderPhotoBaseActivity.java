/*
 * Base for the photo screens: reads an optional order id from the launching intent before the
 * content view is set, and registers with the event bus.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.zentaFen.common.base.BaseAppActivity;

public abstract class OrderPhotoBaseActivity extends BaseAppActivity {
    public static final String EXTRA_ORDER_ID = "order_id";
    @Nullable public String orderId;

    /** 获取orderId */
    @Nullable
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        // Without the extra, orderId stays null.
        if(intent.hasExtra(EXTRA_ORDER_ID)){
            orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        }
    }

    @Override
    public boolean shouldRegisterEventBus() {
        return true;
    }
}
