/*
 * Feed holder for the trip assistant card, which shows an order card, a user tip card or nothing.
 * render picks the branch from the bound bean's info: order info fills a header, a message icon
 * with an optional badge, and below them one comment tip, a nested list or nothing; tip info fills
 * a title, an optional subtitle and a background image. render also keeps info in helperInfo,
 * which onClick reads to find the link for the tapped view, so clicks follow the last rendered
 * data.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.home.bean.AssistantContent;
import com.zentaFen.feature.home.bean.AssistantTip;
import com.zentaFen.feature.home.bean.HelperInfo;
import com.zentaFen.feature.home.index.holder.AssistantBottomHolder;
import com.zentaFen.feature.home.index.holder.AssistantContentBannerHolder;
import com.zentaFen.feature.home.index.holder.AssistantContentListHolder;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.List;
import java.util.Random;

/**
 * The header texts, travel image, message views, user card and comment button all report to this
 * holder's onClick.
 */
@HolderRes(R.layout.include_viewpager_new1)
public class AssistantHolder extends BaseRoundCornerHolder<AssistantBean> implements View.OnClickListener {
    public View orderLayout;
    public ImageView travelImage;
    public ImageView ivMessage;
    public TextView orderTitleText;
    public TextView orderSubTitleText;
    public TextView messageText;
    public RecyclerView recyclerView;
    public View commentLayout;
    public ConstraintLayout rootLayout;
    public View userLayout;
    public TextView userTitleText;
    public TextView userSubTitleText;
    public ImageView bgImage;
    /**
     * Cached once so render can resize the travel image by changing this same params object and
     * applying it again.
     */
    public ConstraintLayout.LayoutParams travelLayoutParams;
    /**
     * Info from the last render; onClick reads its links rather than the bean's current state.
     */
    public HelperInfo helperInfo;

    public AssistantHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        orderLayout = findView(R.id.order);
        travelImage = findView(R.id.ivTravel);
        // Each listener set here is this holder, and onClick tells the views apart by id.
        travelImage.setOnClickListener(this);
        orderTitleText = findView(R.id.tvOrderTitle);
        orderTitleText.setOnClickListener(this);
        orderSubTitleText = findView(R.id.tvOrderSubTitle);
        orderSubTitleText.setOnClickListener(this);
        messageText = findView(R.id.tvMessage);
        messageText.setOnClickListener(this);
        ivMessage = findView(R.id.ivMessage);
        ivMessage.setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        commentLayout = findView(R.id.commentLayout);
        rootLayout = findView(R.id.root);

        userLayout = findView(R.id.user);
        userLayout.setOnClickListener(this);
        userTitleText = findView(R.id.tvUserTitle);
        userSubTitleText = findView(R.id.tvSubTitle);
        bgImage = findView(R.id.ivBg);

