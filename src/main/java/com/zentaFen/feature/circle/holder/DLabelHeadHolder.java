/*
 * Binds a full-width header card for a label page. The card has optional country and visitor text,
 * a group-chat row with member avatars, a coloured member count and a scrolling message marquee,
 * and a strategy area shown either as two banners or as one coloured card. injectViews looks up
 * every view once, builds the avatar adapter and attaches the click handlers. render must run
 * after it, because it fills those same fields from the current data. Both click handlers read
 * data at tap time, so they act on whichever bean was rendered last.
 */
package com.zentaFen.feature.circle.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.circle.bean.DLabelHeadBean;
import com.zentaFen.feature.circle.bean.FollowChatBean;
import com.zentaFen.feature.circle.view.DStrategyView;
import com.zentaFen.feature.circle.view.FollowGroupChatView;
import com.zentaFen.feature.circle.view.avatar.CoverAdapter;
import com.zentaFen.feature.circle.view.avatar.CoverView;
import com.zentaFen.feature.circle.view.marquee.XMarqueeView;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_label_head)
public class DLabelHeadHolder extends TalentSupportHolder<DLabelHeadBean> {
    
    public TextView countryView;
    public TextView descView;
    public ConstraintLayout chatLayout;
    public CoverView avatarCover;
    public TextView chatNameView;
    public TextView chatNumView;
    public XMarqueeView marqueeView;
    public LinearLayout strategyLayout;
    public DStrategyView bannerA;
    public DStrategyView bannerB;
    public ConstraintLayout singleLayout;
    public ImageView singleImage;
    public TextView singleTitle;
    public View singleDivider;
    public TextView singleDesc;
    public ImageView singleArrow;
    
    /**
     * Avatar edge in pixels, set from 36 dp in injectViews. It is used as the decode size, and
     * halved as the corner radius.
     */
    public int avatarSize;
    /**
     * Created once and attached to avatarCover; it turns each ChatUserBean into an avatar image.
     */
    public CoverAdapter<FollowChatBean.ChatUserBean> avatarAdapter;
    
    public DLabelHeadHolder(View itemView) {
        super(itemView);
    }
    
    @Override
    public void injectViews() {
        avatarSize = SizeUtils.dp2px(36);
        countryView = (TextView) findView(R.id.tv_label_country);
        descView = (TextView) findView(R.id.tv_label_desc);
        chatLayout = (ConstraintLayout) findView(R.id.layout_label_chat);
        avatarCover = (CoverView) findView(R.id.layout_label_avatar);
        chatNameView = (TextView) findView(R.id.tv_label_chat_name);
        chatNumView = (TextView) findView(R.id.tv_label_chat_num);
        marqueeView = (XMarqueeView) findView(R.id.layout_label_marquee);
        strategyLayout = (LinearLayout) findView(R.id.layout_label_strategy);
        bannerA = (DStrategyView) findView(R.id.view_label_banner_a);
        bannerB = (DStrategyView) findView(R.id.view_label_banner_b);
        singleLayout = (ConstraintLayout) findView(R.id.layout_label_single);
        singleImage = (ImageView) findView(R.id.iv_label_single_image);
        singleTitle = (TextView) findView(R.id.tv_label_single_title);
        singleDivider = findView(R.id.view_label_single_divider);
        singleDesc = (TextView) findView(R.id.tv_label_single_desc);
        singleArrow = (ImageView) findView(R.id.tv_label_single_arrow);
        
        avatarAdapter = new CoverAdapter<FollowChatBean.ChatUserBean>() {
            
            @Override
            public void onDisplayImage(Context context, ImageView imageView,
                                       FollowChatBean.ChatUserBean user) {
                // Loads the user's avatar with radius avatarSize / 2, a default head image and a
                // rounded background, decoded at avatarSize by avatarSize. For example, a 72 px
                // size gives a 36 px radius, half the edge.
                ImageLoader.applyViewAndBuildCircleRequest(
                        imageView, user
                                .avatar, avatarSize / 2, null, R.drawable.driving_group_chat_message_list_item_head_default,
                        ImageLoader.createDefaultRoundedBackground(avatarSize / 2, null), "#F9FBFe", 1)
                        .apply(RequestOptions.overrideOf(avatarSize, avatarSize))
                        .into(new SimpleTarget<Drawable>() {
                            
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                imageView.setImageResource(R.drawable.driving_group_chat_message_list_item_head_default);
                            }
                            
                            @Override
                            public void onResourceReady(Drawable resource,
                                                        @Nullable Transition<?
                                                                super Drawable> transition) {
                                imageView.setImageDrawable(resource);
                            }
                        });
            }
        };
        // The adapter is attached once here; render only feeds users through avatarCover.setData.
        avatarCover.setAdapter(avatarAdapter);
        
