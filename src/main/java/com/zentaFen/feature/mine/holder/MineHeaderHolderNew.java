/*
 * Binds the header of the account page inside a recycler list: avatar and nickname, membership
 * grade chip, a WeChat prompt, a wallet grid, message and order badges, and a pending-order
 * bubble. injectViews looks up and wires the views once. After that, each render reads the login
 * flag and the bound data, then either calls showLoggedOut or runs the bind methods in turn.
 * Clicks arrive in onClick, which dispatches by view id to handlers that read the data and
 * loggedIn values left by the last render; these open links, send analytics events or start login.
 * The wallet adapter built in initWallet must exist before bindWallet can fill it, and
 * wechatBindTip stays null until its ViewStub is first inflated.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.customservice.repository.CSHotlineCache;
import com.zentaFen.feature.mine.model.MineGrade;
import com.zentaFen.feature.mine.model.MineLoginHeadDataNew;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.zentaFen.feature.mine.model.MineMember;
import com.zentaFen.feature.mine.model.MineOrderData;
import com.zentaFen.feature.mine.model.MineOrderEntry;
import com.zentaFen.feature.mine.model.MineOrderInfo;
import com.zentaFen.feature.mine.model.MineProfile;
import com.zentaFen.feature.mine.model.MineTopbar;
import com.zentaFen.feature.mine.model.MineWalletItem;
import com.zentaFen.feature.mine.model.MineWechat;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.feature.react.csp.CustomServicePopupLauncher;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.SpanUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

/**
 * 我的页面头部 Holder
 */
@HolderRes(R.layout.fragment_mine_item_header_new)
public class MineHeaderHolderNew extends TalentSupportHolder<MineLoginHeadDataNew> implements View.OnClickListener {

    /**
     * Taken from itemView in injectViews and used for Glide, resources, opening links and finding
     * the hosting activity.
     */
    public Context context;
    /**
     * Snapshot of the account login state taken at the start of each render. Click handlers rely
     * on it, so it reflects the state at the last bind, not at the moment of the click.
     */
    public boolean loggedIn = false;
    /**
     * Wallet list's top margin before any WeChat prompt offset is added; -1 means it has not been
     * recorded yet (see setWalletTopMargin).
     */
    public int defaultWalletTopMargin = -1;
    /**
     * Activity-scoped model fetched in initViewModel. It stays null if no FragmentActivity is
     * found, and then openCustomService passes no refresh callback.
     */
    public MineLoginViewModelNew viewModel;

    public ImageView csIcon;
    public ImageView messageIcon;
    public ImageView messageBadge;
    public ImageView settingIcon;

    public ImageView headImage;
    public TextView username;
    public LinearLayout usernameLogout;
    public LinearLayout gradeContainer;
    public AppCompatImageView gradeIcon;
    public TextView grade;
    /**
     * Null until showWechatBubble inflates the WeChat prompt ViewStub; showWechatBubble's null
     * check on this field decides whether the stub still needs inflating.
     */
    public TextView wechatBindTip;

    public RecyclerView walletList;

    public ImageView orderReadyIcon;
    public ImageView orderEvaluationIcon;
    public ImageView orderAftersaleIcon;
    public ImageView orderClaimIcon;
    public ImageView orderAllIcon;
    public TextView readyBadge;
    public TextView evaluationBadge;
    public TextView aftersaleBadge;
    public TextView claimBadge;
    /**
     * Pending-order bubble views, filled by bindOrderBubble: an arrow that is moved under the
     * matching order icon, plus a card with a tag, two labels and an action button.
     */
    public View bubbleArrow;
    public View bubbleCard;
    public TextView bubbleTag;
    public TextView bubbleLabelTop;
    public TextView bubbleLabelBottom;
    public TextView bubbleButtonTag;
    public TextView bubbleButtonAction;

