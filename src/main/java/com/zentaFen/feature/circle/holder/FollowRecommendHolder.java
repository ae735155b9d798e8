/*
 * Binds one recommended-user row: avatar, nickname, user type tag and a follow button. The
 * button's look follows the bean's follow_type, where 0 means not followed. Tapping the row opens
 * the bean's url when it is non-empty. Tapping the button flips follow_type on the bean, sends
 * followUser or unfollowUser through the activity-scoped FollowModel, and then restyles only the
 * button through refresh.
 */
package com.zentaFen.feature.circle.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.circle.bean.FollowRecommendBean;
import com.zentaFen.feature.circle.model.FollowModel;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_follow)
public class FollowRecommendHolder extends TalentSupportHolder<FollowRecommendBean> {
    public FollowRecommendHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        avatarView = findView(R.id.iv_follow_avatar);
        nickView = findView(R.id.tv_follow_nick);
        sexView = findView(R.id.iv_follow_sex);
        tagView = findView(R.id.tv_follow_tag);
        followButton = findView(R.id.tv_follow_btn);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!TextUtils.isEmpty(data.url)) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()),
                            data.url, false);
                }
            }
        });

        followButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The item view's context must be a FragmentActivity for this cast.
                // ViewModelProviders.of on that activity returns one FollowModel instance shared
                // by every row in it.
                FollowModel model = ViewModelProviders.of(((FragmentActivity) itemView.getContext())).get(FollowModel.class);
                JsonObject jsonObject = new JsonObject();
                // The request body holds only user_id; for example, a user_id of "42" gives
                // {"user_id":"42"}.
                jsonObject.addProperty("user_id", data.user_id);

                // The bean is updated before the request is sent, so the button changes without
                // waiting for a response. Any nonzero follow_type counts as followed, and a tap
                // sets it back to 0.
                if (data.follow_type == 0) {
                    data.follow_type = 1;

                    model.followUser(jsonObject.toString());
                } else {
                    data.follow_type = 0;

                    model.unfollowUser(jsonObject.toString());
                }
                // Only the button is restyled here, not the whole row, because only follow_type
                // changed.
                refresh(FollowRecommendHolder.this);
            }
        });
    }

    /**
     * 关注列表刷新
     *
     * @param holder FollowRecommendHolder
     */
    public static void refresh(FollowRecommendHolder holder) {
        // 刷新关注按钮
        holder.updateFollowButton();
    }

    public ImageView avatarView;
    public TextView nickView;
    public ImageView sexView;
    public TextView tagView;
    public TextView followButton;

    @Override
    public void render() {
        // No follow button is shown when user_id is empty or "0".
        followButton.setVisibility(
                TextUtils.isEmpty(data.user_id)
                        || "0".equals(data.user_id)
                ? View.GONE : View.VISIBLE);
        ImageLoader.loadWithPlaceholder(avatarView, data.avatar, SizeUtils.dpToPx(20), null, R.drawable.feed_head_default);
        nickView.setText(data.nickname);
        tagView.setText(data.user_type);
        updateFollowButton();

        sexView.setImageResource(R.drawable.icon_follow_man);
    }

    /**
     * follow_type 0 shows the unselected style with color_ff5424 and follow_recommend_un_focus.
     * Any other value shows the selected style with textColor_ff696e7c and follow_recommend_focus.
     * The selected state lets a state-list background switch along with the text.
     */
    public final void updateFollowButton() {
        if (data.follow_type == 0) {
            followButton.setSelected(false);
            followButton.setTextColor(ZZCApplication.getInstance().getResources().getColor(R.color.color_ff5424));
            followButton.setText(R.string.follow_recommend_un_focus);
        } else {
            followButton.setSelected(true);
            followButton.setTextColor(ZZCApplication.getInstance().getResources().getColor(R.color.textColor_ff696e7c));
            followButton.setText(R.string.follow_recommend_focus);
        }
    }
}
