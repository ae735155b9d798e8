/*
 * Card for a followed group chat that shows the chat name, a highlighted member count, a row of
 * member avatars and a marquee of messages, and opens the chat's link on tap. init inflates the
 * layout, sizes avatars at 21dp and attaches a CoverAdapter to the avatar strip. setData then
 * passes the users to that strip, builds the count text and installs a new MarqueeViewAdapter over
 * the message list. mChannelUrl is shared between setData and the click listener.
 */
package com.zentaFen.feature.circle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.FollowChatBean;
import com.zentaFen.feature.circle.view.avatar.CoverAdapter;
import com.zentaFen.feature.circle.view.avatar.CoverView;
import com.zentaFen.feature.circle.view.marquee.XMarqueeView;
import com.zentaFen.feature.circle.view.marquee.XMarqueeViewAdapter;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;

import java.util.List;

public class FollowGroupChatView extends FrameLayout {
    /**
     * Avatar edge in pixels; half of it is used as the circle radius and the full value as the
     * requested image size.
     */
    private int mAvatarSize;
    private TextView mNameTv;
    private XMarqueeView mChatMsgLayout;
    private CoverView mUserAvatarLayout;
    private CoverAdapter<FollowChatBean.ChatUserBean> mUserAdapter;
    private TextView mChatNumTv;
    private String mChannelUrl;
    private View mRootView;

    public FollowGroupChatView(Context context) {
        super(context);
        init(context);
    }

    public FollowGroupChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowGroupChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_follow_group_chat, this);
        mAvatarSize = SizeUtils.dp2px(21);
        mRootView = findViewById(R.id.root_chat_view);
        mNameTv = findViewById(R.id.tv_chat_name);
        mChatMsgLayout = findViewById(R.id.layout_chat);
        mUserAvatarLayout = findViewById(R.id.layout_chat_user);
        mChatNumTv = findViewById(R.id.tv_chat_num);
        // Loads each user's avatar as a circle request of radius mAvatarSize / 2, limited to
        // mAvatarSize by mAvatarSize pixels.
        mUserAdapter = new CoverAdapter<FollowChatBean.ChatUserBean>() {
            @Override
            public void onDisplayImage(Context context, final ImageView imageView, FollowChatBean.ChatUserBean bean) {
                ImageLoader
                    .applyViewAndBuildCircleRequest(
                        imageView, bean.avatar, mAvatarSize / 2, null,
                        R.drawable.driving_group_chat_message_list_item_head_default, ImageLoader.createDefaultRoundedBackground(mAvatarSize / 2, null),
                        "#F9FBFe", 1)
                    .apply(RequestOptions
                        .overrideOf(mAvatarSize, mAvatarSize))
                    .into(new SimpleTarget<Drawable>() {
                        // A failed load shows the default head image instead of leaving the slot
                        // empty.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.driving_group_chat_message_list_item_head_default);
                        }

                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(drawable);
                        }
                    });
            }
        };
        mUserAvatarLayout.setAdapter(mUserAdapter);

        // mChannelUrl is read at tap time, so it stays null until setData has run with a bean.
        mRootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                AppUrlUtils.openUrlIfValid(ActivityUtils.findActivity(view.getContext()), mChannelUrl, false);
            }
        });
    }

    public void setData(FollowChatBean.ChatBean bean) {
        // A null bean changes nothing and leaves the previous contents on screen.
        if (bean != null) {
            mChannelUrl = bean.channel_url;
            mUserAvatarLayout.setData(bean.users);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(bean.channel_number);
            sb.append(bean.postfix);
            // Only the leading channel_number part is colored; for example, number "128" with
            // postfix " online" gives "128 online" with characters 0 to 3 colored.
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5424")), 0, bean.channel_number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mChatNumTv.setText(sb);
            mNameTv.setText(bean.channel_name);
            // A fresh adapter is built on every call, replacing the earlier message list.
            mChatMsgLayout.setAdapter(new MarqueeViewAdapter(bean.messages, getContext()));
        }
    }

    /**
     * Marquee adapter that shows one message string per item using the item_chat_msg layout.
     */
    public static class MarqueeViewAdapter extends XMarqueeViewAdapter<String> {

        private final Context mContext;

        public MarqueeViewAdapter(List<String> datas, Context context) {
            super(datas);
            mContext = context;
        }


        @Override
        public View onCreateView(XMarqueeView parent) {
            // Inflated without a parent; onBindView fills in the text later.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_msg, null);
        }

        @Override
        public void onBindView(View parent, View convertView, int position) {
            TextView msgTv = convertView.findViewById(R.id.tv_chat_msg);
            // position indexes mDatas directly, so it must stay below the size of the message
            // list.
            msgTv.setText(mDatas.get(position));
        }
    }
}
