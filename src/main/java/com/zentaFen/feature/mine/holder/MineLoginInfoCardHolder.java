/*
 * Renders a fixed card with two entries, frequent-use info and invoicing, and routes taps on them.
 * injectViews makes this holder the click listener of both cards. onClick then reads the bound
 * data. When the matching entry has a non-empty link, it opens that link and logs a logged-in
 * click event. Otherwise it launches the login screen and logs a logged-out click event. render
 * only makes the row visible and never reads the data.
 */
package com.zentaFen.feature.mine.holder;

import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.mine.model.MineInfoCard;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 框
 */
@HolderRes(R.layout.fragment_mine_item_info_card)
public class MineLoginInfoCardHolder extends TalentSupportHolder<MineInfoCard> implements View.OnClickListener {

    public View travelerCard;
    public View voucherCard;

    public MineLoginInfoCardHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // 常用资料
        travelerCard = findView(R.id.cl_info_traveler);
        // 开发票
        voucherCard = findView(R.id.cl_info_voucher);

        travelerCard.setOnClickListener(this);
        voucherCard.setOnClickListener(this);
    }

    @Override
    public void render() {
        // Visibility is set on each render regardless of data. The card text comes from the
        // layout, so only click handling depends on the bound model.
        itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Taps before any data is bound do nothing: no routing and no tracking.
        if (data == null) {
            return;
        }
        switch (v.getId()) {
            // 常用资料
            case R.id.cl_info_traveler:
                // A missing entry or an empty link is treated as the logged-out state, so the tap
                // leads to login instead of an empty route.
                if (null != data.traveler && !TextUtils.isEmpty(data.traveler.link)) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.traveler.link);
                    SATracker.click()
                            .objModule("zzc_rental")
                            .objType("exampleapp://native.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("已登录-常用资料")
                            .track(v);
                } else {
                    // Login is opened with null, false, false and an empty string. The analytics
                    // label differs from the linked branch only by its prefix.
                    LoginActivity.launchLoginWithFlags(itemView.getContext(), null, false, false, "");
                    SATracker.click()
                            .objModule("zzc_rental")
                            .objType("exampleapp://native.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("未登录-常用资料")
                            .track(v);
                }
                break;
            // 开发票
            case R.id.cl_info_voucher:
                // Same rule as the traveler card: the voucher link is used only when the entry
                // exists and its link is non-empty.
                if (null != data.voucher && !TextUtils.isEmpty(data.voucher.link)) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.voucher.link);
                    SATracker.click()
                            .objModule("zzc_rental")
                            .objType("exampleapp://native.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("已登录-开发票")
                            .track(v);
                } else {
                    LoginActivity.launchLoginWithFlags(itemView.getContext(), null, false, false, "");
                    SATracker.click()
                            .objModule("zzc_rental")
                            .objType("exampleapp://native.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("未登录-开发票")
                            .track(v);
                }
                break;
        }
    }
}
