/*
 * Shows a wallet entry's title and subtitle in a recycler row, plus a red dot driven by a list of
 * order bubble items that arrives through an observed ActionLiveData. setupViews caches the views,
 * fetches the bubble view model and registers the observer with the hosting activity as owner.
 * bindItem fills the texts and then re-posts the live data's current value, so the observer runs
 * again for the item just bound. The bound flag is set in bindItem and cleared in onRecycle; it
 * gates every dot update.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataOrderItem;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataWalletItem;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class MineLoginDataWalletHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<MineLoginDataWalletItem> {

    private TextView walletNumText;
    private TextView walletText;
    private MineLoginDataWalletItem walletItem;

    public MineLoginDataWalletHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    @Override
    public void setupViews() {
        walletNumText = (TextView) getView(R.id.tv_wallet_num);
        walletText = (TextView) getView(R.id.tv_wallet_text);
        redDotImage = (ImageView) getView(R.id.redDotIv);

        FragmentActivity activity = ActivityUtils.getActivity(getContext());
        bubbleDataViewModel = ViewModelProviders.of(activity).get(MineLoginBubbleDataViewModel.class);
        // The owner is the activity, not the row, so this observer outlives recycling; that is why
        // updateRedDot checks bound before touching the view.
        orderItemsLiveData.observe(activity, entity -> {
            handleOrderEntity(entity);
        });
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // After recycling, late deliveries to this holder's observer are ignored until the next
        // bindItem sets bound again.
        bound = false;
    }

    @Override
    public void bindItem(Context context, int position, MineLoginDataWalletItem item) {
        bound = true;
        this.walletItem = item;
        // A null item leaves bound true but walletItem null, which makes updateRedDot return
        // without changing the dot.
        if (walletItem == null) return;

        walletNumText.setText(walletItem.getSubTitle());
        walletText.setText(walletItem.getTitle());

        // Posting the same value schedules a fresh delivery to every observer of this live data.
        // This holder then recomputes its dot against the item it has just bound, instead of
        // keeping the result for the row's previous item.
        orderItemsLiveData.postValue(orderItemsLiveData.getValue());
    }

    private void handleOrderEntity(ActionEntity entity) {
        if (entity == null) {
            updateRedDot(null);
            return;
        }
        // Only action 2 changes the dot; entities with any other action leave it as it was.
        if (entity.action == 2) {
            if (entity.data != null) updateRedDot((List<MineLoginBubbleDataOrderItem>) entity.data);
            else updateRedDot(null);
        }
    }

    ImageView redDotImage;
    MineLoginBubbleDataViewModel bubbleDataViewModel;
    ActionLiveData<List<MineLoginBubbleDataOrderItem>> orderItemsLiveData;
    boolean bound;

    void updateRedDot(List<MineLoginBubbleDataOrderItem> orderList) {
        if (!bound) return;
        if (walletItem == null) return;

        // The dot is hidden first, so an empty list or a list with no matching class leaves no
        // stale dot from an earlier item.
        redDotImage.setVisibility(View.GONE);
        if (orderList == null) return;

        for (MineLoginBubbleDataOrderItem order : orderList) {
            // Matching compares class strings; String.valueOf turns a null class into "null". For
            // example, with class "coupon", a matching order with subtitle "3" shows the dot, and
            // one with "0" hides it. The first match wins.
            if (String.valueOf(walletItem.getCustomClass()).equals(order.getCustomClass())) {
                redDotImage.setVisibility("0".equals(order.getSubTitle()) ? View.GONE : View.VISIBLE);
                break;
            }
        }
    }

}
