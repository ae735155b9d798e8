/*
 * Shows the service code line at the foot of the customer-service page. Render never reads the
 * bound ServiceCode: the text view is handed to AppUtils.bindServiceCode, which sets what it
 * displays.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.home.bean.ServiceCode;
import com.zentaFen.util.AppUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_bottom_servicecode)
public class CSBottomServiceCodeHolder extends TalentSupportHolder<ServiceCode> {
    public TextView serviceCodeTv;

    public CSBottomServiceCodeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        serviceCodeTv = findView(R.id.serviceCodeTv);
    }

    @Override
    public void render() {
        AppUtils.bindServiceCode(serviceCodeTv);
    }
}
