/*
 * Binds chat message entries into RecyclerView rows: the adapter inflates
 * fragment_driving_group_chat_message_item and passes the shared click listener, the holder finds
 * the avatar, name and message views in initViews, and bindData fills them from one
 * MessageListBean.
 */
package com.zentaFen.feature.driving.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatMessageData;
import com.calneno.common.framework.imageload.ImageLoadOptionFactory;
import com.calneno.common.framework.imageload.ImageLoaderManager;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class DrivingGroupChatMessageAdapter extends BaseRecyclerAdapter<DrivingGroupChatMessageData.MessageListBean> {

    public DrivingGroupChatMessageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrivingGroupChatMessageHolder(inflater.inflate(R.layout.fragment_driving_group_chat_message_item, parent, false),
                itemClickListener);
    }

    public static class DrivingGroupChatMessageHolder extends BaseRecyclerHolder<DrivingGroupChatMessageData.MessageListBean> {

        /**
         * Last bean given to bindData, assigned before the null check, so it is null after a null
         * bean is bound.
         */
        public DrivingGroupChatMessageData.MessageListBean item;

        public ImageView iconView;
        public TextView groupNameView;
        public TextView groupMsgView;

        public DrivingGroupChatMessageHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
        }

        @Override
        public void initViews() {
            iconView = (ImageView) findViewById(R.id.iv_user_icon);
            groupNameView = (TextView) findViewById(R.id.tv_user_name);
            groupMsgView = (TextView) findViewById(R.id.tv_user_msg);
        }

        @Override
        public void bindData(Context context, int yPosition, DrivingGroupChatMessageData.MessageListBean item) {
            this.item = item;
            // A null bean returns before any view is touched, leaving the row's views as an
            // earlier bind set them.
            if (item == null) {
                return;
            }
            // The avatar is loaded with the option from createCircleDefault and the
            // driving_group_chat_message_list_item_head_default drawable; name and chat text are
            // then set directly, with no empty checks.
            ImageLoaderManager.getDefaultImageLoader().display(this.item.getAvatar(),
                    ImageLoadOptionFactory.createCircleDefault(R.drawable.driving_group_chat_message_list_item_head_default), iconView);
            groupNameView.setText(this.item.getName());
            groupMsgView.setText(this.item.getChat());
        }
    }
}
