/*
 * Builds the logged-in header of the "mine" page: avatar, nickname, member grade, rotating member
 * rights, a top recommendation strip, an optional WeChat bind/follow bubble, a customer-service
 * bubble and a grid of wallet entries. initView runs first, finding views and setting up the
 * wallet grid and its divider decoration. onBind then reads the current MineLoginHeadData, fetches
 * activity-scoped view models and fills each section. Clicks go through onClick or per-view
 * lambdas to AppUrlUtils, dialogs or view models. The WeChat bubble's height is added to or taken
 * from the wallet list's top margin whenever the bubble is shown or hidden.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSHotLineList;
import com.zentaFen.feature.customservice.support.dialog.CSBookCallDialog;
import com.zentaFen.feature.customservice.support.dialog.CSPhoneBusyDialog;
import com.zentaFen.feature.customservice.support.dialog.CSPhoneCallDialog;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.feature.mine.model.MineLoginBubbleData;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataFlp;
import com.zentaFen.feature.mine.model.MineLoginDataMember;
import com.zentaFen.feature.mine.model.MineLoginDataTopTab;
import com.zentaFen.feature.mine.model.MineLoginDataWallet;
import com.zentaFen.feature.mine.model.MineLoginHeadData;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.feature.topbar.TopbarConfig;
import com.zentaFen.feature.topbar.TopbarMenuInfo;
import com.zentaFen.feature.topbar.TopbarMenuPresenter;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.SpanUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

/**
 * Binds MineLoginHeadData into the inflated header layout and handles its own clicks; views are
 * looked up once in initView and refilled on every onBind.
 */
@HolderRes(R.layout.fragment_mine_login_item_member_new)
public class MineLoginHeaderHolderNew extends TalentSupportHolder<MineLoginHeadData> implements View.OnClickListener{

    /**
     * Top-strip images: recommendHeadImage shows item 0, oneRecommendImage shows item 1 in
     * "oneOneStyle", and the two twoRecommend images show items 1 and 2 in "oneTwoStyle".
     */
    private ImageView headImage, recommendHeadImage, oneRecommendImage, twoRecommendImage1, twoRecommendImage2;
    private RelativeLayout gradeLayout;
    private TextView userNameText;
    private RecyclerView walletList;
    /**
     * Rotates one inflated text row per non-null member right; it is emptied and refilled on each
     * bind.
     */
    private ViewFlipper flipper;
    /**
     * Reassigned for every flipper row built in onBind, so afterwards it holds only the last row's
     * text view.
     */
    private TextView flipContentText;
    private ImageView gradeImage;

    /**
     * Grade and flp views for memberVersion 1; the newer layout uses gradeImage, gradeLayout and
     * flipper.
     */
    private View oldGradeView;
    private ImageView oldGradeImage, flpImage;
    private TextView gradeText, flpText;
    /**
     * Stays null until the WeChat ViewStub is inflated; updateWeChatBubble uses that null to
     * decide whether the stub still needs inflating.
     */
    private TextView bindWeChatText;

    private LinearLayout gradeContainer, flpContainer;
    private LinearLayout rightLayout;
    private View infoView;

    private View csBubbleView;

    /**
     * Item view context, captured in initView; the open* helpers return early while it is null.
     */
    private Context context;

    /**
     * Last value passed to setFlipping; onBind starts the flipper without updating it.
     */
    private boolean isFlipping;

    /**
     * Both fetched from the host FragmentActivity in initViewModels on each bind, so they outlive
     * this holder and are shared with the rest of the screen.
     */
    private MineLoginBubbleDataViewModel bubbleViewModel;
    private MineLoginViewModelNew viewModel;

    /**
     * Registered on the bubble LiveData in initViewModels and removed in onDestroy; it keeps one
     * instance so the removal matches the registration.
     */
    private final Observer<MineLoginBubbleData> bubbleObserver = new Observer<MineLoginBubbleData>() {
        @Override
        public void onChanged(@Nullable MineLoginBubbleData data) {
        }
    };

