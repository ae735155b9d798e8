/*
 * Shows the user's order shortcuts as a four-column grid nested inside a personal-center row. On
 * each bind, bindData stores the row item and rebuilds a GridLayoutManager and a
 * MineLoginDataOrderAdapter over the order list. The inner adapter's click callback maps the
 * clicked position back through getOrderItem to that same list and opens the entry's link. Each
 * inner MineLoginDataOrderHolder shows an icon, a title and a badge. When its context is a
 * FragmentActivity, it also observes an activity-scoped bubble view model whose updates can
 * replace the badge by matching the entry's custom class.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.item.MineLoginOrderItem;
import com.zentaFen.feature.mine.model.MineLoginBubbleData;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataOrderItem;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataOrder;
import com.zentaFen.feature.mine.model.MineLoginDataOrderItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.imageload.ImageLoadOptionFactory;
import com.calneno.common.framework.imageload.ImageLoaderManager;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 个人中心订单item
 */
public class MineLoginOrderHolder
        extends MineLoginHolder<MineLoginOrderItem>
{

    /**
     * Last bound row item, kept so click positions resolve against the list that fed the adapter.
     */
    public MineLoginOrderItem item;

    public MineLoginDataOrderAdapter adapter;

    public RecyclerView orderList;

    public MineLoginOrderHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener onItemClickListener)
    {
        super(itemView, onItemClickListener);
    }

    @Override
    public void initView()
    {
        orderList = (RecyclerView) findViewById(R.id.rv_order);
        orderList.setFocusableInTouchMode(false);
    }

    @Override
    public int getViewType()
    {
        // Fixed view type 1 identifies this row among the MineLoginHolder subclasses in the list
        // adapter.
        return 1;
    }


    // 预留点击事件
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;
        }
    }

    @Override
    public void bindData(Context context, int position, MineLoginOrderItem it)
    {
        // The item is stored before the null checks. A null bind therefore makes getOrderItem
        // return null, instead of letting clicks use a previous row's list.
        item = it;
        if (it == null)
        {
            return;
        }
        MineLoginDataOrder mineLoginDataOrder = it.getOrder();
        if (mineLoginDataOrder == null)
        {
            return;
        }

        // Span count 4 puts four entries per grid row. For example, six entries fill one row of
        // four and a second row of two. A new manager and adapter are created on every bind.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        orderList.setLayoutManager(layoutManager);
        adapter = new MineLoginDataOrderAdapter(context);
        // The inner click reports only a position, and onOrderItemClick resolves it against item.
        // The list given to setData must therefore be the same one getOrderItem reads.
        adapter.setOnItemClickListener((v, position1, args) -> onOrderItemClick(context, v, position1, args));
        orderList.setAdapter(adapter);

        adapter.setData(mineLoginDataOrder.getList());

    }

    // 根据位置，返回item
    public final MineLoginDataOrderItem getOrderItem(int position)
    {
        // Returns null for a missing item, a missing order, a null list or an out-of-range
        // position. For example, with three entries, positions 0 to 2 resolve, while 3 or -1 give
        // null.
        if (item == null)
        {
            return null;
        }
        MineLoginDataOrder mineLoginDataOrder = item.getOrder();
        if (mineLoginDataOrder == null)
        {
            return null;
        }
        List<MineLoginDataOrderItem> flatList = mineLoginDataOrder.getList();
        if (flatList != null && position >= 0 && position < flatList.size())
        {
            return flatList.get(position);
        }
        else
        {
            return null;
        }
    }

    // 处理订单item点击事件
    public final void onOrderItemClick(Context context, View v, int position, Object[] args)
    {
        MineLoginDataOrderItem orderItem = getOrderItem(position);
        if (orderItem == null)
        {
            return;
        }

        // Here only an unresolved entry is filtered out; judging the link itself is left to
        // openUrlIfValid.
        AppUrlUtils.openUrlIfValid(context, orderItem.getLink(), false);

    }

    /**
     * 订单列表{@link androidx.recyclerview.widget.RecyclerView.Adapter}，
     * 订单列表中每个item是一个{@link MineLoginDataOrderHolder}
     */
    public static class MineLoginDataOrderAdapter
            extends BaseRecyclerAdapter<MineLoginDataOrderItem>
    {

        public MineLoginDataOrderAdapter(Context context)
        {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
        {
            // The view type argument is ignored, so every cell inflates the same order layout. The
            // base adapter's onItemClickListener is handed to each holder, so taps reach the
            // callback set in bindData.
            return new MineLoginDataOrderHolder(
                    inflater.inflate(R.layout.fragment_mine_login_item_order_item, viewgroup, false), onItemClickListener);
        }
    }

    /**
     * 订单列表中的item对应的{@link androidx.recyclerview.widget.RecyclerView.ViewHolder}
     */
    public static class MineLoginDataOrderHolder
            extends BaseRecyclerAdapter.BaseRecyclerHolder<MineLoginDataOrderItem>
    {

        /**
         * Bound order entry. applyBubbleData reads its custom class to find matching bubble data.
         */
        public MineLoginDataOrderItem item;

        public TextView nameText;

        public ImageView icon;

        public TextView badgeText;
        public ViewGroup badgeLayout;

        public MineLoginBubbleDataViewModel bubbleViewModel;

        /**
         * A final field, so the same observer instance receives every bubble update for this
         * holder.
         */
        public final ActionObserver<MineLoginBubbleData> bubbleObserver = this::onBubbleAction;

        public MineLoginDataOrderHolder(View itemView,
                                        BaseRecyclerAdapter.OnItemClickListener onItemClickListener)
        {
            super(itemView, onItemClickListener);
        }

        private void initViewModel(){
            // The view model is scoped to the activity, so all order cells in that activity share
            // one instance. Each cell registers its own LiveData observer with the activity as
            // lifecycle owner.
            bubbleViewModel = ViewModelProviders.of(
                            (FragmentActivity) getContext())
                    .get(MineLoginBubbleDataViewModel.class);
            // The view model posts the bubble data itself; each one reaches the observer as a value event.
            bubbleViewModel.getBubbleLiveData().observe((FragmentActivity) getContext(),
                    data -> bubbleObserver.onChanged(new ActionEntity<>(data)));
        }

        @Override
        public void onViewRecycled()
        {
            super.onViewRecycled();
        }

        @Override
        public void initView()
        {
            icon = (ImageView) findViewById(R.id.iv_order_image);
            nameText = (TextView) findViewById(R.id.tv_order_name);
            badgeLayout = (ViewGroup) findViewById(R.id.orderBadgeLayout);
            badgeText = (TextView) findViewById(R.id.tv_order_badge);
            // Badge sizing and bubble observation happen only when the context is a
            // FragmentActivity. In other contexts the badge keeps its layout widths and gets no
            // bubble updates.
            if (getContext() instanceof FragmentActivity) {
                int screenWidth = ScreenUtils.getDisplayMetrics((FragmentActivity) getContext()).widthPixels;
                // Each grid cell is a quarter of the screen width. On a 1080 px screen, maxWidth
                // is 270. The chained assignment sets both bounds to 135 minus 3dp in pixels. The
                // next statement then raises the maximum to that minimum plus 13dp.
                int maxWidth = (int) (screenWidth / 4.0f);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) badgeLayout.getLayoutParams();
                layoutParams.matchConstraintMinWidth
                        = layoutParams.matchConstraintMaxWidth = (maxWidth / 2 - SizeUtils.dp2px(3.0F));
                layoutParams.matchConstraintMaxWidth = layoutParams.matchConstraintMinWidth + SizeUtils.dp2px(13.0F);
                initViewModel();
            }
        }

        @Override
        public void bindData(Context context, int position, MineLoginDataOrderItem item)
        {
            // Stored before the null check, so later bubble updates match against the current
            // binding, or are ignored when it is null.
            this.item = item;
            if (item == null )
            {
                return;
            }

            ImageLoaderManager.getDefaultImageLoader().loadImage(this.item.getIconUrl()
                    , ImageLoadOptionFactory.createResultCenterCrop(
                            R.drawable.mine_login_item_img_default)
                , icon);
            nameText.setText(this.item.getTitle());

            // The first badge comes from the entry's subtitle. A later bubble update may replace
            // or hide it.
            boolean isBadgeShow = bindBadgeText(this.item.getSubTitle());
            badgeLayout.setVisibility(isBadgeShow ? View.VISIBLE : View.GONE);
        }

        // 处理红点数据返回
        private void onBubbleAction(ActionEntity mineLoginBubbleDataActionEntity) {
            if (mineLoginBubbleDataActionEntity == null){
                return;
            }
            // Only events of type 2 are handled as bubble data. Any other type leaves the badge
            // unchanged.
            if (mineLoginBubbleDataActionEntity.type==2){
                // 红点信息
                MineLoginBubbleData mineLoginBubbleData = (MineLoginBubbleData) mineLoginBubbleDataActionEntity.value;
                boolean isBubbleShow = applyBubbleData(mineLoginBubbleData);
                // When no bubble matches this entry, the badge is hidden, even if the subtitle had
                // shown it.
                badgeLayout.setVisibility(isBubbleShow ? View.VISIBLE : View.GONE);
            }
        }

        // 应用红点数据
        public final boolean applyBubbleData(MineLoginBubbleData data) {
            if (data == null){
                return false;
            }
            if (item == null){
                return false;
            }
            // The lookup key is the entry's custom class. An entry without one never gets a bubble
            // badge from these updates.
            String itemClass = item.getCustomClass();
            if (TextUtils.isEmpty(itemClass)) {
                return false;
            }
            HashMap<String, MineLoginBubbleDataOrderItem> orderItemHashMap = data.getMineLoginBubbleDataOrderItemHashMap();
            if (orderItemHashMap == null){
                return false;
            }
            MineLoginBubbleDataOrderItem itemBubbleData = orderItemHashMap.get(itemClass);
            if (itemBubbleData == null){
                return false;
            }
            // A matching bubble passes through the same text rule as the subtitle, so an empty or
            // "0" value hides the badge.
            return bindBadgeText(itemBubbleData.getSubTitle());
        }

        // 渲染红点的文案
        public final boolean bindBadgeText(String text) {
            // Null, empty or the string "0" means nothing to show: the old text is left in place
            // and false is returned. Any other value, such as "3", is written, and true tells the
            // caller to show the layout.
            if (TextUtils.isEmpty(text)
                    || TextUtils.equals("0", text)) {
                return false;
            } else {
                badgeText.setText(text);
                return true;
            }
        }
    }
}
