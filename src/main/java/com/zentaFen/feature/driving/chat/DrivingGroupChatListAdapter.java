/*
 * Binds each chat-group entry into a RecyclerView row: the adapter inflates
 * fragment_driving_group_chat_list_item and hands the inherited itemClickListener to a holder, and
 * the holder finds its views in initViews and fills them in bindData. One GroupListBean supplies
 * the icon, a second icon toggled by is_screen, an unread badge, the group name, a coloured state
 * label and a sub-line. The unread badge depends on both the bean and whether the application
 * account is logged in, so the same bean can render differently after a login change.
 */
package com.zentaFen.feature.driving.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatListData;
import com.calneno.common.framework.imageload.ImageLoadOptionFactory;
import com.calneno.common.framework.imageload.ImageLoaderManager;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class DrivingGroupChatListAdapter extends BaseRecyclerAdapter<DrivingGroupChatListData.GroupListBean> {

    public DrivingGroupChatListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so parent only supplies layout params and the RecyclerView adds
        // the row itself; every holder gets the same itemClickListener.
        return new DrivingGroupChatListHolder(inflater.inflate(R.layout.fragment_driving_group_chat_list_item, parent, false),
                itemClickListener);
    }

    public static class DrivingGroupChatListHolder extends BaseRecyclerHolder<DrivingGroupChatListData.GroupListBean> {

        /**
         * Last bean passed to bindData, assigned before the null check, so it becomes null when a
         * null bean is bound.
         */
        public DrivingGroupChatListData.GroupListBean item;

        public ImageView iconView;
        public ImageView notifyIconView;
        public TextView unreadNumTipsView;
        public TextView unreadTipsView;
        public TextView groupNameView;
        public TextView groupStateView;
        public TextView groupMsgView;

        /**
         * Horizontal badge padding in pixels, read once per holder from dimension resources: the
         * long value for counts of two or more characters, the short one for a single character.
         */
        public final int unreadNumTipsLongPadding;
        public final int unreadNumTipsShortPadding;

        public DrivingGroupChatListHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);

            unreadNumTipsLongPadding = getContext().getResources().getDimensionPixelSize(R.dimen.driving_group_chat_message_item_unread_num_tips_long);
            unreadNumTipsShortPadding = itemView.getResources().getDimensionPixelSize(R.dimen.driving_group_chat_message_item_unread_num_tips_short);
        }

        @Override
        public void initViews() {
            iconView = (ImageView) findViewById(R.id.iv_group_icon);
            notifyIconView = (ImageView) findViewById(R.id.iv_group_notify);
            unreadNumTipsView = (TextView) findViewById(R.id.tv_unread_num_tips);
            unreadTipsView = (TextView) findViewById(R.id.tv_unread_tips);
            groupNameView = (TextView) findViewById(R.id.tv_group_name);
            groupStateView = (TextView) findViewById(R.id.tv_group_state);
            groupMsgView = (TextView) findViewById(R.id.tv_group_msg);
        }

        @Override
        public void bindData(Context context, int yPosition, DrivingGroupChatListData.GroupListBean item) {
            this.item = item;
            // A null bean returns before any view is touched, so a recycled row keeps what its
            // previous bind set.
            if (item == null) {
                return;
            }
            ImageLoaderManager.getDefaultImageLoader().display(this.item.icon_url,
                    ImageLoadOptionFactory.createResultCenterCrop(R.drawable.driving_group_chat_list_item_icon_default), iconView);
            notifyIconView.setVisibility(this.item.is_screen ? View.VISIBLE : View.GONE);

            String unreadMsgNum;
            // Unread indicators show only for a logged-in account; otherwise both badges are
            // hidden and the number text is cleared.
            if (ZZCApplication.getInstance().getAccount().isLogined()) {
                unreadMsgNum = this.item.count;
                if (TextUtils.isEmpty(unreadMsgNum)) {
                    unreadNumTipsView.setText("");
                    unreadNumTipsView.setVisibility(View.GONE);
                    unreadTipsView.setVisibility(View.GONE);
                } else {
                    unreadNumTipsView.setText(unreadMsgNum);
                    // Padding follows the string length, not the numeric value: "7" gets the short
                    // padding, while "12" or "99+" get the long one.
                    if (unreadMsgNum.length() >= 2) {
                        unreadNumTipsView.setPadding(unreadNumTipsLongPadding, 0, unreadNumTipsLongPadding, 0);
                    } else {
                        unreadNumTipsView.setPadding(unreadNumTipsShortPadding, 0, unreadNumTipsShortPadding, 0);
                    }

                    // With is_screen true the plain unread marker replaces the number badge; the
                    // text and padding set above stay on the hidden view.
                    if (this.item.is_screen) {
                        unreadNumTipsView.setVisibility(View.GONE);
                        unreadTipsView.setVisibility(View.VISIBLE);
                    } else {
                        unreadNumTipsView.setVisibility(View.VISIBLE);
                        unreadTipsView.setVisibility(View.GONE);
                    }
                }
            } else {
                unreadNumTipsView.setText("");
                unreadNumTipsView.setVisibility(View.GONE);
                unreadTipsView.setVisibility(View.GONE);
            }

            groupNameView.setText(this.item.channel_name);

            String state = this.item.icon_text;
            // Null or empty icon_text hides the label and clears its text, so a recycled row shows
            // no stale state.
            if (TextUtils.isEmpty(state)) {
                groupStateView.setText("");
                groupStateView.setVisibility(View.GONE);
            } else {
                groupStateView.setText(state);
                // Colour is picked by exact string match against the
                // driving_group_chat_list_item_group_state_recommend_join resource in the current
                // configuration: a match gets the red colour and red background shape, any other
                // text the blue pair.
                if (state.equals(getContext().getString(R.string.driving_group_chat_list_item_group_state_recommend_join))) {
                    groupStateView.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_red_fb5b42));
                    groupStateView.setBackgroundResource(R.drawable.shape_bg_driving_group_chat_list_item_state_red);
                } else {
                    groupStateView.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_blue_476bd7));
                    groupStateView.setBackgroundResource(R.drawable.shape_bg_driving_group_chat_list_item_state_blue);
                }
                groupStateView.setVisibility(View.VISIBLE);
            }

            groupMsgView.setText(this.item.sub_content);
        }
    }
}