    public MineLoginHeaderHolderNew(View itemView) {
        super(itemView);
    }

    /**
     * Lets the owner pause or resume the rights ticker. It does nothing before initView has found
     * the flipper.
     */
    public void setFlipping(boolean flipping) {
        if (flipper == null) {
            return;
        }
        isFlipping = flipping;
        if (isFlipping) {
            flipper.startFlipping();
        } else {
            flipper.stopFlipping();
        }
    }

    @Override
    public void initView() {
        // Must run before anything reads context; the click helpers and flipper inflation depend
        // on it.
        context = itemView.getContext();
        rightLayout = findView(R.id.headerRightLayout);
        headImage = findView(R.id.iv_head_img);
        // Pushes the avatar down by the status-bar height so it is not drawn under the status bar.
        // The margin is added to the layout's own value, so calling initView twice would add it
        // twice.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) headImage.getLayoutParams();
        p.topMargin += StatusBarUtils.getStatusBarHeight(Utils.getApp());
        headImage.setLayoutParams(p);
        infoView = findView(R.id.view_info);
        recommendHeadImage = findView(R.id.ivHead);
        oneRecommendImage = findView(R.id.ivOneRecommend);
        twoRecommendImage1 = findView(R.id.ivTwoRecommend1);
        twoRecommendImage2 = findView(R.id.ivTwoRecommend2);
        gradeLayout = findView(R.id.rl_grade);
        gradeImage = findView(R.id.iv_grade);
        gradeImage.setOnClickListener(this);
        userNameText = findView(R.id.tv_username);
        flipper = findView(R.id.view_flipper);
        walletList = findView(R.id.rv_wallet);
        // Keeps the grid from taking focus, animating item changes or scrolling on its own inside
        // the scrolling page.
        walletList.setFocusableInTouchMode(false);
        walletList.setItemAnimator(null);
        walletList.setNestedScrollingEnabled(false);

        headImage.setOnClickListener(this);


        oldGradeView = findView(R.id.old_grade);
        oldGradeImage = findView(R.id.iv_old_grade);
        flpImage = findView(R.id.iv_flp);
        gradeText = findView(R.id.tv_grade);
        flpText = findView(R.id.tv_flp);
        gradeContainer = findView(R.id.ll_grade);
        flpContainer = findView(R.id.ll_flp);
        gradeContainer.setOnClickListener(this);
        flpContainer.setOnClickListener(this);

        //客服浮窗
        csBubbleView = findView(R.id.mine_cs_bubble);
        csBubbleView.setOnClickListener(this);

        ((ImageView) findView(R.id.iv_cs_bg)).setBackgroundResource(R.drawable.bg_service_personal);

        // Placeholder four-column manager; onBind replaces it with one sized to the wallet data.
        final GridLayoutManager manager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
        walletList.setLayoutManager(manager);
        walletList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Divider thickness and its inset from the top and bottom of each cell, in pixels
            // converted from dp.
            private final int lineWidth = SizeUtils.dp2px(0.5f);
            private final int lineMargin = SizeUtils.dp2px(9f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds lineWidth of right spacing to every cell except the last column, keyed on
                // adapter position. With 4 spans, positions 0, 1 and 2 get the gap and 3 does not;
                // then 4, 5 and 6 do and 7 does not.
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager mlayoutManager = parent.getLayoutManager();
                if (mlayoutManager instanceof GridLayoutManager) {//判断是否是gridlayout
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) mlayoutManager;
                    // Reads the span count from whatever manager is attached at layout time, so it
                    // follows the count chosen in onBind.
                    if (((parent.getChildAdapterPosition(view) + 1) % gridLayoutManager.getSpanCount() != 0)) {
                        outRect.right = lineWidth;//每个item的右边空出一个线条
                    }
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Paints a lineWidth-wide bar in each reserved gap, spanning the child's height
                // less lineMargin at both ends. It walks attached children by child index, not
                // adapter position.
                super.onDraw(c, parent, state);
                RecyclerView.LayoutManager mlayoutManager = parent.getLayoutManager();
                if (mlayoutManager instanceof GridLayoutManager) {//判断是否是gridlayout
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) mlayoutManager;
                    int j = parent.getChildCount();
                    int spanCount = gridLayoutManager.getSpanCount();
                    for (int i = 0; i < j; i++) {
                        // Same column rule as the offsets: with spanCount 5, children 4 and 9 get
                        // no line.
                        if ((i + 1) % spanCount == 0) {//不画最后一列右边的线条
                            continue;
                        }
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);//反锯齿
                        //颜色，也可以用color R int 整型 16进制的，例如red= 0xFFFF0000
                        paint.setColor(Integer.MAX_VALUE);

                        View childAt = parent.getChildAt(i);
                        float right = childAt.getRight();
                        float top = childAt.getTop() + lineMargin;
                        // The bar fills exactly the gap from the child's right edge to right plus
                        // lineWidth that getItemOffsets reserved.
                        float right1 = childAt.getRight() + lineWidth;
                        float bottom = childAt.getBottom() - lineMargin;
                        c.drawRect(right, top, right1, bottom, paint);//在canvas上画上矩形代表分隔线
                    }
                }
            }
        });

        // Wallet cells are drawn by MineLoginHeaderWalletHolder; onBind hands the wallet list to
        // this adapter.
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(MineLoginHeaderWalletHolder.class);
        walletList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // bubbleViewModel is set only after the first onBind, so a holder destroyed before binding
        // has nothing to unregister.
        if (bubbleViewModel != null) {
            bubbleViewModel.getBubbleLiveData().removeObserver(bubbleObserver);
        }
    }

    @Override
    public void onBind() {
        // With no data nothing is touched and the previous bind's content stays on screen.
        if (mData == null) {
            return;
        }

        // Runs on every bind, passing the same observer field to observe each time.
        initViewModels();

        // The top-bar menu is set up before the member check, so it still appears when member data
        // is missing.
        showTopbarMenu(mData.topbarConfig);

        MineLoginHeadData data = mData;
        MineLoginDataMember vipData = data.mMineLoginDataMember;
        MineLoginDataFlp mMineLoginDataFlp = data.mMineLoginDataFlp;
        MineLoginDataTopTab topTab = data.topTab;
        // Without member data the top tab, grade, avatar, WeChat bubble and wallet sections are
        // all skipped and keep their earlier state.
        if (vipData == null) {
            return;
        }

        bindTopTab(topTab);

        // memberVersion picks the grade layout: 1 shows the old grade row plus an optional flp
        // row, 2 shows the grade image and rights flipper. Any other value leaves both as they
        // were and continues with the avatar.
        if (data.memberVersion == 1) {
            oldGradeView.setVisibility(View.VISIBLE);
            gradeImage.setVisibility(View.GONE);
            gradeLayout.setVisibility(View.GONE);

            RequestOptions options = RequestOptions.U0().x(R.drawable.mine_login_member_default);
            Glide.with(itemView.getContext())
                    .l()
                    .load(vipData.gradeLevelImgUrl)
                    .apply(options)
                    .into(oldGradeImage);
            gradeText.setText(vipData.gradeLevelStr);
            // The flp entry is shown only when flp data is present; otherwise it is hidden so a
            // stale entry from an earlier bind does not stay visible.
            if (mMineLoginDataFlp != null) {
                flpContainer.setVisibility(View.VISIBLE);

                options.x(R.drawable.mine_login_flp_default);
                Glide.with(itemView.getContext())
                        .l()
                        .load(mMineLoginDataFlp.getIconUrl())
                        .apply(options)
                        .into(flpImage);
                flpText.setText(mMineLoginDataFlp.getTitle());
            } else {
                flpContainer.setVisibility(View.GONE);
            }
        } else if (data.memberVersion == 2){
            oldGradeView.setVisibility(View.GONE);

            // The grade image loads into a custom target, so its visibility follows the load
            // outcome. A failed load hides both the image and the grade row; a success shows both.
            Glide.with(itemView.getContext())
                    .load(vipData.gradeLevelImgUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // The callback runs later, after the load finishes, so it checks the
                            // views again before touching them.
                            if (gradeImage == null || gradeLayout == null) {
                                return;
                            }
                            gradeImage.setVisibility(View.GONE);
                            gradeLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (gradeImage == null || gradeLayout == null) {
                                return;
                            }
                            gradeImage.setVisibility(View.VISIBLE);
                            gradeLayout.setVisibility(View.VISIBLE);
                            gradeImage.setImageDrawable(resource);
                        }
                    });

            flipper.removeAllViews();//需要动态删除先前的View，否则会重复加载
            // No rights means no ticker: the grade row is hidden and the flipper is left empty.
            if (vipData.levelRightsList == null || vipData.levelRightsList.isEmpty()) {
                gradeLayout.setVisibility(View.GONE);
            } else {
                gradeLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < vipData.levelRightsList.size(); i++) {
                    // Null entries are skipped. The captured index is still the list position, so
                    // each row's click opens its own entry's link.
                    if (vipData.levelRightsList.get(i) != null) {
                        View view = LayoutInflater.from(context).inflate(R.layout.fragment_mine_login_item_member_view_flipper, null);
                        flipContentText = view.findViewById(R.id.tv_content);
                        flipContentText.setText(vipData.levelRightsList.get(i).item);
                        final int index = i;
                        view.setOnClickListener(v -> openMemberRightItem(vipData, index, v));
                        flipper.addView(view);
                    }
                }
                // Each right stays on screen 2000 ms before the flipper moves to the next.
                flipper.setFlipInterval(2000);
                flipper.startFlipping();
            }
        }
        // The avatar is cropped to a circle through GlideCircleTransform, which takes a colour
        // string.
        RequestOptions options = RequestOptions.bitmapTransform(new GlideCircleTransform("#66FFFFFF"));
        options.w0(R.drawable.mine_login_head_default);
        options.x(R.drawable.mine_login_head_default);
        Glide.with(itemView.getContext()).l().load(vipData.avatar).apply(options).into(headImage);
        userNameText.setText(vipData.nickName);

        //绑定微信公众号
        updateWeChatBubble();

        //钱包
        MineLoginDataWallet mMineLoginDataWallet = mData.mMineLoginDataWallet;
        // Missing wallet data leaves the grid with its earlier manager and items.
        if (mMineLoginDataWallet == null) {
            return;
        }
        // The column count follows the wallet size. A null or empty list keeps 3, one to four items get one
        // column each, and five or more are capped at 5. For example, 2 items give 2 columns and 7
        // items give 5 columns on two rows.
        int spanCount = 3;
        if (mMineLoginDataWallet.getList() != null && !mMineLoginDataWallet.getList().isEmpty()) {
            if (mMineLoginDataWallet.getList().size() < 5) {
                spanCount = mMineLoginDataWallet.getList().size();
            } else {
                spanCount = 5;
            }
        }
        // A new manager is set on every bind so the column count follows the current list size.
        GridLayoutManager manager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
        walletList.setLayoutManager(manager);
        // The adapter from initView is reused; only its data is replaced.
        if (mData != null && walletList.getAdapter() != null) {
            ((TalentSupportAdapter) walletList.getAdapter()).setData(mData.mMineLoginDataWallet.getList());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // iv_grade and ll_grade belong to the two grade layouts and share one handler.
            case R.id.iv_head_img: //头像
                openAvatarLinkUrl();
                break;
            case R.id.iv_grade:
            case R.id.ll_grade: //用户等级
                openGradeUrl();
                break;
            case R.id.ll_flp:
                openFlpUrl();
                break;
            case R.id.bindWeChatTv:
                onWeChatBindClick();
                break;
            case R.id.mine_cs_bubble:

                // Lets the view model react to the tap before the dialog checks below run.
                if (viewModel != null) {
                    viewModel.onCsBubbleClick();
                }
                // The hotline data comes from JSON cached in SPUtils under "key_cs_dialog_data";
                // with nothing cached or unparsable JSON the tap does nothing more.
                String json = SPUtils.getString("key_cs_dialog_data", "");
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                CSHotLineList data = GsonUtils.fromJson(json, CSHotLineList.class);
                if (data == null) {
                    return;
                }
                // Lines are filtered by the view model; an empty result ends the tap quietly.
                List phoneList = viewModel.getHotLines(data);
                if (phoneList.isEmpty()) {
                    return;
                }
                //已经显示了电话弹窗
                if (CSPhoneCallDialog.isShowing(phoneList)) {
                    return;
                }
                //已经显示了预约回电
                if (CSBookCallDialog.getShowing() != null) {
                    return;
                }
                //非预约回呼，显示占线弹窗时不进行拨打电话
                if (CSPhoneBusyDialog.getShowing() != null) {
                    return;
                }

                // Only reached when none of those dialogs is showing; it opens a new call dialog
                // listing the filtered lines.
                CSPhoneCallDialog phoneCallDialog = CSPhoneCallDialog.create(context);
                phoneCallDialog.setHotLines(phoneList);
                phoneCallDialog.show();
                break;
        }
    }

    private void openWallet() {

    }

    /**
     * 会员等级
     */
    private void openGradeUrl() {
        // Returns early if initView has not run, nothing is bound or member data is missing;
        // otherwise it opens the member's grade URL.
        if (context == null || mData == null) return;
        MineLoginDataMember member = mData.mMineLoginDataMember;
        if (member == null) return;
        AppUrlUtils.openUrl(context, member.gradeUrl, false);

    }

    /**
     * 头像点击
     */
    private void openAvatarLinkUrl() {
        // Same guards as openGradeUrl; it opens the avatar link.
        if (context == null || mData == null) return;
        MineLoginDataMember member = mData.mMineLoginDataMember;
        if (member == null) return;
        AppUrlUtils.openUrl(context, member.avatarLinkUrl, false);
    }

    /**
     * 未读消息
     */
    private void openUnreadMsgLink() {
        if (context == null || mData == null) return;
        // The unread count is reset right after the link is opened, without waiting for the user
        // to read anything.
        AppUrlUtils.openUrl(context, mData.mUnReadMsgLink, false);
        //跳转，未读消息数重置为0
        UserMessage.resetUnreadCount();

    }

    /**
     * 个人资料
     */
    private void openProfileUrl() {
        // Same guards as openGradeUrl; it opens the profile URL.
        if (context == null || mData == null) return;
        MineLoginDataMember member = mData.mMineLoginDataMember;
        if (member == null) return;
        AppUrlUtils.openUrl(context, member.profileUrl, false);
    }

    /**
     * 滚动的会员权益 点击
     *
     * @param member MineLoginDataMember
     * @param i      int index
     */
    private static void openMemberRightItem(MineLoginDataMember member, int i , View v) {
        // Resolves the activity from the clicked view's context rather than the holder's field, so
        // the method needs no holder instance.
        Context context = v.getContext();
        AppUrlUtils.openUrl(ActivityUtils.getFragmentActivity(context), member.levelRightsList.get(i).itemLink, false);
    }

    /**
     * 顶部推荐栏
     */
    private static void openTopTabFirstItem(MineLoginDataTopTab tab, View v) {
        Context context = v.getContext();
        FragmentActivity contextActivity = ActivityUtils.getFragmentActivity(context);
        // Always opens item 0's link, without the empty-link check the other strip handlers make.
        AppUrlUtils.openUrl(contextActivity, tab.item.get(0).link, false);
    }
    private static void openOneOneStyleItem(MineLoginDataTopTab tab, View v) {
        Context context = v.getContext();
        FragmentActivity contextActivity = ActivityUtils.getFragmentActivity(context);
        // Item 1's link is opened only when not empty; bindTopTab sets this listener only when the
        // list has at least two items.
        if (!TextUtils.isEmpty(tab.item.get(1).link))
        AppUrlUtils.openUrl(contextActivity, tab.item.get(1).link, false);
    }
    private static void openOneTwoStyleFirstItem(MineLoginDataTopTab tab, View v) {
        Context context = v.getContext();
        FragmentActivity contextActivity = ActivityUtils.getFragmentActivity(context);
        // Item 1 is the first of the two side images in "oneTwoStyle"; the handler does nothing
        // when its link is empty.
        if (!TextUtils.isEmpty(tab.item.get(1).link))
        AppUrlUtils.openUrl(contextActivity, tab.item.get(1).link, false);
    }
    private static void openOneTwoStyleSecondItem(MineLoginDataTopTab tab, View v) {
        Context context = v.getContext();
        FragmentActivity contextActivity = ActivityUtils.getFragmentActivity(context);
        // Item 2 backs the second side image; bindTopTab sets this listener only when the list has
        // at least three items.
        if (!TextUtils.isEmpty(tab.item.get(2).link))

        AppUrlUtils.openUrl(contextActivity, tab.item.get(2).link, false);
    }

    private void openFlpUrl() {
        // Same guards as openGradeUrl, but it reads the flp section and opens its link.
        if (context == null || mData == null) return;
        MineLoginDataFlp flp = mData.mMineLoginDataFlp;
        if (flp == null) return;
        AppUrlUtils.openUrl(context, flp.getLink(), false);
    }
    private void onWeChatBubbleInflated(ViewStub stub, View inflated) {
        // Runs once, when the ViewStub is first inflated. It keeps the bubble view, wires its
        // click and shows it with false so its height is added to the wallet margin.
        bindWeChatText = inflated.findViewById(R.id.bindWeChatTv);
        bindWeChatText.setOnClickListener(this);
        bindWeChatBubbleText(false);
    }

    private void setViewHeight(View v, int height) {
        // Assumes the view already has layout params; it only swaps the height and re-applies
        // them.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);

    }

    private int adjustViewHeight(View v, double ratio, int standardWidth, int minHeight, int maxHeight) {
        // The height comes from AdjustHeightHelper using the ratio, reference width and min/max
        // bounds; it is applied to the view and also returned to the caller.
        int height = AdjustHeightHelper.calculateHeight(ratio, standardWidth, minHeight, maxHeight);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
        return height;
    }
    private void bindTopTab(MineLoginDataTopTab topTab) {
        // Incomplete tab data returns before the reset below, so the strip keeps whatever the
        // previous bind showed.
        if (topTab == null || TextUtils.isEmpty(topTab.uiType) || topTab.item == null || topTab.item.isEmpty()) {
            return;
        }
        // Everything is hidden first, then only the pieces the style needs are shown again; an
        // unknown uiType leaves the whole strip hidden.
        infoView.setVisibility(View.GONE);
        oneRecommendImage.setVisibility(View.GONE);
        twoRecommendImage1.setVisibility(View.GONE);
        twoRecommendImage2.setVisibility(View.GONE);
        // The main image always opens item 0, whatever the style.
        recommendHeadImage.setOnClickListener(v -> openTopTabFirstItem(topTab, v));
        switch (topTab.uiType) {
            case "oneStyle":
                infoView.setVisibility(View.VISIBLE);
                // A single item gets a taller 55dp main image; the two-image styles shrink it to
                // 40dp to fit the companions.
                setViewHeight(recommendHeadImage, SizeUtils.dp2px(55));
                ImageLoader.load(recommendHeadImage.getContext(), topTab.item.get(0).icon).into(recommendHeadImage);
                break;
            case "oneOneStyle":
                // Needs at least two items; with one item the strip stays hidden even though the
                // main image's click listener is already set.
                if (topTab.item.size() > 1) {
                    infoView.setVisibility(View.VISIBLE);
                    setViewHeight(recommendHeadImage, SizeUtils.dp2px(40));
                    ImageLoader.load(recommendHeadImage.getContext(), topTab.item.get(0).icon).into(recommendHeadImage);

                    oneRecommendImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(oneRecommendImage.getContext(), topTab.item.get(1).icon).into(oneRecommendImage);
                    oneRecommendImage.setOnClickListener(v -> openOneOneStyleItem(topTab, v));
                    }
                break;
            case "oneTwoStyle":
                // Needs at least three items, since indexes 1 and 2 fill the two side images.
                if (topTab.item.size() > 2) {
                    infoView.setVisibility(View.VISIBLE);
                    setViewHeight(recommendHeadImage, SizeUtils.dp2px(40));
                    ImageLoader.load(recommendHeadImage.getContext(), topTab.item.get(0).icon).into(recommendHeadImage);

                    twoRecommendImage1.setVisibility(View.VISIBLE);
                    twoRecommendImage2.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext())
                            .load(topTab.item.get(1).icon)
                            .into(twoRecommendImage1);
                    Glide.with(itemView.getContext())
                            .load(topTab.item.get(2).icon)
                            .into(twoRecommendImage2);

                    twoRecommendImage1.setOnClickListener(v -> openOneTwoStyleFirstItem(topTab, v));
                    twoRecommendImage2.setOnClickListener(v -> openOneTwoStyleSecondItem(topTab, v));
                }
                break;
        }
    }

    private void showTopbarMenu(TopbarConfig topbarConfig) {
        if (topbarConfig == null) {
            return;
        }
        // A null or empty menu list adds nothing to rightLayout.
        if (topbarConfig.rightMenus == null || topbarConfig.rightMenus.size() < 1) {
            return;
        }

        Context context = getContext();
        FragmentActivity activity = ActivityUtils.getFragmentActivity(context);
        // The presenter is built only while the hosting activity is alive.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        TopbarMenuPresenter presenter = new TopbarMenuPresenter();
        presenter
                .with(activity)
                .setMenus(topbarConfig.rightMenus)
                .setOffset(0, 0)
                .setOnItemEventListener(new TopbarMenuPresenter.OnItemEventListener() {
                    @Override
                    public void onItemClick(View view, TopbarMenuInfo info, int position, boolean isSelected) {
                        // Each menu entry's click opens its url through AppUrlUtils.jumpUrl.
                        AppUrlUtils.jumpUrl(view.getContext(), info.url);
                    }

                    @Override
                    public void onItemShow(View view, TopbarMenuInfo info, int position, boolean isSelected) {

                    }
                })
                .attachTo(rightLayout);
    }


    private void updateWeChatBubble() {
        MineLoginDataMember mineLoginDataMember = mData.mMineLoginDataMember;

        // Asks the WeChat SDK whether the app is installed; without it the bubble is never shown.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(Utils.getApp(), null);
      //检查是否安装了微信
        boolean isWechatInstalled = wxapi.isWXAppInstalled();

        //没有bubble、已绑定且已关注，或本地已记录过该用户时不展示
        if (!isWechatInstalled ||
                mineLoginDataMember.wechatBubble == null ||
                (mineLoginDataMember.isBindWechat && mineLoginDataMember.isFollowWechat) ||
                (!mineLoginDataMember.isBindWechat && TextUtils.equals(SPUtils.getString("wechat_bind_check", null), mineLoginDataMember.userId)) ||
                (!mineLoginDataMember.isFollowWechat && TextUtils.equals(SPUtils.getString("wechat_follow_check", null), mineLoginDataMember.userId))) {
            // The margin is taken back only if the bubble was visible, which keeps it in step with
            // the amount bindWeChatBubbleText added.
            if (bindWeChatText != null && bindWeChatText.getVisibility() == View.VISIBLE) {
                bindWeChatText.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) walletList.getLayoutParams();
                params.topMargin -= bindWeChatText.getLayoutParams().height;
            }
            return;
        }

        // On first display the stub is inflated, and onWeChatBubbleInflated shows the bubble.
        // Later binds reuse the view: a visible bubble only has its text refreshed, a hidden one
        // is shown again and its height re-added.
        if (bindWeChatText == null) {
            ViewStub bindWeChatTextVs = itemView.findViewById(R.id.bindWeChatVs);
            bindWeChatTextVs.setOnInflateListener((stub, inflated) -> onWeChatBubbleInflated(stub, inflated));
            bindWeChatTextVs.inflate();
        } else {
            bindWeChatBubbleText(bindWeChatText.getVisibility() == View.VISIBLE);
        }
    }

    private void bindWeChatBubbleText(boolean refreshSession) {
        // false means the bubble is going from hidden to shown, so its height is added to the
        // wallet list's top margin; true means it is already visible and only the text changes.
        if (!refreshSession) {
            bindWeChatText.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) walletList.getLayoutParams();
            params.topMargin += bindWeChatText.getLayoutParams().height;
        }
        MineLoginDataMember mineLoginDataMember = mData.mMineLoginDataMember;
        String title;
        String desc;
        // The server title and subtitle are used only if both are present; otherwise local strings
        // are chosen by bind state, asking to bind when unbound and to follow when bound.
        if (TextUtils.isEmpty(mineLoginDataMember.wechatBubble.title) || TextUtils.isEmpty(mineLoginDataMember.wechatBubble.subTitle)) {
            if (!mineLoginDataMember.isBindWechat) {
                title = context.getString(R.string.mine_bind_phone_wechat);
                desc = context.getString(R.string.mine_bind_phone_wechat_go);
            } else {
                title = context.getString(R.string.mine_follow_phone_wechat);
                desc = context.getString(R.string.mine_follow_phone_wechat_go);
            }
        } else {
            title = mineLoginDataMember.wechatBubble.title;
            desc = mineLoginDataMember.wechatBubble.subTitle;
        }
        // Joins title and description with a full-width comma; the blue colour is set after the
        // description is appended.
        SpannableStringBuilder ssb = new SpanUtils()
                .append(title).append("，").append(desc)
                .setForegroundColor(ContextCompat.getColor(context, R.color.zzc_blue_476bd7))
                .create();

        bindWeChatText.setText(ssb);
    }


    private void onWeChatBindClick() {
        // A tap dismisses the bubble at once and takes its height back from the wallet margin, the
        // reverse of bindWeChatBubbleText.
        if (bindWeChatText.getVisibility() == View.VISIBLE) {
            bindWeChatText.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) walletList.getLayoutParams();
            params.topMargin -= bindWeChatText.getLayoutParams().height;
        }
        MineLoginDataMember mMineLoginDataMember = mData.mMineLoginDataMember;
        // The userId is stored before acting, so updateWeChatBubble keeps the prompt hidden for
        // this user on later binds. Unbound users start WeChat login through the activity's
        // WechatLoginViewModel; bound users are sent to the follow URL.
        if (!mMineLoginDataMember.isBindWechat) {
            SPUtils.putString("wechat_bind_check", mMineLoginDataMember.userId);
            ViewModelProviders.of((FragmentActivity) context).get(WechatLoginViewModel.class).startLogin();

        } else {
            SPUtils.putString("wechat_follow_check", mMineLoginDataMember.userId);
            AppUrlUtils.openUrl(context, mMineLoginDataMember.wechatBubble.followWechatUrl, false);
        }

    }

    private void initViewModels() {
        // The view models are scoped to the activity that hosts the item view, so other parts of
        // the same screen share these instances.
        FragmentActivity context = ActivityUtils.getFragmentActivity(itemView.getContext());
        bubbleViewModel = ViewModelProviders.of(context).get(MineLoginBubbleDataViewModel.class);
        viewModel = ViewModelProviders.of(context).get(MineLoginViewModelNew.class);
        bubbleViewModel.getBubbleLiveData().observe(context, bubbleObserver);
    }
}
