/*
 * Feed holder for an attraction card: an image sized from its width and height under a color mask,
 * text fields, and a like icon with a count. Listeners are set in injectViews, and render sets the
 * like listeners again; every like path ends in toggleLike, which needs a logged-in account, flips
 * the bean's like state and count in place and sends the like or unlike through the activity's
 * FeedModel. Tapping the card opens its link, and tapping the description posts a
 * TabChangeSelectEvent for the "map" tab.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.feed.FeedModel;
import com.zentaFen.feature.homenative.foreign.bean.AttractionBean;
import com.zentaFen.feature.homenative.foreign.event.TabChangeSelectEvent;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import org.greenrobot.eventbus.EventBus;

@HolderRes(R.layout.fragment_home_feed_attraction)
public class AttractionHolder extends BaseRoundCornerHolder<AttractionBean> implements ISpaceHolder {
    public ImageView picImage;
    public ImageView likeImage;
    public TextView likeCountText;
    public TextView titleText;
    public TextView locationText;
    public TextView addressText;
    public TextView descTitleText;

    public int paddingPx;
    /**
     * Cached so render can set the image height on this object and apply it again.
     */
    public ConstraintLayout.LayoutParams picLayoutParams;

    public AttractionHolder(View view) { super(view); }

    @Override
    public void injectViews() {
        super.injectViews();

        // 16dp doubled, converted to pixels once and passed to the height calculation in render.
        paddingPx = SizeUtils.dp2px(16f * 2);

        picImage = findView(R.id.ivPic);
        picLayoutParams = (ConstraintLayout.LayoutParams) picImage.getLayoutParams();
        titleText = findView(R.id.tvTitle);
        descTitleText = findView(R.id.tvDescTitle);
        locationText = findView(R.id.tvLocation);
        addressText = findView(R.id.tvAddress);
        likeImage = findView(R.id.ivLike);
        likeCountText = findView(R.id.tvLikeNumber);

        // render replaces these listeners; both versions call toggleLike, so a like tap behaves
        // the same before and after the first bind.
        likeImage.setOnClickListener(view -> onLikeIconClick(view));
        likeCountText.setOnClickListener(view -> onLikeCountClick(view));
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Null data ignores the tap; otherwise the link opens in the view's activity and
                // the bean records the click.
                if (data == null) {
                    return;
                }

                AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(view.getContext()), data.link, false);
                data.onItemClick();
            }
        });

        descTitleText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Posted on the default EventBus with count still 0; a subscriber elsewhere
                // switches to the named tab.
                EventBus.getDefault().post(new TabChangeSelectEvent("map"));
            }
        });
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }

        // Width and height strings that fail to parse become 1, so "abc" by "600" is passed as 1
        // by 600, together with 2 and paddingPx, to AdjustHeightHelper.
        picLayoutParams.height = AdjustHeightHelper.calcAdjustedHeight(
                2, NumberUtils.parseIntOrDefault(data.width, 1), NumberUtils.parseIntOrDefault(data.height, 1), paddingPx);
        picImage.setLayoutParams(picLayoutParams);
        picImage.setColorFilter(Color.parseColor("#76102344")); //设置遮罩
        // The picture loads with small rounding on the top corners only.
        ImageLoader.loadWithDefaultBackground(picImage, data.img, radiusSmall, ImageLoader.CornerType.TOP);

        // like
        likeImage.setOnClickListener(this::onLikeIconBindClick);
        likeCountText.setOnClickListener(this::onLikeCountBindClick);

        addressText.setText(data.content);
        titleText.setText(data.comment);
        descTitleText.setText(data.contentDescription);
        // With no location, locationText is cleared.
        if (data.location != null) {
            locationText.setText(data.location.name);
        } else {
            locationText.setText("");
        }

        // A num that fails to parse is shown as formatWan(-1); hasLike "1" shows the filled icon,
        // and any other value, null included, the empty one.
        if (data.like != null){
            likeImage.setVisibility(View.VISIBLE);
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(NumberUtils.formatWan(NumberUtils.parseIntOrDefault(data.like.num, -1)));
            if ("1".equals(data.like.hasLike)) {
                likeImage.setImageResource(R.drawable.like);
            } else {
                likeImage.setImageResource(R.drawable.no_like);
            }
        }else {
            // Without like data both like views are hidden, so toggleLike cannot be reached from
            // them.
            likeImage.setVisibility(View.GONE);
            likeCountText.setVisibility(View.GONE);
        }
    }

    /**
     * All four like handlers only forward to toggleLike.
     */
    private void onLikeIconClick(View view) {
        toggleLike();
    }

    public final void onLikeCountClick(View view) {
        toggleLike();
    }

    public final void onLikeIconBindClick(View view) {
        toggleLike();
    }

    public final void onLikeCountBindClick(View view) {
        toggleLike();
    }

    private void toggleLike() {
        // When not logged in, nothing in the bean changes and the login screen opens instead.
        boolean isLogin = ZZCApplication.getInstance().getAccount().isLogined();
        if (isLogin) {
            // The model comes from the activity that hosts the item, so the item's context must be
            // a FragmentActivity or the cast throws ClassCastException.
            FeedModel model = ViewModelProviders.of((FragmentActivity) itemView.getContext()).get(FeedModel.class);
            String likeNum = data.like.num;
            int likeNumInt;
            // hasLike "1" means liked and this tap unlikes; any other value counts as not liked
            // and this tap likes.
            if ("1".equals(data.like.hasLike)) {
                data.like.hasLike = "0";
                likeImage.setImageResource(R.drawable.no_like);
                model.unlikeFeed(data.sourceId, data.contentId);
                // -1 marks a count that failed to parse and is kept as is: "12" becomes 11 on
                // unlike and 13 on like, while "x" stays -1 and is stored as "-1".
                likeNumInt = NumberUtils.parseIntOrDefault(likeNum, -1);
                if (likeNumInt != -1) {
                    likeNumInt -= 1;
                }
                // The bean's unlike callback runs after the icon changes and the request call is
                // made; onLike below follows the same order.
                data.onUnlike();
            } else {
                data.like.hasLike = "1";
                likeImage.setImageResource(R.drawable.like);
                model.likeFeed(data.sourceId, data.contentId);
                likeNumInt = NumberUtils.parseIntOrDefault(likeNum, -1);
                if (likeNumInt != -1) {
                    likeNumInt += 1;
                }
                data.onLike();
            }
            // The raw count replaces num, and only the displayed text is formatted.
            data.like.num = String.valueOf(likeNumInt);
            likeCountText.setText(NumberUtils.formatWan(likeNumInt));
        } else {
            LoginActivity.launchLoginWithFlags(itemView.getContext(), "", true, false, "");
        }
    }
}