        // Opens the first strategy entry's url. The image is only visible in the single-entry
        // card, where that entry is index 0.
        singleImage.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void onSingleClick(View v) {
                DLabelHeadBean.DStrategyBean bean = data.typesetting.get(0);
                AppUrlUtils.openUrl(ActivityUtils.findActivity(v.getContext()), bean.url, false);
            }
        });
        
        // Opens the chat channel's url; the row is only visible when render found a channel with
        // messages.
        chatLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AppUrlUtils.openUrl(ActivityUtils.findActivity(v.getContext()), data
                        .channel.channelUrl, false);
            }
        });
    }
    
    @Override
    public void render() {
        // span the full width when placed in a staggered grid
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView
                            .getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        // Full span is set before the null check, so even an empty header takes the whole row
        // width.
        if (data == null) {
            return;
        }
        // Each text line is hidden when its field is null or empty, so a missing value collapses
        // instead of leaving a blank gap.
        if (TextUtils.isEmpty(data.countryName)) {
            countryView.setVisibility(View.GONE);
        } else {
            countryView.setText(data.countryName);
            countryView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(data.tourists)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(data.tourists);
            descView.setVisibility(View.VISIBLE);
        }
        
        // The chat row needs both a channel and its messages; users alone are not enough to show
        // it.
        if (data.channel != null && data.channel.messages != null) {
            chatLayout.setVisibility(View.VISIBLE);
            avatarCover.setData(data.channel.users);
            chatNameView.setText(data.channel.channelName);
            
            // The count and its suffix share one line, with only the leading channelNum characters
            // in a fixed colour. For example, channelNum "128" colours indices 0 to 2 and leaves
            // the postfix in the view's own colour.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(data.channel.channelNum);
            builder.append(data.channel.postfix);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5424")), 0,
                    data.channel.channelNum.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            chatNumView.setText(builder);
            
            // A new marquee adapter is built on every render, so the marquee is given the current
            // bean's messages each time the holder is rebound.
            marqueeView.setAdapter(new FollowGroupChatView.MarqueeViewAdapter(data.channel.messages,
                    getContext()));
            
        } else {
            chatLayout.setVisibility(View.GONE);
        }
        
        // two or more entries show as banners, a single one as a card
        if (data.typesetting != null && data.typesetting.size() > 1) {
            strategyLayout.setVisibility(View.VISIBLE);
            singleLayout.setVisibility(View.GONE);
            // Only the first two entries are shown; any beyond index 1 are ignored, and each
            // banner takes its own isStrategy flag.
            bannerA.setData(data.typesetting.get(0), data.typesetting.get(0)
                    .isStrategy());
            bannerB.setData(data.typesetting.get(1), data.typesetting.get(1)
                    .isStrategy());
        } else if (data.typesetting != null && data.typesetting.size() == 1) {
            strategyLayout.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
            // The card's image, title and description colours, divider and arrow all switch
            // together on isStrategy: the orange resources for strategy entries, the other set
            // otherwise.
            DLabelHeadBean.DStrategyBean bean = data.typesetting.get(0);
            boolean isStrategy = bean.isStrategy();
            // The background image gets 4 dp rounded corners.
            ImageLoader.loadIntoView(singleImage,
                    isStrategy ? R.drawable.ic_bg_strategy : R.drawable.ic_bg_wenda, SizeUtils.dp2px(4));
            singleTitle.setTextColor(ContextCompat.getColor(ZZCApplication.getInstance(),
                    isStrategy ? R.color.zzc_orange_ff8500 : R.color.color_4199E8));
            singleDesc.setTextColor(ContextCompat.getColor(ZZCApplication.getInstance(),
                    isStrategy ? R.color.zzc_orange_ff8500 : R.color.color_6CACE8));
            singleDivider.setBackgroundColor(ContextCompat.getColor(ZZCApplication.getInstance(),
                    isStrategy ? R.color.zzc_orange_ff8500 : R.color.color_4199E8));
            singleArrow.setImageResource(isStrategy ? R.drawable.ic_label_arrow_orange :
                    R.drawable.ic_label_arrow_blue);
            singleTitle.setText(bean.title);
            singleDesc.setText(bean.describe);
        } else {
            // A null or empty list hides both strategy layouts.
            strategyLayout.setVisibility(View.GONE);
            singleLayout.setVisibility(View.GONE);
        }
    }
}
