/*
 * Binds a ContentBean to a feed card with a cover image (a video cover when present), an optional
 * play icon, a location chip, a topic, body text, the author, and a like control. injectViews
 * looks up the views and wires taps for the topic, the like icon and count, and the whole card.
 * render sizes the cover from its source width and height and fills each section, hiding those
 * that have no data. A like tap flips data.like in place, updates the icon and count at once, and
 * asks the activity's FeedModel to send the like or unlike; logged-out users are sent to login
 * instead. Because toggleLike writes its changes into data.like, a later render shows the new
 * state.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.feed.FeedModel;
import com.zentaFen.feature.homenative.foreign.bean.ContentBean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.fragment_home_feed_content_item)
public class ContentHolder extends BaseRoundCornerHolder<ContentBean> implements ISpaceHolder {
    public ImageView coverImage;
    public ImageView playIcon;
    public ImageView locationIcon;
    public TextView topicsText;
    public TextView contentText;
    public TextView locationText;
    public ImageView avatarImage;
    public TextView nameText;
    public ImageView likeIcon;
    public TextView likeCountText;

    public LinearLayout locationLayout;
    public RequestOptions avatarOptions;

    /**
     * Minimum cover height in pixels, set to 32dp in injectViews and passed to the height
     * calculation.
     */
    public int minCoverHeight;
    public ConstraintLayout.LayoutParams coverLayoutParams;


    public ContentHolder(View itemView) {
        super(itemView);
    }

    /**
     * 点赞/取消点赞点击
     * @param v 点赞按钮视图
     */
    private void onLikeClick(View v) {
        toggleLike();
    }

    /**
     * 点赞数量点击
     * @param v 点赞数量文本视图
     */
    private void onLikeCountClick(View v) {
        toggleLike();
    }

    /**
     * Assumes data and data.like are non-null (render hides the like views when like is null) and
     * that the item's context is a FragmentActivity, because of the cast below.
     */
    private void toggleLike() {
        if(ZZCApplication.getInstance().getAccount().isLogined()) {
            FeedModel feedModel =
                    ViewModelProviders.of((FragmentActivity) itemView.getContext()).get(FeedModel.class);

            final String likeCountStr = data.like.num;
            final int likeCount;
            // 已点赞，则执行取消点赞
            if("1".equals(data.like.hasLike)) {
                data.like.hasLike = "0";
                likeIcon.setImageResource(R.drawable.no_like);
                feedModel.unlikeFeed(data.sourceId, data.contentId);
                // For example, num "12" while liked becomes 11 and hasLike "0"; num "0" while
                // liked gives -1, which updateLikeCount shows as empty text.
                likeCount = NumberUtils.parseInt(likeCountStr) - 1;
                updateLikeCount(likeCount);
                data.onUnlike();
            }
            // 未点赞，则执行点赞
            else {
                data.like.hasLike = "1";
                likeIcon.setImageResource(R.drawable.like);
                feedModel.likeFeed(data.sourceId, data.contentId);
                // For example, num "12" while not liked becomes 13 and hasLike "1".
                likeCount = NumberUtils.parseInt(likeCountStr) + 1;
                updateLikeCount(likeCount);
                data.onLike();
            }
            // The new count is written back as a plain number, so a later render starts from the
            // updated value.
            data.like.num = String.valueOf(likeCount);
        } else {
            // Logged-out users are sent to the login screen, and data.like is left unchanged.
            LoginActivity.launchLoginWithFlags(itemView.getContext(), "",
                    true, false, "");
        }
    }

    private void updateLikeCount(int count) {
        // Counts of zero or below show no text; positive counts are formatted by
        // NumberUtils.formatWan.
        likeCountText.setText(count > 0 ? NumberUtils.formatWan(count) : "");
    }


    @Override
    public void injectViews() {
        super.injectViews();
        minCoverHeight = SizeUtils.dp2px(32f);

        coverImage = findView(R.id.ivPic);
        // The cover's LayoutParams are kept so that render can change only the height on each
        // bind.
        coverLayoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();

        playIcon = findView(R.id.ivPlay);

        locationLayout = findView(R.id.llLocation);
        locationIcon = findView(R.id.ivLocation);
        locationText = findView(R.id.tvLocation);

        topicsText = findView(R.id.tvTopicsTitle);
        topicsText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // A topic tap opens topics.url only while a bean with topics is bound.
                if(data != null && data.topics != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(itemView.getContext()),
                            data.topics.url, false);
                }
            }
        });
        contentText = findView(R.id.tvTitle);

        avatarImage = findView(R.id.ivAvatar);
        nameText = findView(R.id.tvName);

        likeIcon = findView(R.id.ivLike);
        likeCountText = findView(R.id.tvLikeNumber);
        // The icon and the count text both lead to toggleLike, so a tap on either one toggles the
        // like.
        likeIcon.setOnClickListener(this::onLikeClick);
        likeCountText.setOnClickListener(this::onLikeCountClick);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if(data != null) {
                    // The card tap opens data.link through openUrlIfValid, then reports the click
                    // to the bean.
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(itemView.getContext()),
                            data.link, false);
                    data.onItemClick();
                }
            }
        });

        // The avatar options are built once: a circle crop, with the default head drawable as both
        // placeholder and error image.
        avatarOptions = RequestOptions.bitmapTransform(new GlideCircleTransform());
        avatarOptions.placeholder(R.drawable.feed_head_default);
        avatarOptions.error(R.drawable.feed_head_default);
    }

    @Override
    public void render() {
        if(data == null) {
            return;
        }

        final String imgUrl;
        final String width;
        final String height;
        // A video cover with a non-empty coverUrl wins, and its own width and height are used with
        // it; otherwise the plain image and the bean's width and height are used.
        if(data.videoCover != null && !TextUtils.isEmpty(data.videoCover.coverUrl)) {
            imgUrl = data.videoCover.coverUrl;
            width = data.videoCover.width;
            height = data.videoCover.height;
        } else {
            imgUrl = data.img;
            width = data.width;
            height = data.height;
        }

        // 图片自适应高度计算
        final int newHeight =
                AdjustHeightHelper.calcAdjustedHeight(2,
                        NumberUtils.parseIntOrDefault(width, 1),
                        NumberUtils.parseIntOrDefault(height, 1), minCoverHeight);
        coverLayoutParams.height = newHeight;
        coverImage.setLayoutParams(coverLayoutParams);

        // Only the top corners are rounded, with the base class's small radius.
        ImageLoader.loadWithDefaultBackground(coverImage, imgUrl, radiusSmall, ImageLoader.CornerType.TOP);

        if(!TextUtils.isEmpty(data.vedioIcon)) {
            playIcon.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext())
                    .load(data.vedioIcon)
                    .into(playIcon);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        if(data.location != null) {
            if(!TextUtils.isEmpty(data.location.name)) {
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(data.location.name);
                // A location of type "2" gets the yellow background; any other type gets the
                // translucent one.
                if("2".equals(data.location.type)) {
                    locationLayout.setBackgroundResource(R.drawable.bg_feed_yellow_item);
                } else{
                    locationLayout.setBackgroundResource(R.drawable.bg_feed_translucent_item);
                }
                // The location icon shows feed_icon_location while loading and when loading fails.
                Glide.with(itemView.getContext())
                        .load(data.location.icon)
                        .apply(RequestOptions.placeholderOf(R.drawable.feed_icon_location)
                                .error(R.drawable.feed_icon_location))
                        .into(locationIcon);
            } else {
                locationLayout.setVisibility(View.GONE);
            }
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        if(data.topics != null && !TextUtils.isEmpty(data.topics.title)) {
            topicsText.setVisibility(View.VISIBLE);
            topicsText.setText(data.topics.title);
        } else {
            topicsText.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(data.content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(data.content);
        }

        if(data.user != null) {
            avatarImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(data.user.nickname);

            Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(data.user.avatar)
                    .apply(avatarOptions)
                    .into(avatarImage);
        } else {
            // The avatar becomes INVISIBLE, so it keeps its space in the layout, while the name is
            // removed with GONE.
            avatarImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
        }

        if(data.like != null) {
            likeIcon.setVisibility(View.VISIBLE);
            likeCountText.setVisibility(View.VISIBLE);
            // The shown count and icon come from data.like, which toggleLike keeps up to date
            // between binds.
            updateLikeCount(NumberUtils.parseInt(data.like.num));
            if ("1".equals(data.like.hasLike)) {
                likeIcon.setImageResource(R.drawable.like);
            } else {
                likeIcon.setImageResource(R.drawable.no_like);
            }
        } else {
            likeIcon.setVisibility(View.GONE);
            likeCountText.setVisibility(View.GONE);
        }

    }
}