        // The nested list is vertical and accepts the bottom, banner and list assistant holders;
        // render later gives it the items of info.list.
        LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(AssistantBottomHolder.class);
        adapter.registerHolder(AssistantContentBannerHolder.class);
        adapter.registerHolder(AssistantContentListHolder.class);
        recyclerView.setAdapter(adapter);
        travelLayoutParams = (ConstraintLayout.LayoutParams)travelImage.getLayoutParams();
    }

    @Override
    public void render() {
        if (data == null || data.info == null) {
            // With no bean or no info the item collapses to zero height and nothing else is bound;
            // a later bind with info restores WRAP_CONTENT.
            itemView.getLayoutParams().height = 0;
            return;
        } else {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        helperInfo = data.info;
        HelperInfo.OrderInfo info = data.info.orderInfo;
        if (info != null) {
            // Order info takes precedence over tip info: the order card is shown and the user card
            // hidden.
            rootLayout.setVisibility(View.VISIBLE);
            // 订单卡片
            orderLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            // contentType "3" shows the comment area only when it has at least one tip; with no
            // tips it falls back to the list, or to neither, as other types do.
            if (info.content != null && TextUtils.equals(info.content.contentType, "3")) {
                List<AssistantTip> assistantTips = info.content.tips;
                if (assistantTips != null && !assistantTips.isEmpty()) {
                    // With three tips, nextInt(3) picks index 0, 1 or 2, so each render may show a
                    // different tip; a single tip skips Random and uses index 0.
                    final int tipCount = info.content.tips.size();
                    // 多条提示时随机展示一条
                    final AssistantTip tip = info.content.tips.get(tipCount > 1 ? new Random().nextInt(tipCount) : 0);
                    orderLayout.setBackgroundResource(R.drawable.bg_assistant_comment);
                    recyclerView.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    // uiType "2" selects the second comment background; any other value, null
                    // included, selects the first.
                    commentLayout.setBackgroundResource("2".equals(tip.uiType) ?
                            R.drawable.bg_assistant_comment_02 : R.drawable.bg_assistant_comment_01);
                    final TextView commentTipTv = commentLayout.findViewById(R.id.commentGuideTv);
                    final TextView commentCashbackTv = commentLayout.findViewById(R.id.commentCashbackTv);
                    // Both cashback views are hidden before the posted task runs, so a reused view
                    // shows no old badge; they come back only if this tip has a non-empty badge.
                    commentCashbackTv.setVisibility(View.GONE);
                    final View commentCashbackIv = commentLayout.findViewById(R.id.commentCashbackIv);
                    commentCashbackIv.setVisibility(View.GONE);
                    // The tip text and badge are applied from a task posted to the tip view, so
                    // they are set after the current pass and not during render.
                    commentTipTv.post(new Runnable() {
                        @Override public void run() {
                            commentTipTv.setText(tip.getRichText());
                            if (!TextUtils.isEmpty(tip.badge)) {
                                commentCashbackIv.setVisibility(View.VISIBLE);
                                commentCashbackTv.setVisibility(View.VISIBLE);
                                commentCashbackTv.setText(tip.badge);
                            }
                        }
                    });
                    final View goBtn = commentLayout.findViewById(R.id.commentGoBtn);
                    // The button carries this render's tip as its tag, so onClick opens the link
                    // of the tip that is actually shown.
                    goBtn.setTag(tip);
                    goBtn.setOnClickListener(this);
                } else if (data.info.list != null && !data.info.list.isEmpty()) {
                    // No tips but a non-empty list: the list replaces the comment area.
                    orderLayout.setBackgroundResource(R.drawable.bg_assistant);
                    recyclerView.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.GONE);
                    ((TalentSupportAdapter)recyclerView.getAdapter()).setItems(data.info.list);
                } else {
                    // Neither tips nor list items: the card shows only its header and message row.
                    orderLayout.setBackgroundResource(R.drawable.bg_assistant);
                    recyclerView.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                }
            } else if (data.info.list != null && !data.info.list.isEmpty()) {
                // Content types other than "3", or no content at all, show the list when info.list
                // has items.
                orderLayout.setBackgroundResource(R.drawable.bg_assistant);
                recyclerView.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                ((TalentSupportAdapter)recyclerView.getAdapter()).setItems(data.info.list);
            } else {
                orderLayout.setBackgroundResource(R.drawable.bg_assistant);
                recyclerView.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
            }
            // 订单信息区
            final HelperInfo.Head head = info.head;
            // Without a head, the title, subtitle and travel image keep whatever the previous bind
            // put there.
            if (head != null) {
                orderTitleText.setText(head.title);
                if (TextUtils.isEmpty(head.subtitle)) {
                    orderSubTitleText.setVisibility(View.GONE);
                } else {
                    orderSubTitleText.setVisibility(View.VISIBLE);
                    orderSubTitleText.setText(head.subtitle);
                }
                // Glide shows the placeholder while loading and the same drawable if loading
                // fails; the message icon below follows the same pattern.
                Glide.with(itemView.getContext())
                        .load(head.image)
                        .apply(new RequestOptions().placeholder(R.drawable.home_travel_pic).error(R.drawable.home_travel_pic))
                        .into(travelImage);
            }
            final HelperInfo.Orders orders = info.orders;
            if (orders != null) {
                // The message icon appears whenever orders exist, but its badge text only for a
                // badge of type "text" with non-empty text.
                ivMessage.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(orders.image)
                        .apply(new RequestOptions().placeholder(R.drawable.icon_message_assistant).error(R.drawable.icon_message_assistant))
                        .into(ivMessage);
                if (orders.badge != null && "text".equals(orders.badge.type) && !TextUtils.isEmpty(orders.badge.text)) {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(orders.badge.text);
                } else {
                    messageText.setVisibility(View.GONE);
                }
            } else {
                ivMessage.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
            }
            final AssistantContent content = info.content;
            if (content != null) {
                // Type "1" gives a 63dp image and an 18dip title, type "2" a 50dp image and a
                // 16dip title; any other type applies the params unchanged, so sizes from an
                // earlier bind remain.
                if ("1".equals(info.content.contentType)) {
                    travelLayoutParams.width = SizeUtils.dp2px(63);
                    travelLayoutParams.height = SizeUtils.dp2px(63);
                    orderTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else if ("2".equals(info.content.contentType)) {
                    travelLayoutParams.width = SizeUtils.dp2px(50);
                    travelLayoutParams.height = SizeUtils.dp2px(50);
                    orderTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                travelImage.setLayoutParams(travelLayoutParams);
            }
        } else if (data.info.tipInfo != null) {
            // Only tip info is present: the user card is shown in place of the order card.
            rootLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            userTitleText.setText(data.info.tipInfo.title);
            // With a subtitle the title uses 17dip and the subtitle is shown; without one the
            // title grows to 22dip and the subtitle is hidden.
            if (!TextUtils.isEmpty(data.info.tipInfo.subtitle)) {
                userTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                userTitleText.setText(data.info.tipInfo.title);
                userSubTitleText.setText(data.info.tipInfo.subtitle);
                userSubTitleText.setVisibility(View.VISIBLE);
            } else {
                userTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                userSubTitleText.setVisibility(View.GONE);
            }

            // The background comes from tipInfo.image through loadImage.
            loadImage(bgImage, data.info.tipInfo.image);
        } else {    // 不展示
            // The root is hidden but the item keeps its WRAP_CONTENT height, unlike the null-info
            // case above, which sets the height to zero.
            rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is tracked first, with a category built from the bean's uiType, even when
        // the switch then returns without opening anything.
        SATracker.click()
                .category("广告位" + data.uiType)
                .action("")
                .label("")
                .track(view);

        switch (view.getId()) {
            case R.id.tvOrderTitle:
            case R.id.tvOrderSubTitle:
            case R.id.ivTravel: {
                // Header taps open the head link; a missing helperInfo, order info or head ends
                // the click without routing.
                if (helperInfo == null || helperInfo.orderInfo == null || helperInfo.orderInfo.head == null) {
                    return;
                }
                AppUrlUtils.routeAndOpen(itemView.getContext(), helperInfo.orderInfo.head.link);
                break;
            }
            case R.id.tvMessage:
            case R.id.ivMessage:
                if (helperInfo == null || helperInfo.orderInfo == null || helperInfo.orderInfo.orders == null) {
                    return;
                }
                AppUrlUtils.routeAndOpen(itemView.getContext(), helperInfo.orderInfo.orders.link);
                // After the orders link opens, the badge text is hidden when the badge's click
                // value is 1; any other value leaves it visible.
                if (data.info.orderInfo.orders.badge != null && data.info.orderInfo.orders.badge.click == 1) {
                    messageText.setVisibility(View.GONE);
                }
                break;
            case R.id.user:
                if (helperInfo == null || helperInfo.tipInfo == null) {
                    return;
                }
                // The user card opens the tip link, and only when tip info was rendered.
                AppUrlUtils.routeAndOpen(itemView.getContext(), helperInfo.tipInfo.link);
                break;
            case R.id.commentGoBtn:
                final Object tag = view.getTag();
                // Only the comment branch sets this tag, so without an AssistantTip tag the button
                // opens nothing.
                if (tag instanceof AssistantTip) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), ((AssistantTip) tag).link);
                }
                break;
        }
    }
}