    public MineHeaderHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // Must be set first, because initWallet and the later binds use it.
        context = this.itemView.getContext();
        // 状态栏
        applyStatusBarInsets(findView(R.id.headerRightLayout));
        // 右侧：客服、消息、设置
        this.csIcon = findView(R.id.iv_cs);
        this.messageIcon = findView(R.id.iv_message);
        this.messageBadge = findView(R.id.iv_message_badge);
        this.settingIcon = findView(R.id.iv_setting);
        // Each of the three top-bar icons routes through onClick on this holder.
        this.csIcon.setOnClickListener(this);
        this.messageIcon.setOnClickListener(this);
        this.settingIcon.setOnClickListener(this);
        // The text labels under the top-bar icons are optional in the layout, so each one is
        // null-checked before it is made visible.
        View tvCs = findView(R.id.tv_mine_cs);
        if (tvCs != null) {
            tvCs.setVisibility(View.VISIBLE);
        }
        View tvMsg = findView(R.id.tv_mine_message);
        if (tvMsg != null) {
            tvMsg.setVisibility(View.VISIBLE);
        }
        View tvSettings = findView(R.id.tv_mine_setting);
        if (tvSettings != null) {
            tvSettings.setVisibility(View.VISIBLE);
        }
        // 头像和用户名区域
        this.headImage = findView(R.id.iv_head_img);
        // The avatar, nickname, logged-out name row and user-info row all lead to onAvatarClick,
        // which chooses between login and the profile link according to loggedIn.
        this.headImage.setOnClickListener(this);
        this.username = findView(R.id.tv_username);
        this.usernameLogout = findView(R.id.ll_username_logout);
        this.username.setOnClickListener(this);
        if (this.usernameLogout != null) {
            this.usernameLogout.setOnClickListener(this);
        }
        // 已登录用户信息容器
        LinearLayout llUserInfo = findView(R.id.ll_user_info);
        if (llUserInfo != null) {
            llUserInfo.setOnClickListener(this);
        }
        // 会员等级
        this.gradeContainer = findView(R.id.ll_grade_container);
        this.gradeIcon = findView(R.id.iv_grade_icon);
        this.grade = findView(R.id.tv_grade);
        this.gradeContainer.setOnClickListener(this);
        // wallet list
        this.walletList = findView(R.id.rv_wallet);
        // The wallet grid sits inside the outer scrolling list, so it takes no touch focus, does
        // not animate item changes and does not scroll on its own.
        this.walletList.setFocusableInTouchMode(false);
        this.walletList.setItemAnimator(null);
        this.walletList.setNestedScrollingEnabled(false);
        // Needs walletList assigned above; bindWallet later expects the adapter created here.
        this.initWallet();
        // 订单：待出行、待评价、售后、理赔、全部
        this.orderReadyIcon = findView(R.id.iv_order_ready);
        this.orderEvaluationIcon = findView(R.id.iv_order_evaluation);
        this.orderAftersaleIcon = findView(R.id.iv_order_aftersale);
        this.orderClaimIcon = findView(R.id.iv_order_claim);
        this.orderAllIcon = findView(R.id.iv_order_all);
        // All five order icons go through onOrderClick with a type string chosen in onClick.
        this.orderReadyIcon.setOnClickListener(this);
        this.orderEvaluationIcon.setOnClickListener(this);
        this.orderAftersaleIcon.setOnClickListener(this);
        this.orderClaimIcon.setOnClickListener(this);
        this.orderAllIcon.setOnClickListener(this);
        // 待处理订单数量
        this.readyBadge = findView(R.id.tv_badge_ready);
        this.evaluationBadge = findView(R.id.tv_badge_evaluation);
        this.aftersaleBadge = findView(R.id.tv_badge_aftersale);
        this.claimBadge = findView(R.id.tv_badge_claim);
        // 待处理订单气泡
        this.bubbleArrow = findView(R.id.view_bubble_arrow);
        this.bubbleCard = findView(R.id.cl_bubble_card);
        this.bubbleTag = findView(R.id.tv_bubble_tag);
        this.bubbleLabelTop = findView(R.id.tv_bubble_label_top);
        this.bubbleLabelBottom = findView(R.id.tv_bubble_label_bottom);
        this.bubbleButtonTag = findView(R.id.tv_btn_bubble_tag);
        this.bubbleButtonAction = findView(R.id.btn_bubble_action);
        // Both the card and its button end in onBubbleClick.
        this.bubbleCard.setOnClickListener(this);
        this.bubbleButtonAction.setOnClickListener(this);
    }

    @Override
    public void render() {
        // Read before the null-data check so that loggedIn is refreshed even when there is nothing
        // to bind.
        this.loggedIn = ZZCApplication.getInstance().getAccount().isLogined();
        if (this.data == null) {
            return;
        }
        // Fetched on every render; if no FragmentActivity is found, the previous viewModel value
        // is kept.
        this.initViewModel();
        MineMember member = this.data.member;
        // The logged-out layout is used both for a real logout and for a logged-in account whose
        // member or profile is missing.
        if (!this.loggedIn || member == null || member.profile == null) {
            this.showLoggedOut();
            return;
        }
        // 已登录：头像
        MineProfile profile = member.profile;
        this.loadAvatar(profile.iconUrl);
        // 显示 user_info，隐藏 username_logout
        LinearLayout llUserInfo = findView(R.id.ll_user_info);
        if (llUserInfo != null) {
            llUserInfo.setVisibility(View.VISIBLE);
        }
        if (this.usernameLogout != null) {
            this.usernameLogout.setVisibility(View.GONE);
        }
        this.username.setText(profile.nickName);
        // Clears any compound drawables from the nickname, because the same view is reused across
        // binds.
        this.username.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0,0);
        // Each bind method below handles its own null input. bindWallet keeps the previous items
        // when given null or empty, while the grade, WeChat and badge binds hide their views.
        this.bindGrade(profile.grade);
        this.bindWechat(member);
        this.bindWallet(this.data.wallet);
        this.bindMessageBadge(this.data.topbar);
        this.bindOrder(this.data.order);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch by view id. bindWeChatTv exists only after the WeChat ViewStub has been
        // inflated, and each order icon id maps to the type string that onOrderClick switches on.
        if (id == R.id.iv_head_img || id == R.id.tv_username || id == R.id.ll_user_info || id == R.id.ll_username_logout) {
            this.onAvatarClick(v);
        } else if (id == R.id.ll_grade_container) {
            this.onGradeClick(v);
        } else if (id == R.id.bindWeChatTv) {
            this.onWechatBindClick();
            // The analytics event for the WeChat prompt is sent after the bind or follow action
            // has started.
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click").label("已登录-微信绑定提示-绑定").track(v);
        } else if (id == R.id.iv_cs) {
            this.openCustomService(v);
        } else if (id == R.id.iv_message) {
            this.onMessageClick(v);
        } else if (id == R.id.iv_setting) {
            this.onSettingClick(v);
        } else if (id == R.id.iv_order_ready) {
            this.onOrderClick("ready",v);
        } else if (id == R.id.iv_order_evaluation) {
            this.onOrderClick("evaluation",v);
        } else if (id == R.id.iv_order_aftersale) {
            this.onOrderClick("aftersale",v);
        } else if (id == R.id.iv_order_claim) {
            this.onOrderClick("claim",v);
        } else if (id == R.id.iv_order_all) {
            this.onOrderClick("all",v);
        } else if (id == R.id.btn_bubble_action || id == R.id.cl_bubble_card) {
            this.onBubbleClick(v);
        }
    }

    /**
     * Offsets the top-right header area for the system status bar through SystemBarInsetsUtils;
     * called once from injectViews.
     */
    public final void applyStatusBarInsets(View targetView) {
        SystemBarInsetsUtils.applyTopMarginInsets(targetView, SystemBarInsetsUtils.getTopMargin(targetView, 0));
    }

    /**
     * Resolves the hosting activity from the item's context and takes the shared
     * MineLoginViewModelNew from it, so this holder and the page use one instance.
     */
    private void initViewModel() {
        FragmentActivity activity = ActivityUtils.getFragmentActivity(this.context);
        if (activity == null) {
            return;
        }
        this.viewModel = ViewModelProviders.of(activity).get(MineLoginViewModelNew.class);
    }

    /**
     * Resets every logged-in element: the default avatar, the login row instead of user info, and
     * hidden grade, WeChat prompt, message and order badges and bubble. It is only called from
     * render after data has been checked non-null, which the wallet line relies on.
     */
    public final void showLoggedOut() {
        this.headImage.setImageResource(R.drawable.mine_login_head_default);
        LinearLayout llUserInfo = findView(R.id.ll_user_info);
        if (llUserInfo != null) {
            llUserInfo.setVisibility(View.GONE);
        }
        if (this.usernameLogout != null) {
            this.usernameLogout.setVisibility(View.VISIBLE);
        }
        if (this.gradeContainer != null) {
            this.gradeContainer.setVisibility(View.GONE);
        }
        this.hideWechatBubble();
        // The wallet grid is still filled when the user is logged out.
        this.bindWallet(this.data.wallet);
        this.messageBadge.setVisibility(View.GONE);
        this.readyBadge.setVisibility(View.GONE);
        this.evaluationBadge.setVisibility(View.GONE);
        this.aftersaleBadge.setVisibility(View.GONE);
        this.claimBadge.setVisibility(View.GONE);
        this.bubbleArrow.setVisibility(View.GONE);
        this.bubbleCard.setVisibility(View.GONE);
    }

    /**
     * Loads url as a circular bitmap into headImage, showing the default head drawable while
     * loading and when loading fails.
     */
    public final void loadAvatar(String url) {
        BaseRequestOptions<?> options = RequestOptions.bitmapTransform(new GlideCircleTransform("#66FFFFFF"));
        options.placeholder(R.drawable.mine_login_head_default);
        options.error(R.drawable.mine_login_head_default);
        Glide.with(this.context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(this.headImage);
    }

    /**
     * Logged-out taps start login. Logged-in taps open the profile link, and nothing happens if
     * member or profile is missing.
     */
    public final void onAvatarClick(View view) {
        if (this.data == null) {
            return;
        }
        if (!this.loggedIn) {
            this.gotoLogin();
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click").label("未登录-注册/登录").track(view);
            return;
        }
        if (this.data.member == null || this.data.member.profile == null) {
            return;
        }
        AppUrlUtils.openUrlIfValid(this.context, this.data.member.profile.avatarProfileLink, false);
        SATracker.click().objModule("zzc_rental")
                .objType("carapp://native.example/main/index/mine").category("app我的页面")
                .action("click").label("已登录-头像").track(view);
    }

    /**
     * Sends a click event labelled by login state, then opens the customer-service popup with the
     * cached hotline. When the view model exists, its loadCsHotline is passed as the callback for
     * an expired queue; otherwise null is passed.
     */
    private void openCustomService(View view) {
        if (this.loggedIn) {
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click").label("已登录-客服咨询").track(view);
        } else {
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click").label("未登录-客服咨询").track(view);
        }
        MineLoginViewModelNew vm = this.viewModel;
        Runnable onQueueExpired = vm == null ? null : vm::loadCsHotline;
        CustomServicePopupLauncher.presentWithRefresh(
                ActivityUtils.getFragmentActivity(this.context), CSHotlineCache.getCurrentHotline(), onQueueExpired);
    }

    /**
     * Logged out, this goes to login. Logged in, it opens the top-bar message link if one is
     * present; the event is sent only after the link has been tried.
     */
    private void onMessageClick(View view) {
        if (!this.loggedIn) {
            this.gotoLogin();
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click").label("未登录-消息").track(view);
            return;
        }
        if (this.data.topbar == null || this.data.topbar.message == null) {
            return;
        }
        AppUrlUtils.openUrlIfValid(this.context, this.data.topbar.message.link, false);
        SATracker.click().objModule("zzc_rental")
                .objType("carapp://native.example/main/index/mine").category("app我的页面")
                .action("click").label("f已登录-消息").track(view);
    }

    /**
     * Unlike the other handlers, a logged-out tap opens a fixed settings page built from
     * NetConfig's base URL instead of login. When logged in, the link comes from the top-bar data.
     */
    private void onSettingClick(View view) {
        if (!this.loggedIn) {
            AppUrlUtils.openUrlIfValid(this.context, NetConfig.getBaseUrl() + "/v2/?m=account/settings", false);
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click").label("未登录-设置").track(view);
            return;
        }
        if (this.data.topbar == null || this.data.topbar.setting == null) {
            return;
        }
        AppUrlUtils.openUrlIfValid(this.context, this.data.topbar.setting.link, false);
        SATracker.click().objModule("zzc_rental")
                .objType("carapp://native.example/main/index/mine").category("app我的页面")
                .action("click").label("已登录-设置").track(view);
    }

    /**
     * Does nothing unless the user is logged in and a grade object is present; then it opens the
     * grade's link.
     */
    public final void onGradeClick(View view) {
        if (!this.loggedIn || this.data == null || this.data.member == null || this.data.member.profile == null || this.data.member.profile.grade == null) {
            return;
        }
        AppUrlUtils.openUrlIfValid(this.context, this.data.member.profile.grade.link, false);
        SATracker.click().objModule("zzc_rental")
                .objType("carapp://native.example/main/index/mine").category("app我的页面")
                .action("click").label("已登录-会员特权").track(view);
    }

    /**
     * Creates the wallet grid with 4 columns and an adapter registered for
     * MineLoginHeaderWalletHolderNew. bindWallet later replaces the layout manager and feeds items
     * to this adapter.
     */
    public final void initWallet() {
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 4, GridLayoutManager.VERTICAL, false);
        this.walletList.setLayoutManager(layoutManager);
        this.walletList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(MineLoginHeaderWalletHolderNew.class);
        this.walletList.setAdapter(adapter);
    }

    /**
     * Shows the grade chip only when a grade with a non-empty levelStr is present. The level
     * string picks the icon, background and text colour: "2", "3" and "4" map to the silver, gold
     * and diamond drawables, and any other value or null uses the normal set.
     */
    public final void bindGrade(MineGrade gradeData) {
        if (gradeData == null || TextUtils.isEmpty(gradeData.levelStr) || this.gradeContainer == null || this.gradeIcon == null) {
            if (this.gradeContainer != null) {
                this.gradeContainer.setVisibility(View.GONE);
            }
            return;
        }
        this.gradeContainer.setVisibility(View.VISIBLE);
        this.grade.setText(gradeData.levelStr);

        int iconRes;
        int bgColor;
        int textColor;
        String level = gradeData.level;
        if (level != null) {
            switch (level) {
                case "2":
                    iconRes = R.drawable.mine_grade_silver;
                    bgColor = 0xFFD5D9DF; // gradeBg
                    textColor = 0xFF4B5669; // textColor
                    break;
                case "3":
                    iconRes = R.drawable.mine_grade_gold;
                    bgColor = 0xFFF0DEBD; // gradeBg
                    textColor = 0xFF7C6232; // textColor
                    break;
                case "4":
                    iconRes = R.drawable.mine_grade_diamond;
                    bgColor = 0xFFD1E1F9; // gradeBg
                    textColor = 0xFF41639B; // textColor
                    break;
                default:
                    iconRes = R.drawable.mine_grade_normal;
                    bgColor = 0xFFC1D6FF; // gradeBg
                    textColor = 0xFF16366F; // textColor
                    break;
            }
        } else {
            iconRes = R.drawable.mine_grade_normal;
            bgColor = 0xFFC1D6FF;
            textColor = 0xFF16366F;
        }

        this.gradeIcon.setImageResource(iconRes);
        // 复用背景 drawable，仅替换填充色
        GradientDrawable gradeContainerBackground = (GradientDrawable) ContextCompat.getDrawable(
                this.context,
                R.drawable.shape_mine_grade_bg_new1
        );
        if (gradeContainerBackground != null) {
            // Drawables loaded from the same resource share state, so mutate() before setColor
            // keeps the new fill from leaking into other users of this background.
            gradeContainerBackground = (GradientDrawable) gradeContainerBackground.mutate();
            gradeContainerBackground.setColor(bgColor);
            this.gradeContainer.setBackground(gradeContainerBackground);
        }
        this.grade.setTextColor(textColor);
    }

    /**
     * A null or empty wallet returns early and keeps whatever the grid showed before.
     */
    public final void bindWallet(List<MineWalletItem> wallet) {
        if (wallet == null || wallet.isEmpty()) {
            return;
        }

        // One column per item, clamped to the range 1 to 5. For example, 3 items give 3 columns,
        // and 7 items give 5 columns that wrap to a second row. A new layout manager is set on
        // every bind.
        int spanCount = Math.min(Math.max(wallet.size(), 1), 5);
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, spanCount, GridLayoutManager.VERTICAL, false);
        this.walletList.setLayoutManager(layoutManager);

        // This is the adapter from initWallet; if it is missing, the items are dropped.
        TalentSupportAdapter adapter = (TalentSupportAdapter) this.walletList.getAdapter();
        if (adapter != null) {
            adapter.setItems(wallet);
        }
    }

    /**
     * A null order leaves the badges and bubble as they were after the last bind.
     */
    public final void bindOrder(MineOrderData order) {
        if (order == null) {
            return;
        }
        this.bindBadge(this.readyBadge, order.ready);
        this.bindBadge(this.evaluationBadge, order.evaluation);
        this.bindBadge(this.aftersaleBadge, order.aftersale);
        this.bindBadge(this.claimBadge, order.claim);
        this.bindOrderBubble(order.info);
    }

    /**
     * Hides the badge for a missing entry or a count of zero or less. Counts above 99 show "99+"
     * shifted 14dp, and other counts show the number shifted 5dp; for example, 120 gives "99+" and
     * 7 gives "7".
     */
    public final void bindBadge(TextView badge, MineOrderEntry entry) {
        if (entry == null || entry.badge <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setVisibility(View.VISIBLE);
        if (entry.badge > 99) {
            badge.setText("99+");
            badge.setTranslationX(SizeUtils.dp2px(14));
        } else {
            badge.setText(String.valueOf(entry.badge));
            badge.setTranslationX(SizeUtils.dp2px(5));
        }
    }

    /**
     * The bubble is shown only when info has a non-empty type.
     */
    public final void bindOrderBubble(MineOrderInfo info) {
        if (info == null || TextUtils.isEmpty(info.type)) {
            this.bubbleArrow.setVisibility(View.GONE);
            this.bubbleCard.setVisibility(View.GONE);
            return;
        }
        this.bubbleArrow.setVisibility(View.VISIBLE);
        this.bubbleCard.setVisibility(View.VISIBLE);
        // The tag, button text and button tag each hide when empty, so a value from an earlier
        // bind never stays visible.
        if (!TextUtils.isEmpty(info.tag)) {
            this.bubbleTag.setVisibility(View.VISIBLE);
            this.bubbleTag.setText(info.tag);
        } else {
            this.bubbleTag.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lpTemp = this.bubbleLabelTop.getLayoutParams();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lpTemp;
        // The top label sits lower when the tag is visible: 25dp with a tag and 15dp without. The
        // cast expects margin layout params from the parent.
        lp.topMargin = SizeUtils.dp2px(this.bubbleTag.getVisibility() == View.VISIBLE ? 25 : 15);
        this.bubbleLabelTop.setLayoutParams(lp);
        // Missing labels are replaced with empty strings so that text from an earlier bind is
        // cleared.
        this.bubbleLabelTop.setText(TextUtils.isEmpty(info.labelTop) ? "" : info.labelTop);
        this.bubbleLabelBottom.setText(TextUtils.isEmpty(info.labelBottom) ? "" : info.labelBottom);
        if (!TextUtils.isEmpty(info.buttonText)) {
            this.bubbleButtonAction.setVisibility(View.VISIBLE);
            this.bubbleButtonAction.setText(info.buttonText);
        } else {
            this.bubbleButtonAction.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.buttonTag)) {
            this.bubbleButtonTag.setVisibility(View.VISIBLE);
            this.bubbleButtonTag.setText(info.buttonTag);
        } else {
            this.bubbleButtonTag.setVisibility(View.GONE);
        }
        // Icon for the type. "all" and unknown types return null, so the arrow keeps its current
        // offset.
        View orderView = this.getOrderView(info.type);
        if (orderView != null) {
            // Window positions are only valid after layout, so alignment waits for the next global
            // layout pass and removes the listener first so that it runs only once.
            orderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    orderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] iconPos = new int[2];
                    orderView.getLocationInWindow(iconPos);
                    int iconCenter = iconPos[0] + orderView.getWidth() / 2;

                    int[] arrowPos = new int[2];
                    MineHeaderHolderNew.this.bubbleArrow.getLocationInWindow(arrowPos);
                    int arrowCenter = arrowPos[0] + MineHeaderHolderNew.this.bubbleArrow.getWidth() / 2;

                    // 通过 translationX 把箭头平移到与该 item 居中对齐
                    float delta = iconCenter - arrowCenter;
                    // getLocationInWindow already includes the arrow's current translation, so the
                    // delta is added to it. For example, an icon at x=300 with width 60 has its
                    // center at 330, and an arrow at x=100 with width 20 has its center at 110;
                    // the delta of 220 moves translationX from 0 to 220.
                    float tx = MineHeaderHolderNew.this.bubbleArrow.getTranslationX();
                    MineHeaderHolderNew.this.bubbleArrow.setTranslationX(tx + delta);
                }
            });
        }
        // Maps type to the label used in the exposure event. "all" gets a label even though it has
        // no icon, while unknown types leave the label empty and send no event.
        String orderTypeLabel = "";
        String type = info.type;
        if (type != null) {
            switch (type) {
                case "ready":
                    orderTypeLabel = "待出行";
                    break;
                case "evaluation":
                    orderTypeLabel = "待评价";
                    break;
                case "aftersale":
                    orderTypeLabel = "售后";
                    break;
                case "claim":
                    orderTypeLabel = "理赔";
                    break;
                case "all":
                    orderTypeLabel = "全部";
                    break;
            }
        }
        if (!TextUtils.isEmpty(orderTypeLabel)) {
            // An exposure event is sent on every bind where the bubble shows a known type.
            SATracker.show().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("show")
                    .label(String.format("已登录-%s订单-待处理订单", orderTypeLabel)).track(this.bubbleCard);
        }
    }

    /**
     * Returns the order icon that the arrow should point at; "all" falls through to the default
     * case and returns null.
     */
    public final View getOrderView(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "ready":
                return this.orderReadyIcon;
            case "evaluation":
                return this.orderEvaluationIcon;
            case "aftersale":
                return this.orderAftersaleIcon;
            case "claim":
                return this.orderClaimIcon;
            default:
                return null;
        }
    }

    /**
     * The message badge is only on or off: any positive count shows the dot, with no number.
     */
    public final void bindMessageBadge(MineTopbar topbar) {
        if (topbar == null || topbar.message == null || topbar.message.badge <= 0) {
            this.messageBadge.setVisibility(View.GONE);
            return;
        }

        this.messageBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the WeChat prompt only when the WeChat app is installed, the server sent a bubble, and
     * the account is either not bound or not following; otherwise the prompt is hidden. member
     * must be non-null, which render guarantees.
     */
    public final void bindWechat(MineMember member) {
        MineWechat wechat = member.wechat;
        if (wechat == null) {
            this.hideWechatBubble();
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(Utils.getContext(), null);
        boolean supportWX = api.isWXAppInstalled();
        if (supportWX && wechat.bubble != null && (!wechat.isBindWechat || !wechat.isFollowWechat)) {
            this.showWechatBubble(member);
        } else {
            this.hideWechatBubble();
        }
    }

    /**
     * The first call inflates the ViewStub. The inflate listener runs during inflate(), so
     * wechatBindTip is set before the text is bound and the wallet margin is widened. Later calls
     * reuse the inflated view, since a ViewStub can be inflated only once.
     */
    public final void showWechatBubble(MineMember member) {
        MineWechat wechat = member.wechat;
        if (this.wechatBindTip == null) {
            ViewStub wechatStub = this.itemView.findViewById(R.id.bindWeChatVs);
            wechatStub.setOnInflateListener((stub, inflated) -> {
                this.wechatBindTip = inflated.findViewById(R.id.bindWeChatTv);
                this.wechatBindTip.setOnClickListener(this);
                this.bindWechatBubble(wechat);
                this.setWalletTopMargin(true);
                SATracker.show().objModule("zzc_rental")
                        .objType("carapp://native.example/main/index/mine").category("app我的页面")
                        .action("show").label("已登录-微信绑定提示").track(inflated);
            });
            wechatStub.inflate();
            return;
        }
        this.wechatBindTip.setVisibility(View.VISIBLE);
        this.bindWechatBubble(wechat);
        this.setWalletTopMargin(true);
        SATracker.show().objModule("zzc_rental")
                .objType("carapp://native.example/main/index/mine").category("app我的页面")
                .action("show").label("已登录-微信绑定提示").track(this.wechatBindTip);
    }

    /**
     * Hides the prompt if it exists, and always restores the wallet's original top margin, even
     * when the prompt was never inflated.
     */
    public final void hideWechatBubble() {
        if (this.wechatBindTip != null && this.wechatBindTip.getVisibility() == View.VISIBLE) {
            this.wechatBindTip.setVisibility(View.GONE);
        }
        this.setWalletTopMargin(false);
    }

    /**
     * Records the wallet grid's original top margin on first use. It then sets the margin to that
     * value plus 40dp when the WeChat prompt shows, or back to the original when it does not. For
     * example, an original of 12px becomes 12 + dp2px(40) with the prompt and 12 again after
     * hiding, however often either call repeats.
     */
    public final void setWalletTopMargin(boolean hasWechatBubble) {
        if (this.walletList == null) {
            return;
        }
        ViewGroup.LayoutParams lpTemp = this.walletList.getLayoutParams();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lpTemp;
        if (lp == null) {
            return;
        }

        // 首次记录原始上边距，-1 表示尚未记录
        if (this.defaultWalletTopMargin == -1) {
            this.defaultWalletTopMargin = lp.topMargin;
        }
        int extraTopMarginDp = hasWechatBubble ? 40 : 0;
        lp.topMargin = this.defaultWalletTopMargin + SizeUtils.dp2px(extraTopMarginDp);
        this.walletList.setLayoutParams(lp);
    }

    /**
     * Hides the prompt first. If the account is not bound, this starts the bind flow through the
     * activity's WechatLoginViewModel; if it is bound, it opens the bubble's follow link when a
     * bubble is present.
     */
    private void onWechatBindClick() {
        this.hideWechatBubble();
        MineWechat wechat = this.data.member.wechat;

        if (!wechat.isBindWechat) {
            WechatLoginViewModel wechatLoginViewModel = ViewModelProviders.of((FragmentActivity) this.context).get(WechatLoginViewModel.class);
            wechatLoginViewModel.startBindWechat();
            return;
        }

        if (wechat.bubble != null) {
            AppUrlUtils.openUrlIfValid(this.context, wechat.bubble.followWechatLink, false);
        }
    }

    /**
     * The server title and subtitle are used only when both are non-empty; otherwise local strings
     * are chosen by bind state. The parts are joined with a full-width comma and coloured through
     * SpanUtils, and wechatBindTip must already be inflated when the text is set.
     */
    public final void bindWechatBubble(MineWechat wechat) {
        String title;
        String subTitleAction;
        if (wechat.bubble != null && !TextUtils.isEmpty(wechat.bubble.title) && !TextUtils.isEmpty(wechat.bubble.subTitle)) {
            title = wechat.bubble.title;
            subTitleAction = wechat.bubble.subTitle;
        } else {
            if (!wechat.isBindWechat) {
                title = this.context.getString(R.string.mine_bind_phone_wechat);
                subTitleAction = this.context.getString(R.string.mine_bind_phone_wechat_go);
            } else {
                title = this.context.getString(R.string.mine_follow_phone_wechat);
                subTitleAction = this.context.getString(R.string.mine_follow_phone_wechat_go);
            }
        }
        SpannableStringBuilder builder = new SpanUtils()
                .append(title)
                .append("，")
                .append(subTitleAction)
                .setForegroundColor(ContextCompat.getColor(this.context, R.color.zzc_blue_2871f7))
                .create();
        this.wechatBindTip.setText(builder);
    }

    /**
     * Sends the click event for a known type, then opens info.link if it is non-empty. It reads
     * data at click time, so it uses the order from the last bind.
     */
    public final void onBubbleClick(View view) {
        if (this.data == null || this.data.order == null || this.data.order.info == null) {
            return;
        }
        MineOrderInfo info = this.data.order.info;
        String orderTypeLabel = "";
        String type = info.type;
        if (type != null) {
            switch (type) {
                case "ready":
                    orderTypeLabel = "待出行";
                    break;
                case "evaluation":
                    orderTypeLabel = "待评价";
                    break;
                case "aftersale":
                    orderTypeLabel = "售后";
                    break;
                case "claim":
                    orderTypeLabel = "理赔";
                    break;
                case "all":
                    orderTypeLabel = "全部";
                    break;
            }
        }
        if (!TextUtils.isEmpty(orderTypeLabel)) {
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click")
                    .label(String.format("已登录-%s订单-待处理订单", orderTypeLabel)).track(view);
        }
        if (!TextUtils.isEmpty(info.link)) {
            AppUrlUtils.openUrlIfValid(this.context, info.link, false);
        }
    }

    /**
     * Logged-out taps go to login whatever the type. When logged in, the type picks the entry and
     * the analytics label; a missing entry or empty link ends silently with no event, and
     * otherwise the event follows the link opening.
     */
    public final void onOrderClick(String type, View view) {
        if (this.data == null) {
            return;
        }
        if (!this.loggedIn) {
            this.gotoLogin();
            SATracker.click().objModule("zzc_rental")
                    .objType("carapp://native.example/main/index/mine").category("app我的页面")
                    .action("click").label("未登录-订单状态栏").track(view);
            return;
        }
        if (this.data.order == null) {
            return;
        }
        MineOrderEntry entry = null;
        String label = "";
        switch (type) {
            case "ready":
                entry = this.data.order.ready;
                label = "已登录-待出行订单";
                break;
            case "evaluation":
                entry = this.data.order.evaluation;
                label = "已登录-待评价订单";
                break;
            case "aftersale":
                entry = this.data.order.aftersale;
                label = "已登录-售后订单";
                break;
            case "claim":
                entry = this.data.order.claim;
                label = "已登录-理赔订单";
                break;
            case "all":
                entry = this.data.order.all;
                label = "已登录-全部订单";
                break;
            default:
                break;
        }
        if (entry == null || TextUtils.isEmpty(entry.link)) {
            return;
        }
        AppUrlUtils.openUrlIfValid(this.context, entry.link, false);
        if (TextUtils.isEmpty(label)) {
            return;
        }

        SATracker.click().objModule("zzc_rental")
                .objType("carapp://native.example/main/index/mine").category("app我的页面")
                .action("click").label(label).track(view);
    }

    /**
     * Starts the login screen with fixed arguments; used by the avatar, message and order handlers
     * when the user is logged out.
     */
    private void gotoLogin() {
        LoginActivity.launchLoginWithFlags(this.context, null, false, false, "");
    }
}
