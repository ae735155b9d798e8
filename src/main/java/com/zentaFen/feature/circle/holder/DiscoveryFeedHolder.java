/*
 * Binds one card of a staggered discovery feed: a cover image sized from its width and height
 * data, an optional play icon, a location chip, a topic link, text, the author and a like button.
 * injectViews finds the views, builds the Glide options and wires the clicks. render needs those
 * fields and shows or hides each part from the current ContentBean. Tapping the card opens the
 * content link and the topic opens its own url. The like icon or count goes through toggleLike,
 * which changes data.like and the count text in place and posts the change through an
 * activity-scoped FollowModel.
 */
package com.zentaFen.feature.circle.holder;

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
import com.zentaFen.feature.circle.model.FollowModel;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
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

@HolderRes(R.layout.fragment_discovery_feed_item)
public class DiscoveryFeedHolder extends BaseRoundCornerHolder<ContentBean> {

    public ImageView picView;
    public ImageView playIcon;
    public LinearLayout locationLayout;
    public ImageView locationIcon;
    public TextView locationText;
    public TextView topicsView;
    public TextView contentView;
    public ImageView avatarView;
    public TextView nameView;
    public ImageView likeIcon;
    public TextView likeCountView;

    /**
     * 32 dp in pixels, passed as the last argument of the cover height calculation.
     */
    public int picHeight;
    /**
     * Kept from injectViews so render can change the cover height without fetching the params
     * again.
     */
    public ConstraintLayout.LayoutParams picLayoutParams;

    /**
     * Plain options for the location icon; render sets their placeholder and error image on each
     * call.
     */
    public RequestOptions defaultOptions;
    /**
     * Avatar options built once per holder, with the default head as placeholder and error image.
     */
    public RequestOptions avatarOptions;

    public DiscoveryFeedHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        picHeight = SizeUtils.dp2px(32);

