/*
 * Renders one cell of the wallet grid from a MineWalletItem, picking its layout by customClass:
 * wallet totals are split at the decimal point, coupons show a unit, and favorites show a live
 * count. render registers activity-scoped observers once. The bubble data drives the cell's red
 * dot, and the favorites count rewrites the cell's content. onAttached removes both observers and
 * clears bound. Taps send logged-out users to login and logged-in users to the cell's link, each
 * with an analytics click event.
 */
package com.zentaFen.feature.mine.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.mine.model.MineLoginBubbleData;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataOrderItem;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataCollectViewModel;
import com.zentaFen.feature.mine.model.MineWalletItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_wallet)
public class MineLoginHeaderWalletHolderNew extends TalentSupportHolder<MineWalletItem> {
    /**
     * These customClass values decide how render lays out the cell and how a click is routed.
     */
    public static final String WALLET_TOTAL = "wallet_total";
    public static final String COUPON_TOTAL = "coupon_total";
    public static final String COLLECT_TOTAL = "collect_total";
    public static final String HELP_URL = "https://maps.example/c/p/10000021";
    public static final String HELP_ACTION_URL = "https://maps.example/c/p/10000021/t/0/i/0?action=helper";

    public TextView numText, decimalText, unitText, labelText;
    public ImageView redDot;
    public boolean bound;

    public MineLoginBubbleDataViewModel bubbleViewModel;
    public Observer<MineLoginBubbleData> bubbleObserver;


    public MineLoginDataCollectViewModel collectViewModel;
    public Observer<Integer> collectObserver;

    public MineLoginHeaderWalletHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        numText = (TextView) findView(R.id.tv_wallet_num);
        decimalText = (TextView) findView(R.id.tv_wallet_decimal);
        unitText = (TextView) findView(R.id.tv_wallet_unit);
        labelText = (TextView) findView(R.id.tv_wallet_text);
        redDot = (ImageView) findView(R.id.redDotIv);
        // Taps with no data do nothing. A logged-out tap launches login and records a click
        // labelled with the 未登录- prefix plus the title, without opening any link.
        itemView.setOnClickListener(v -> {
            if (data == null) {
                return;
            }
            String link;
            String label;

            if (!ZZCApplication.getInstance().getAccount().isLogined()) {
                LoginActivity.launchLoginWithFlags(itemView.getContext(), null, false, false, "");
                label = "未登录-" + data.title;
                SATracker.click().objModule("zzc_rental")
                        .objType("carapp://native.example/main/index/mine")
                        .category("app我的页面").action("click")
                        .label(label)
                        .track(v);
                return;
            }
            // Logged-in taps open the cell's own link, which render replaces with HELP_URL for
            // favorites cells.
            link = data.link;
            label = "已登录-" + data.title;
            //收藏数为0时打开帮助页
            if (COLLECT_TOTAL.equals(data.customClass) && "0".equals(data.content)) {
                link = HELP_ACTION_URL;
            }
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine")
                    .category("app我的页面").action("click")
                    .label(label)
                    .track(v);
            // 已登录
            AppUrlUtils.openUrlIfValid(itemView.getContext(), link, false);
        });
    }

    @Override
    public void onAttached() {
        // Removes the observers registered by the ensure methods and nulls them, so the next
        // render registers new ones for the cell's current context.
        if (bubbleViewModel != null && bubbleObserver != null) {
            bubbleViewModel.getBubbleLiveData().removeObserver(bubbleObserver);
            bubbleObserver = null;
            bubbleViewModel = null;
        }

        if (collectViewModel != null && collectObserver != null) {
            collectViewModel.getFavoritesNumLiveData().removeObserver(collectObserver);
            collectObserver = null;
            collectViewModel = null;
        }
        bound = false;
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        bound = true;
        // The bubble observer is registered for every cell type; the collect observer only for
        // favorites.
        ensureBubbleObserver();
        // The favorites cell always links to HELP_URL. Its number is data.content, which the
        // observer sets to the latest count when it registers.
        if (COLLECT_TOTAL.equals(data.customClass)) {
            data.link = HELP_URL;
            ensureCollectObserver();
            numText.setText(data.content);
        } else if (WALLET_TOTAL.equals(data.customClass)) {
            // 从第一个"."分割，例子：1.99
            int index = data.content != null ? data.content.indexOf('.') : -1;
            if (index >= 0) {
                numText.setText(data.content.substring(0, index));
                decimalText.setText(data.content.substring(index));
                decimalText.setVisibility(View.VISIBLE);
            } else {
                numText.setText(data.content);
                decimalText.setVisibility(View.GONE);
            }
        } else {
            numText.setText(data.content);
            decimalText.setVisibility(View.GONE);
        }
        labelText.setText(data.title);
        // The unit view is shown only for coupon cells.
        unitText.setVisibility(COUPON_TOTAL.equals(data.customClass) ? View.VISIBLE : View.GONE);
    }

    public final void ensureBubbleObserver() {
        // Returns early once registered, so repeated renders don't add duplicate observers. The
        // activity is the lifecycle owner, so the observer lives as long as the activity, not the
        // cell.
        if (bubbleObserver != null) {
            return;
        }
        FragmentActivity fragmentActivity = ActivityUtils.getFragmentActivity(itemView.getContext());
        bubbleViewModel = ViewModelProviders.of(fragmentActivity).get(MineLoginBubbleDataViewModel.class);
        bubbleObserver = data -> {
            onBubbleData(data);
        };
        bubbleViewModel.getBubbleLiveData().observe(fragmentActivity, bubbleObserver);
    }

    public final void ensureCollectObserver() {
        // Same once-only registration as the bubble observer, using the activity-scoped favorites
        // view model.
        if (collectObserver != null) {
            return;
        }
        FragmentActivity fragmentActivity = ActivityUtils.getFragmentActivity(itemView.getContext());
        collectViewModel = ViewModelProviders.of(fragmentActivity).get(MineLoginDataCollectViewModel.class);
        collectObserver = num -> {
            onCollectCount(num);
        };

        collectViewModel.getFavoritesNumLiveData().observe(fragmentActivity, collectObserver);
    }

    public final void onBubbleData(MineLoginBubbleData data) {
        if (data != null) {
            updateOrderDot(data);
        }
    }

    /**
     * The count is written back into data.content, so later renders and the click's zero check
     * both use the live number.
     */
    public final void onCollectCount(Integer num) {
        if (num != null && this.data != null && COLLECT_TOTAL.equals(this.data.customClass)) {
            String collectNum = num.toString();
            this.data.content = collectNum;
            numText.setText(collectNum);
        }
    }

    /**
     * Does nothing without cell data. Otherwise it hides the dot, then shows it for the first
     * wallet entry whose customClass matches, unless that entry's subtitle is "0".
     */
    public final void updateOrderDot(MineLoginBubbleData data) {
        if (this.data == null) {
            return;
        }
        redDot.setVisibility(View.GONE);
        if (data == null || data.getWallet() == null) {
            return;
        }
        for (MineLoginBubbleDataOrderItem item : data.getWallet()) {
            // Entries are matched by customClass, and TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(this.data.customClass, item.getCustomClass())) {
                redDot.setVisibility("0".equals(item.getSubTitle()) ? View.GONE : View.VISIBLE);
                return;
            }
        }
    }
}
