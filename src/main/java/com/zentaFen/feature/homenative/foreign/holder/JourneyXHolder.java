/*
 * Binds a journey card in the home feed: a cover image sized from the bean's width and height, a
 * title, a topic label and a like control. injectViews runs once per holder to look up views and
 * attach listeners, and render runs for each bound bean to fill them in. The like icon and count
 * both go to toggleLike, which needs a logged-in account. It flips the bean's like flag and count
 * in place, updates the icon and text at once, and asks the activity-scoped FeedModel to like or
 * unlike. Tapping the card opens the bean's link, and tapping the topic label posts a tab-change
 * event.
 */
package com.zentaFen.feature.homenative.foreign.holder;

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
import com.zentaFen.feature.homenative.foreign.bean.JourneyXBean;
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
import org.json.JSONObject;

@HolderRes(R.layout.fragment_home_feed_journeyx)
public class JourneyXHolder extends BaseRoundCornerHolder<JourneyXBean> implements ISpaceHolder {
    public ImageView picture;
    public ImageView likeIcon;
    public TextView title;
    public TextView topicsTitle;
    public TextView likeNumber;
    /**
     * Set once in injectViews to 32dp in pixels and passed to every height calculation in render.
     */
    public int minHeight;
    /**
     * Cached so render can change the height on the same params object each time and reapply it to
     * the picture.
     */
    public ConstraintLayout.LayoutParams picLayoutParams;

    public JourneyXHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        minHeight = SizeUtils.dp2px(32.0F);

        picture = (ImageView) findView(R.id.ivPic);
        picLayoutParams = (ConstraintLayout.LayoutParams) picture.getLayoutParams();
        likeIcon = (ImageView) findView(R.id.ivLike);
        title = (TextView) findView(R.id.tvTitle);
        topicsTitle = (TextView) findView(R.id.tvTopicsTitle);
        likeNumber = (TextView) findView(R.id.tvLikeNumber);

        // Either view toggles the like; render later replaces the count's listener with one that
        // also calls toggleLike.
        likeIcon.setOnClickListener(this::onLikeIconClick);
        likeNumber.setOnClickListener(this::onLikeCountClick);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Listeners are attached before any bean is bound, so a tap on an unbound holder
                // does nothing.
                if (data != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()), data.link, false);
                    data.onExpose();
                }
            }
        });

        topicsTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only posted on the default EventBus; whoever subscribes to TabChangeSelectEvent
                // decides what the key selects.
                EventBus.getDefault().post(new TabChangeSelectEvent("recommendedRoute"));
            }
        });
    }

    private void onLikeIconClick(View v) {
        toggleLike();
    }

    private void onLikeCountClick(View v) {
        toggleLike();
    }

    /**
     * Works on the bound bean in place, so the new flag and count remain after the view is
     * rebound. A logged-out user is sent to login, and nothing else changes.
     */
    private void toggleLike() {
        if (!ZZCApplication.getInstance().getAccount().isLogined()) {
            LoginActivity.launchLoginWithFlags(itemView.getContext(),"",true,false,"");
            return;
        }
        // The item view's context must be a FragmentActivity or this cast throws; every holder in
        // that activity gets the same FeedModel.
        FeedModel viewModel = ViewModelProviders.of((FragmentActivity) itemView.getContext()).get(FeedModel.class);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("content_id",data.contentId);
            jsonObject.put("content_type",data.type);
            jsonObject.put("dest_type",data.destType);
            jsonObject.put("source_id",data.sourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: num "12" and hasLike "1" give 11, and "12" with hasLike "0" gives 13. An
        // unparseable count stays -1 with no step.
        String likeCount = data.like.num;
        int num = -1;
        // "1" means liked, and any other value, null included, is treated as not liked and takes
        // the like branch.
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
        // The adjusted count, or -1, is written back as a string so render shows the same number
        // next time.
        data.like.num = String.valueOf(num);
        likeNumber.setText(NumberUtils.formatWan(num));
    }

    @Override
    public void render() {
        if (data == null)
            return;
        // Width and height fall back to 1 when unparseable, so the helper always gets numbers.
        picLayoutParams.height = AdjustHeightHelper.calcAdjustedHeight(2, NumberUtils.parseIntOrDefault(data.width, 1), NumberUtils.parseIntOrDefault(data.height, 1), minHeight);
        picture.setLayoutParams(picLayoutParams);
        ImageLoader.loadWithDefaultBackground(picture, data.img, radiusSmall, ImageLoader.CornerType.TOP);

        likeNumber.setOnClickListener(this::onLikeCountTap);
        title.setText(data.content);
        topicsTitle.setText(data.tag.text);

        // With no like info, both the icon and the count are hidden; otherwise -1 from an
        // unparseable count is passed to formatWan.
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

    private void onLikeCountTap(View view) {
        toggleLike();
    }
}
