/*
 * Renders two tappable service cards, tidl and other, that share one click handler. render
 * switches the tidl card's badge background, badge text and button text between a recommend state
 * and an activated state, based on data.tidl.activatedType. onClick opens the card's own link when
 * present, or a fallback URL otherwise, and records a click event through SATracker with a label
 * that marks which branch was taken.
 */
package com.zentaFen.feature.mine.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineServiceCard;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_item_service_card)
public class MineLoginServiceCardHolder extends TalentSupportHolder<MineServiceCard> implements View.OnClickListener {


    public View tidlCard;
    public View otherCard;

    public TextView  tidlRecommendView;
    public TextView tidlButton;

    public MineLoginServiceCardHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        tidlCard = findView(R.id.cl_service_tidl);
        otherCard = findView(R.id.cl_service_other);
        tidlRecommendView = findView(R.id.tv_tidl_recommend);
        tidlButton = findView(R.id.tv_tidl_btn);
        tidlCard.setOnClickListener(this);
        otherCard.setOnClickListener(this);
    }

    @Override
    public void render() {
        // The row is made visible on every render, even when data is null.
        itemView.setVisibility(View.VISIBLE);

        // Only activatedType exactly "1" counts as activated. Null data, a null tidl or any other
        // value shows the recommend state.
        if (data == null || data.tidl == null || !"1".equals(data.tidl.activatedType)) {
            tidlRecommendView.setBackgroundResource(R.drawable.mine_intl_driving_permit_recommend);
            tidlRecommendView.setText(R.string.mine_recommend);
            tidlButton.setText(R.string.mine_service_tidl_btn);
        } else {
            tidlRecommendView.setBackgroundResource(R.drawable.mine_tidl_activated);
            tidlRecommendView.setText(R.string.mine_service_tidl_activated);
            tidlButton.setText(R.string.mine_service_tidl_btn_activated);
        }

    }


    @Override
    public void onClick(View v) {
        // With no data bound, taps open nothing and send no tracking event.
        if (data == null) {
            return;
        }
        SAClickEventBuilder click;
        switch (v.getId()) {
            case R.id.cl_service_tidl: {
                // With no tidl link, the fallback URL uses the release or the test host depending
                // on NetConfig.isRelease.
                if (data.tidl == null || TextUtils.isEmpty(data.tidl.link)) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), NetConfig.isRelease()
                            ? "https://tidl.rental.example/m/serve/boundLicense"
                            : "https://tidl.rental-test.example/m/serve/boundLicense");

                    // Each branch tracks the click after opening its page; only the label differs
                    // between the fallback branch and the link branch.
                    click = SATracker.click();
                    click.objModule("zzc_rental")
                            .objType("rentalapp://app.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("未登录-国际驾照认证件");

                    click.track(v);
                } else {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.tidl.link);

                    click = SATracker.click();
                    click.objModule("zzc_rental")
                            .objType("rentalapp://app.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("已登录-国际驾照认证件");

                    click.track(v);
                }
            }
            // This break ends the tidl case, so the other card's code does not run.
            break;
            case R.id.cl_service_other:
                if (data.otherTidl == null || TextUtils.isEmpty(data.otherTidl.link)) {
                    StringBuilder currentUrl = NetConfig.getBaseUrlBuilder();
                    int index = currentUrl.indexOf("m");
                    // If there is no "m", or it sits at index 0, nothing is opened, but the click
                    // below is still tracked.
                    if (index > 0) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), currentUrl.replace(index, index + 1, "drive").append("/m/Topic/Desc").toString());
                    }

                    click = SATracker.click();
                    click.objModule("zzc_rental")
                            .objType("rentalapp://app.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("未登录-其他翻译认证");

                    click.track(v);
                } else {
                    // When the other card's own link is present, it is opened as is.
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.otherTidl.link);

                    click = SATracker.click();
                    click.objModule("zzc_rental")
                            .objType("rentalapp://app.example/main/index/mine")
                            .category("app我的页面")
                            .action("click")
                            .label("已登录-其他翻译认证");

                    click.track(v);
                }
                break;
        }

    }
}
