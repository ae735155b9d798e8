/*
 * Shows a wallet header entry and opens its link on click. The "collect_total" entry is special:
 * its link is rewritten on bind, and its number is fed from the favourites count in
 * MineLoginDataCollectViewModel. A red dot follows the wallet list of
 * MineLoginBubbleDataViewModel's bubble data. onBindData registers both observers lazily, with the
 * activity as owner, and onUnbind removes them and clears bound. This lets a reused holder
 * re-register cleanly and ignore updates while unbound.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginBubbleData;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataOrderItem;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataCollectViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataWalletItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_wallet)
public class MineLoginHeaderWalletHolder extends TalentSupportHolder<MineLoginDataWalletItem> {

    private TextView walletNumText;
    private TextView walletText;

    public MineLoginHeaderWalletHolder(View itemView) {
        super(itemView);
    }

    /**
     * The link comes from data at click time, so it reflects the link set in onBindData and the
     * subtitle as last updated by the favourites count.
     */
    private void openLink(View v) {
        if (data == null) return;

        String link = data.getLink();
        // A "collect_total" entry whose subtitle is "0", meaning no favourites yet, opens a helper
        // variant of the collection page instead of the stored link.
        if ("collect_total".equals(data.getCustomClass()) && "0".equals(data.getSubTitle())) {
            link = "https://maps.travel.example/c/p/10000021/t/0/i/0?action=helper";
        }
        AppUrlUtils.openUrl(itemView.getContext(), link, false);
    }

    @Override
    public void initView() {
        walletNumText = (TextView) findView(R.id.tv_wallet_num);
        walletText = (TextView) findView(R.id.tv_wallet_text);
        redDotImage = (ImageView) findView(R.id.redDotIv);

        itemView.setOnClickListener(v -> {
            openLink(v);
        });
    }

    @Override
    public void onUnbind() {
        // Each observer is removed and nulled, so the null guards in observeBubbleData and
        // observeCollectTotal let the next bind register again. The view model references are
        // kept.
        if (bubbleViewModel != null && bubbleObserver != null) {
            bubbleViewModel.getBubbleLiveData().removeObserver(bubbleObserver);
            bubbleObserver = null;
        }
        if (collectViewModel != null && collectObserver != null) {
            collectViewModel.getFavoritesNumLiveData().removeObserver(collectObserver);
            collectObserver = null;
        }
        bound = false;
    }

    @Override
    public void onBindData() {
        if (data == null) return;

        // bound must be true before observing, because registering with an active owner can
        // deliver the current bubble value at once. updateRedDot drops any call made while bound
        // is false.
        bound = true;
        observeBubbleData();

        if ("collect_total".equals(data.getCustomClass())) {
            // The stored link is overwritten on every bind of this entry, whatever the data first
            // carried; openLink reads this value.
            data.setLink("https://maps.travel.example/c/p/10000021");
            observeCollectTotal();
            // The subtitle is written only while no count has been loaded, so a count already
            // pushed by onCollectTotalChanged is not replaced.
            if (collectViewModel.getFavoritesNumLiveData().getValue() == null) {
                walletNumText.setText(data.getSubTitle());
            }
        } else {
            walletNumText.setText(data.getSubTitle());
        }
        walletText.setText(data.getTitle());
    }

    MineLoginDataCollectViewModel collectViewModel;
    Observer<Integer> collectObserver;

    void observeCollectTotal() {
        // The guard stops the same holder from stacking a second observer while it is already
        // subscribed.
        if (collectObserver != null) return;

        FragmentActivity activity = ActivityUtils.getActivity(itemView.getContext());
        collectViewModel = ViewModelProviders.of(activity).get(MineLoginDataCollectViewModel.class);
        collectObserver = integer -> {
            onCollectTotalChanged(integer);
        };
        collectViewModel.getFavoritesNumLiveData().observe(activity, collectObserver);
    }

    /**
     * Writing the count into the item's subtitle keeps later binds and openLink in step. For
     * example, a count of 0 becomes subtitle "0", so a click opens the helper link.
     */
    private void onCollectTotalChanged(Integer integer) {
        if (integer == null) return;
        if (data == null) return;
        // The observer is shared by whatever item the holder currently shows, so counts are
        // ignored unless that item is the collect entry.
        if (!"collect_total".equals(data.getCustomClass())) return;

        data.setSubTitle(integer.toString());
        walletNumText.setText(data.getSubTitle());
    }

    ImageView redDotImage;
    MineLoginBubbleDataViewModel bubbleViewModel;
    Observer<MineLoginBubbleData> bubbleObserver;
    boolean bound;

    /**
     * Same lazy-registration pattern as observeCollectTotal; observer nulls arrive only as cleared
     * values and are skipped before reaching updateRedDot.
     */
    void observeBubbleData() {
        if (bubbleObserver != null) return;

        FragmentActivity activity = ActivityUtils.getActivity(itemView.getContext());
        bubbleViewModel = ViewModelProviders.of(activity).get(MineLoginBubbleDataViewModel.class);
        bubbleObserver = new Observer<MineLoginBubbleData>() {
            @Override
            public void onChanged(@Nullable MineLoginBubbleData bubbleData) {
                if (bubbleData != null) {
                    updateRedDot(bubbleData);
                }
            }
        };
        bubbleViewModel.getBubbleLiveData().observe(activity, bubbleObserver);
    }

    void updateRedDot(MineLoginBubbleData bubbleData) {
        if (!bound) return;
        if (data == null) return;

        // The dot is hidden first, so missing data or an empty wallet list leaves it hidden.
        redDotImage.setVisibility(View.GONE);
        if (bubbleData == null) return;
        if (bubbleData.getWallet() == null) return;

        // The loop has no break, so when several orders share the class, the last match decides
        // visibility; a "0" subtitle hides the dot.
        for (MineLoginBubbleDataOrderItem order : bubbleData.getWallet()) {
            if (String.valueOf(data.getCustomClass()).equals(order.getCustomClass())) {
                redDotImage.setVisibility("0".equals(order.getSubTitle()) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
