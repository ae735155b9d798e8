/*
 * Builds an order card with a title, a nested list of order rows, a row of tab links and an
 * expand/collapse control for long lists. initView creates one adapter that can hold car, POI and
 * hotel order rows, and onBindData feeds it either the full list or only its first two entries.
 * The expanded or collapsed state is not stored in the data but in the current text of moreText.
 * With "展开" only two rows are shown, with "收起" all rows are shown, and both onBindData and onClick
 * read that text to decide. If the data field isRefresh equals "isRefresh", the card is forced
 * into the "展开" state once and the field is then cleared.
 */
package com.zentaFen.feature.mine.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataMyOrderList;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

@HolderRes(R.layout.fragment_mine_login_item_common_order)
public class MineLoginMyOrderHolder extends TalentSupportHolder<MineLoginDataMyOrderList> implements View.OnClickListener {

    private TextView title;
    private RecyclerView orderList;
    private ImageView emptyImage;
    private TextView emptyText;
    /**
     * Holds the inflated tab views. It is emptied and refilled on every bind.
     */
    private LinearLayout tagContainer;
    private ImageView expandButton;
    private TextView moreText;
    private ImageView moreIcon;

    public MineLoginMyOrderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        emptyImage = findView(R.id.iv_order_empty);
        expandButton = findView(R.id.iv_bottom);
        expandButton.setOnClickListener(this);
        title = findView(R.id.tv_order_title);
        emptyText = findView(R.id.tv_order_empty);
        moreText = findView(R.id.tv_more);
        moreIcon = findView(R.id.iv_more);
        orderList = findView(R.id.rv_order);
        // With the item animator removed, switching between two rows and the full list is applied
        // without item animations. With nested scrolling disabled, the inner list does not take
        // part in nested scrolling.
        orderList.setItemAnimator(null);
        orderList.setNestedScrollingEnabled(false);
        tagContainer = findView(R.id.ll_order);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        orderList.setLayoutManager(linearLayoutManager);
        // One adapter per card serves every order row. The three registered classes are the row
        // holders this list can use.
        TalentSupportAdapter orderAdapter = new TalentSupportAdapter();
        orderAdapter.registerHolder(MineLoginMyCarOrderItemHolder.class);
        orderAdapter.registerHolder(MineLoginMyPoiOrderItemHolder.class);
        orderAdapter.registerHolder(MineLoginMyHotelOrderItemHolder.class);
        orderList.setAdapter(orderAdapter);
    }

    @Override
    public void onBindData() {
        if (data == null) return;

        if (!data.list.isEmpty()) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            // Fewer than three orders need no collapsing, so the control, label and arrow are
            // hidden. Three or more orders show them.
            if(data.list.size() < 3){
                expandButton.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
                moreIcon.setVisibility(View.GONE);
            }else{
                expandButton.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.VISIBLE);
                // The refresh marker is used up here. The label returns to "展开" with the down
                // arrow, and isRefresh becomes an empty string, so later binds of the same data
                // keep whatever state the user has chosen.
                if ("isRefresh".equals(data.isRefresh)) {
                    moreText.setText("展开");
                    moreIcon.setBackgroundResource(R.drawable.mine_ic_promote_down_gray);
                    data.isRefresh = "";
                }
            }

            // The label text decides what the adapter receives. Example: with five orders and the
            // label "展开", subList(0,2) passes the first two. With the label "收起", or with only two
            // orders, the full list is passed and the label is set to "收起".
            if(data.list.size() > 2 && "展开".equals(moreText.getText().toString())){
                // subList returns a view over the first two entries of data.list, not a separate
                // list.
                List subList = data.list.subList(0,2);
                TalentSupportAdapter adapter = (TalentSupportAdapter)orderList.getAdapter();
                adapter.setData(subList);
            }else{
                moreText.setText("收起");
                TalentSupportAdapter adapter = (TalentSupportAdapter) orderList.getAdapter();
                adapter.setData(data.list);
            }

        } else {
            // An empty list is still handed to the adapter, which clears rows left from an earlier
            // bind. The empty image and text then replace the expand controls.
            TalentSupportAdapter adapter = (TalentSupportAdapter)orderList.getAdapter();
            adapter.setData(data.list);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);

            expandButton.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        }

        title.setText(data.title);

        // The tabs are rebuilt on every bind. Removing the old views first stops them from piling
        // up, and clears a recycled card's tabs when there are none. Null entries are skipped.
        tagContainer.removeAllViews();
        // A null or empty tab list leaves the container empty. Null entries inside the list are
        // skipped.
        if (data.tab != null && !data.tab.isEmpty()) {
            for (int i = 0; i < data.tab.size(); i++) {
                if (data.tab.get(i) == null) {
                    continue;
                }
                View tagItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_mine_login_item_common_order_tag, null);
                TextView orderTag = tagItem.findViewById(R.id.tv_order_tag);
                TextView vline = tagItem.findViewById(R.id.line);
                ImageView ivOrderRed = tagItem.findViewById(R.id.iv_order_red);
                orderTag.setText(data.tab.get(i).title);

                // The loop index is copied into a final local so that each tab's listener refers
                // to its own entry.
                final int position = i;
                orderTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.tab.get(position) != null) {
                            AppUrlUtils.openUrl(ActivityUtils.getActivity(v.getContext()), data.tab.get(position).link, false);
                        }
                        // After a tap, the dot is hidden only when the tab's badge has click equal
                        // to 1. Other badges stay as they are until the next bind.
                        if (data.tab.get(position).badge != null && data.tab.get(position).badge.click == 1) {
                            ivOrderRed.setVisibility(View.GONE);
                        }
                    }
                });

                // Every tab except the one at the last index shows its divider line.
                if (i == data.tab.size() - 1) {
                    vline.setVisibility(View.GONE);
                } else {
                    vline.setVisibility(View.VISIBLE);
                }

                // The red dot appears only for a badge whose type is "dot". A tab with no badge or
                // another badge type hides it, which resets any state on a reused view.
                if (data.tab.get(i).badge != null) {
                    if ("dot".equals(data.tab.get(i).badge.type)) {
                        ivOrderRed.setVisibility(View.VISIBLE);
                    } else {
                        ivOrderRed.setVisibility(View.GONE);
                    }
                } else {
                    ivOrderRed.setVisibility(View.GONE);
                }
                tagContainer.addView(tagItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the arrow flips the state held in moreText. From "展开" it switches to "收起", the
        // up arrow and the full list. From any other text it switches to "展开" and the down arrow,
        // shows the first two entries when there are more than two orders, and then passes the
        // current data back to setData.
        if (id == R.id.iv_bottom) {
            if("展开".equals(moreText.getText().toString())){
                moreText.setText("收起");
                moreIcon.setBackgroundResource(R.drawable.mine_ic_promote_up_gray);
                TalentSupportAdapter adapter = (TalentSupportAdapter)orderList.getAdapter();
                adapter.setData(data.list);
            }else{
                moreText.setText("展开");
                moreIcon.setBackgroundResource(R.drawable.mine_ic_promote_down_gray);
                if(data.list.size() > 2){
                    List subList = data.list.subList(0,2);
                    TalentSupportAdapter adapter = (TalentSupportAdapter) orderList.getAdapter();
                    adapter.setData(subList);
                }
                setData(this.data);
            }
        }
    }
}
