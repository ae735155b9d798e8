/*
 * Binds a popular-content card in the home feed: a cover image sized from the bean's width and
 * height, a title, a location label and a like control. injectViews looks up views once, attaches
 * the card click (open the bean's link, then onExpose) and the like listeners, and builds
 * circle-crop request options. toggleLike needs a logged-in account. It flips the bean's like flag
 * and count in place, swaps the icon, updates the count text and calls the activity-scoped
 * FeedModel. render runs for each bean and hides the title or the like views when their data is
 * missing.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.feed.FeedModel;
import com.zentaFen.feature.homenative.foreign.bean.PopularBean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.fragment_home_feed_popular_item)
public class PopularHolder extends BaseRoundCornerHolder<PopularBean> implements ISpaceHolder {

    public ImageView picture;
    public ImageView likeIcon;
    public TextView title;
    public TextView location;
    public TextView likeNumber;
    public LinearLayout locationContainer;
    public RequestOptions requestOptions;
    public int minHeight;
    public ConstraintLayout.LayoutParams picLayoutParams;

    public PopularHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        minHeight = SizeUtils.dp2px(32.0F);

        picture = (ImageView) findView(R.id.ivPic);
        picLayoutParams = (ConstraintLayout.LayoutParams) picture.getLayoutParams();
        locationContainer = (LinearLayout) findView(R.id.llLocation);
        location = (TextView) findView(R.id.tvLocation);
        title = (TextView) findView(R.id.tvTitle);
        likeIcon = (ImageView) findView(R.id.ivLike);
        likeNumber = (TextView) findView(R.id.tvLikeNumber);

        likeIcon.setOnClickListener(this::onLikeIconClick);
        likeNumber.setOnClickListener(this::onLikeCountClick);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (data != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(itemView.getContext()), data.link, false);
                    data.onExpose();
                }
            }
        });
        // Circle crop with feed_head_default as placeholder and error image; render in this class
        // does not use these options.
        requestOptions = RequestOptions.bitmapTransform(new GlideCircleTransform());
        requestOptions.placeholder(R.drawable.feed_head_default);
        requestOptions.error(R.drawable.feed_head_default);
    }

    private void onLikeIconClick(View v) {
        toggleLike();
    }

    private void onLikeCountClick(View v) {
        toggleLike();
    }

    /**
     * Changes the bound bean in place so the flag and count survive a rebind. A logged-out user
     * only gets the login screen, and nothing changes.
     */
    private void toggleLike() {
        if (!ZZCApplication.getInstance().getAccount().isLogined()) {
            Context context = itemView.getContext();
            LoginActivity.launchLoginWithFlags(context, "", true, false, "");
            return;
        }
        // Needs the item context to be a FragmentActivity; the FeedModel is shared with the other
        // holders in that activity.
        FeedModel viewModel = ViewModelProviders.of((FragmentActivity) itemView.getContext()).get(FeedModel.class);
        // Example: num "5" with hasLike "1" becomes 4, and with any other flag becomes 6; an
        // unparseable count stays -1.
        String likeCount = data.like.num;
        int num = -1;
        if ("1".equals(data.like.hasLike)) {
            data.like.hasLike = "0";
            likeIcon.setImageResource(R.drawable.no_like);
            viewModel.unlikeFeed(data.sourceId,data.contentId);
            num = NumberUtils.parseIntOrDefault(likeCount, num);
            if (num != -1)
                num -= 1;
            data.onLoadMore();
        } else {
            data.like.hasLike = "1";
            likeIcon.setImageResource(R.drawable.like);
            viewModel.likeFeed(data.sourceId,data.contentId);
            num = NumberUtils.parseIntOrDefault(likeCount, num);
            if (num != -1)
                num += 1;
            data.onDetach();
        }

        // The new count, or -1, is written back so the next render shows the same value.
        data.like.num = String.valueOf(num);
        likeNumber.setText(NumberUtils.formatWan(num));
    }

    @Override
    public void render() {
        // Nothing is bound for a null bean, so the views keep whatever the last bean set.
        if (data == null)
            return;

        // Width and height default to 1 when unparseable; minHeight is 32dp in pixels.
        picLayoutParams.height = AdjustHeightHelper.calcAdjustedHeight(2, NumberUtils.parseIntOrDefault(data.width, 1), NumberUtils.parseIntOrDefault(data.height, 1), minHeight);
        picture.setLayoutParams(picLayoutParams);
        ImageLoader.loadWithDefaultBackground(picture, data.img, radiusSmall, ImageLoader.CornerType.TOP);
        if (TextUtils.isEmpty(data.content)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(data.content);
        }

        // A missing tag clears the label so a reused holder does not show the previous bean's
        // location.
        if (data.tag != null) {
            location.setText(data.tag.text);
        } else {
            location.setText("");
        }

        // With no like info, both the icon and the count are hidden; "1" selects the liked icon.
        if (data.like != null) {
            likeIcon.setVisibility(View.VISIBLE);
            likeNumber.setVisibility(View.VISIBLE);
            likeNumber.setText(NumberUtils.formatWan(NumberUtils.parseIntOrDefault(data.like.num, -1)));
            if ("1".equals(data.like.hasLike)) {
                likeIcon.setImageResource(R.drawable.like);
            } else {
                likeIcon.setImageResource(R.drawable.no_like);
            }
        } else {
            likeIcon.setVisibility(View.GONE);
            likeNumber.setVisibility(View.GONE);
        }
    }
}