        picView = (ImageView) findView(R.id.ivPic);
        picLayoutParams = (ConstraintLayout.LayoutParams) picView.getLayoutParams();
        playIcon = (ImageView) findView(R.id.ivPlay);
        locationLayout = (LinearLayout) findView(R.id.llLocation);
        locationIcon = (ImageView) findView(R.id.ivLocation);
        locationText = (TextView) findView(R.id.tvLocation);
        topicsView = (TextView) findView(R.id.tvTopicsTitle);
        // Checks data and topics at click time, so a tap with no bean or no topic does nothing.
        topicsView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (data != null && data.topics != null) {
                    AppUrlUtils.openUrl(ActivityUtils.findActivity(itemView.getContext()), data
                            .topics.url, false);
                }
            }
        });
        contentView = (TextView) findView(R.id.tvTitle);
        avatarView = (ImageView) findView(R.id.ivAvatar);
        nameView = (TextView) findView(R.id.tvName);
        likeIcon = (ImageView) findView(R.id.ivLike);
        likeCountView = (TextView) findView(R.id.tvLikeNumber);
        // The icon and the count both call toggleLike, so either tap flips the same state.
        likeIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                toggleLike();
            }
        });

        likeCountView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                toggleLike();
            }
        });

        // Tapping the card outside the views with their own listeners opens data.link for the
        // current bean.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (data != null) {
                    AppUrlUtils.openUrl(ActivityUtils.findActivity(itemView.getContext()), data.link, false);
                }
            }
        });

        defaultOptions = new RequestOptions();
        avatarOptions = RequestOptions.bitmapTransform(new GlideCircleTransform());
        avatarOptions.placeholder(R.drawable.feed_head_default);
        avatarOptions.error(R.drawable.feed_head_default);
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }

        // a video cover takes precedence over the plain image
        String picUrl;
        String width;
        String height;
        // The url and its size are taken as a set from one source. A videoCover with an empty
        // coverUrl falls back to img, width and height.
        if (data.videoCover != null && !TextUtils.isEmpty(data.videoCover.coverUrl)) {
            picUrl = data.videoCover.coverUrl;
            width = data.videoCover.width;
            height = data.videoCover.height;
        } else {
            picUrl = data.img;
            width = data.width;
            height = data.height;
        }

        // Width and height arrive as strings, each passed to parseIntOrDefault with 1 as the
        // default. The resulting height is written into the cached params before the image loads.
        picLayoutParams.height = AdjustHeightHelper.calcAdjustedHeight(2, NumberUtils.parseIntOrDefault(width, 1), NumberUtils.parseIntOrDefault(height, 1), picHeight);
        picView.setLayoutParams(picLayoutParams);
        // Only the top corners are rounded, using radiusSmall from the base holder.
        ImageLoader.loadWithDefaultBackground(picView, picUrl, radiusSmall, ImageLoader.CornerType.TOP);

        // vedioIcon holds an icon url loaded by Glide; an empty value hides the icon.
        if (!TextUtils.isEmpty(data.vedioIcon)) {
            playIcon.setVisibility(View.VISIBLE);

            Glide.with(itemView.getContext()).load(data.vedioIcon).into(playIcon);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        if (data.location != null) {
            if (!TextUtils.isEmpty(data.location.name)) {
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(data.location.name);

                // Location type "2" gets the yellow background; any other type, including null,
                // gets the translucent one.
                if ("2".equals(data.location.type)) {
                    locationLayout.setBackgroundResource(R.drawable.bg_feed_yellow_item);
                } else {
                    locationLayout.setBackgroundResource(R.drawable.bg_feed_translucent_item);
                }

                // The location icon falls back to the built-in location drawable while loading or
                // on error.
                Glide.with(itemView.getContext()).load(data.location.icon).apply(defaultOptions.placeholder(R.drawable.feed_icon_location).error(R.drawable.feed_icon_location)).into(locationIcon);
            } else {
                locationLayout.setVisibility(View.GONE);
            }
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        if (data.topics != null && !TextUtils.isEmpty(data.topics.title)) {
            topicsView.setVisibility(View.VISIBLE);
            topicsView.setText(data.topics.title);
        } else {
            topicsView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(data.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(data.content);
        }

        // Without a user the avatar turns INVISIBLE and keeps its space in the layout, while the
        // name turns GONE.
        if (data.user != null) {
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);

            nameView.setText(data.user.nickname);

            Glide.with(itemView.getContext()).asBitmap().load(data.user.avatar).apply(avatarOptions).into(avatarView);
        } else {
            avatarView.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.GONE);
        }

        if (data.like != null) {
            likeIcon.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);

            setLikeCount(NumberUtils.parseInt(data.like.num));
            // Only hasLike "1" counts as liked; any other value, null included, shows the unliked
            // icon.
            if ("1".equals(data.like.hasLike)) {
                likeIcon.setImageResource(R.drawable.like);
            } else {
                likeIcon.setImageResource(R.drawable.no_like);
            }
        } else {
            likeIcon.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Users who are not logged in are sent to login and nothing changes. Logged-in users get an
     * optimistic flip: hasLike and the icon change first, then the like or unlike request for
     * contentId is posted, then the count is read back from likeCountView and moved by one. For
     * example, text "5" becomes 6 on like or 4 on unlike.
     */
    public final void toggleLike() {
        if (ZZCApplication.getInstance().getAccount().isLogined()) {
            // ViewModelProviders.of on the activity returns that activity's FollowModel, so every
            // holder in it posts through the same instance. The item context has to be a
            // FragmentActivity for this cast.
            FollowModel followModel = ViewModelProviders.of((FragmentActivity) itemView
                    .getContext()).get(FollowModel.class);

            // the like state is updated locally before the request is sent
            if ("1".equals(data.like.hasLike)) {
                data.like.hasLike = "0";
                likeIcon.setImageResource(R.drawable.no_like);

                followModel.postGateway(String.format("/note/v1/unlike/%s", data.contentId),
                        "");

                setLikeCount(NumberUtils.parseInt(likeCountView.getText().toString()) - 1);
            } else {
                data.like.hasLike = "1";
                likeIcon.setImageResource(R.drawable.like);

                followModel.postGateway(String.format("/note/v1/like/%s", data.contentId),
                        "");

                setLikeCount(NumberUtils.parseInt(likeCountView.getText().toString()) + 1);
            }
        } else {
            LoginActivity.launchLoginWithFlags(itemView.getContext(), "", true, false, "");
        }
    }

    /**
     * Zero or negative counts show as an empty label; positive counts go through formatWan.
     */
    public final void setLikeCount(int likeCount) {
        likeCountView.setText(likeCount > 0 ? NumberUtils.formatWan(likeCount) : "");
    }
}
