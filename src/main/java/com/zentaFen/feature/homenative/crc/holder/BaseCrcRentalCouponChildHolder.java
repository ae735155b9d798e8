/*
 * Shared view holder for one rental coupon card. render() fills the icon, amount, unit, subtitle,
 * expiry text and title, then shows either the collect marker or the collected marker.
 * collectCoupon() requires login and sends one collect request at a time, guarded by the
 * requesting flag. onCouponCollected() handles the response and marks the bound coupon as
 * collected only when the server lists its item id as successful. Subclasses supply the layout and
 * the click handling.
 */
package com.zentaFen.feature.homenative.crc.holder;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCouponResult;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

public abstract class BaseCrcRentalCouponChildHolder extends TalentSupportHolder<CrcRentalCoupon.Coupon> implements View.OnClickListener {

    public ImageView labelIconView;
    public TextView amountView;
    public TextView amountPrefixView;
    public TextView amountSuffixView;
    public TextView amountDescView;
    public TextView titleView;
    public TextView expiredView;
    public ImageView collectingView;
    public ImageView collectedView;

    /**
     * True while a collect request is in flight. collectCoupon() sets it and the observer's
     * onFinish() clears it, so repeat taps during a request send nothing.
     */
    public boolean requesting;

    public BaseCrcRentalCouponChildHolder(View itemView) {
        super(itemView);
    }

    public static void setRequesting(BaseCrcRentalCouponChildHolder o, boolean requesting) {
        o.requesting = requesting;
    }

    /**
     * Empty or null text hides the view instead of leaving a blank gap. A later non-empty value
     * makes it visible again, which matters because holders are rebound to other items.
     */
    public static void setTextOrHide(TextView targetView, String text) {
        if (TextUtils.isEmpty(text)) {
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
            targetView.setText(text);
        }
    }

    @Override
    public void injectViews() {
        labelIconView = findView(R.id.labelIconIv);
        amountView = findView(R.id.amountTv);
        amountPrefixView = findView(R.id.amountPrefixTv);
        amountSuffixView = findView(R.id.amountSuffixTv);
        amountDescView = findView(R.id.amountDescTv);
        titleView = findView(R.id.titleTv);
        expiredView = findView(R.id.expiredTv);
        collectingView = findView(R.id.collectingIv);
        collectedView = findView(R.id.collectedIv);
    }

    @Override
    public void render() {
        // Only http or https URLs load an icon; anything else, including null, hides the icon
        // view.
        if (URLUtil.isNetworkUrl(data.icon)) {
            labelIconView.setVisibility(View.VISIBLE);
            ImageLoader.loadForContext(getContext(), data.icon).into(labelIconView);
        } else {
            labelIconView.setVisibility(View.GONE);
        }
        amountView.setText(data.amount);
        if (TextUtils.isEmpty(data.amountType)) {
            amountPrefixView.setVisibility(View.GONE);
            amountSuffixView.setVisibility(View.GONE);
        } else {
            final String prefixText;
            final String suffixText;
            // amountType picks the unit around the amount: "1" adds a "天" (day) suffix, "2" adds a
            // currency prefix that falls back to "¥", and "3" adds a "折" suffix. Any other value
            // hides both labels.
            switch (data.amountType) {
                case "1":
                    prefixText = null;
                    suffixText = "天";
                    break;
                case "2":
                    prefixText = TextUtils.isEmpty(data.currency) ? "¥" : data.currency;
                    suffixText = null;
                    break;
                case "3":
                    prefixText = null;
                    suffixText = "折";
                    break;
                default:
                    prefixText = null;
                    suffixText = null;
                    break;
            }
            setTextOrHide(amountPrefixView, prefixText);
            setTextOrHide(amountSuffixView, suffixText);
        }
        setTextOrHide(amountDescView, data.subtitle);
        setTextOrHide(expiredView, data.expiredText);
        titleView.setText(data.title);
        updateCollectedState();
    }

    public boolean collectCoupon(final String sourceType, final String sourceId, final Runnable onDone) {
        // When the login interceptor takes over the click, nothing is requested and false is
        // returned. True means a request was sent or one is already running.
        if (AccountManager.getInstance().loginInterceptor.loginForClick(getContext(), null)) {
            return false;
        }
        if (requesting) {
            return true;
        }
        requesting = true;
        ApiService.getBookApi()
                .collectingCrcRentalCoupon(sourceType,
                        ZZCApplication.getInstance().getAccount().getUserId(),
                        data.item, sourceId)
                .subscribe(new ZResponseDataObserver<CrcRentalCouponResult>(null) {
                    // Each call shows the fixed failure toast and returns false.
                    @Override
                    public boolean isToastEnabled() {
                        ToastUtils.showLong("领券失败，请稍后再试！");
                        return false;
                    }

                    @Override
                    public void onSuccess(CrcRentalCouponResult crcRentalCouponResult) {
                        onCouponCollected(sourceType, data.item, crcRentalCouponResult);
                    }

                    // Clears the flag before running the optional callback, so the callback itself
                    // can start another collect.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        setRequesting(BaseCrcRentalCouponChildHolder.this, false);
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
        return true;
    }
    public void onCouponCollected(String sourceType, String itemId, CrcRentalCouponResult result) {
        // Matches the success list against this holder's own coupon item, not the itemId argument.
        // A match sets couponStatus to "1" and refreshes the markers.
        if (result != null && result.success != null && !result.success.isEmpty() && result.success.contains(data.item)) {
            data.couponStatus = "1";
            updateCollectedState();
        }
    }

    /**
     * Exactly one of the two markers is visible, chosen by data.isClaimed().
     */
    public void updateCollectedState() {
        if (data.isClaimed()) {
            collectingView.setVisibility(View.GONE);
            collectedView.setVisibility(View.VISIBLE);
        } else {
            collectingView.setVisibility(View.VISIBLE);
            collectedView.setVisibility(View.GONE);
        }
    }
}
