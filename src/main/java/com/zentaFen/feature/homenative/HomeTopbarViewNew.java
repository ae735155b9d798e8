/*
 * Builds a home-screen top bar from a merged layout: a company slogan, a search box that shrinks
 * and grows, a message icon with an unread badge, an optional coupon icon and an optional notice
 * strip. Two guidelines drive the layout. layoutTopbar places them from the status-bar inset,
 * onScrollOffset moves the top guideline and resizes the search box as content scrolls, and
 * getContentHeight reads that guideline to size this view and the top margin of an outside target
 * view. EventBus subscriptions, registered only while attached, feed the data; sticky ones receive
 * the last posted event as soon as registration happens. setHeaderConfig switches wrapHeight,
 * which changes both the height math and the notice styling.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.home.bean.TopNotice;
import com.zentaFen.feature.home.event.HomeSearchKeyEvent;
import com.zentaFen.feature.homenative.bean.HomeConfig;
import com.zentaFen.feature.homenative.bean.HomeTopbarMenuEvent;
import com.zentaFen.feature.homenative.search.bean.UrlBean;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeTopbarViewNew extends ConstraintLayout {
    public EditText searchEditText;
    public LinearLayout searchLayout;
    public TextView noticeTextView;
    public ImageView couponImageView;
    public Guideline topGuideline;
    public Guideline searchGuideline;
    /**
     * Pixel sizes read once in initViews; layoutTopbar uses them, while onScrollOffset reads the
     * same dimensions again into locals.
     */
    public int topbarHeight;
    public int topbarSearchHeight;

    public TextView companyTextView;
    public TextView companyDescTextView;
    public ImageView searchIcon;
    public RelativeLayout messageLayout;
    public TextView redDotView;
    public ImageView lanse;
    public ImageView topBackgroundView;
    public UrlBean searchUrlBean;
    public String searchHint;
    /**
     * searchTop is topbarHeight plus the inset, where the collapsed search row sits;
     * minSearchWidth is the 32dp width at zero scroll; maxSearchWidth is recomputed on each scroll
     * call.
     */
    public int searchTop, minSearchWidth, maxSearchWidth,  currentSearchWidth;
    /**
     * Zero means not captured yet; onScrollOffset fills it from getHeight on its first call.
     */
    public float initialHeight;
    public int screenWidth;

    public final Context context;
    /**
     * The inset most recently passed to layoutTopbar, reused by the posted relayout.
     */
    public int statusBarInset;

    public HomeTopbarViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the merged children directly, so the findViewById
        // calls in initViews can find them.
        LayoutInflater.from(context).inflate(R.layout.view_home_topbar_merge_new, this);
        this.context = context;
        initViews();
    }

    private void initViews() {

        companyTextView = findViewById(R.id.companyTv);
        AppUtils.attachFunTestEntrance(companyTextView);
        companyDescTextView = findViewById(R.id.companyDescTv);
        searchIcon = findViewById(R.id.iv_search);
        searchEditText = findViewById(R.id.et_search);
        messageLayout = findViewById(R.id.rl_message);
        redDotView = findViewById(R.id.tv_red_dot);
        searchLayout = findViewById(R.id.ll_search);
        couponImageView = findViewById(R.id.iv_bar_coupon);
        lanse = findViewById(R.id.lanse);
        topBackgroundView = findViewById(R.id.topBg);
        // Set alpha for the topbar
        setAlpha(1.0f);

        // Get dimensions in pixels
        topbarHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        topbarSearchHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_search_height);
        // Captured once; onScrollOffset subtracts the side widths from it to get the widest search
        // box.
        screenWidth=getResources().getDisplayMetrics().widthPixels;
        minSearchWidth = SizeUtils.dp2px(32);
        // Initialize guideline
        topGuideline = findViewById(R.id.guideline);
        searchGuideline = findViewById(R.id.guideline_search);
        // First pass with inset 0, so resolveTopInset falls back to the activity's status-bar
        // height until real insets arrive.
        layoutTopbar(resolveTopInset(0));
        SystemBarInsetsUtils.setStatusBarInsetsListener(this, this::onSystemInsetsChanged);
        // Runs again after the view is attached, reapplying the stored inset, since the activity
        // and status bar may only be resolvable then.
        post(this::layoutTopbarLater);
        // Set click listeners
        searchLayout.setOnClickListener(this::onSearchClick);
        // Gaining focus routes to the search screen instead of allowing typing in place.
        searchEditText.setOnFocusChangeListener(this::onSearchFocusChanged);
        messageLayout.setOnClickListener(this::onMessageClick);


        // Initialize user message
        onUserMessageEvent(UserMessage.getCurrent());
    }

    private void onSystemInsetsChanged(View view, int topInset, WindowInsetsCompat insets) {
        layoutTopbar(resolveTopInset(topInset));
    }

    private void layoutTopbarLater() {
        layoutTopbar(resolveTopInset(statusBarInset));
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            openSearch();
        }
    }

    /**
     * Logged-in users get the message page and UserMessage is flagged for a refresh; anyone else
     * is sent to login.
     */
    private void onMessageClick(View v) {
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());

        if (ZZCApplication.getInstance().getAccount().isLogined()) {
            AppUrlUtils.openUrlIfValid(activity,
                    NetConfig.getBookUrl() + "/account/message/index", false);
            UserMessage.markShouldUpdate();
        } else {
            LoginActivity.launchLoginWithFlags(activity, "", false, false, "");
        }
    }

    /**
     * Takes the larger of the reported inset and the activity's status-bar height, so an inset of
     * 0 against a 63 px status bar still reserves 63 px.
     */
    private int resolveTopInset(int topInset) {
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        return Math.max(topInset, SystemBarInsetsUtils.getStatusBarHeightOfActivity(activity));
    }
    /**
     * Puts the bar in its collapsed state: slogans hidden, top guideline pinned, search background
     * on. Layout params are reassigned only when the width really changes, which avoids needless
     * relayout requests.
     */
    private void applySearchBarState(int guidelineBegin, int searchWidth) {
        companyDescTextView.setAlpha(0.0f);
        companyTextView.setAlpha(0.0f);
        topGuideline.setGuidelineBegin(guidelineBegin);

        // Set background
        searchLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_search_et));
        // Apply width change
        ViewGroup.LayoutParams layoutParams = searchLayout.getLayoutParams();
        if (layoutParams.width != searchWidth) {
            layoutParams.width = searchWidth;
            searchLayout.setLayoutParams(layoutParams);
        }
    }



    private void openSearch() {
        AppUrlUtils.routeAndOpen(ActivityUtils.getFragmentActivity(getContext()), "zentafen://native.to/search");
    }

    /**
     * Does nothing until this view has layout params, as during construction. wrapHeight uses
     * WRAP_CONTENT; otherwise the explicit height comes from the guideline and the notice.
     */
    private void updateHeight() {
        ViewGroup.LayoutParams p = getLayoutParams();
        if (p == null) return;

        if (wrapHeight) {
            p.height = LayoutParams.WRAP_CONTENT;
        } else {
            p.height = getContentHeight();
        }
        setLayoutParams(p);
    }

    /**
     * Outside view whose top margin follows getContentHeight, so content starts below the bar.
     */
    public View marginTargetView;
    public boolean wrapHeight;
    /**
     * Last notice received, kept so setHeaderConfig can restyle it after wrapHeight changes.
     */
    public TopNotice notice;

    /**
     * Example: topbarHeight 44, topbarSearchHeight 88 and inset 24 give searchTop 68, the top
     * guideline at 112 and the search guideline at 68. The guidelines must be set before
     * updateHeight, because getContentHeight reads the top guideline.
     */
    private void layoutTopbar(int topInset) {
        statusBarInset = topInset;
        searchTop = topbarHeight + topInset;
        topGuideline.setGuidelineBegin(topInset + topbarSearchHeight);
        searchGuideline.setGuidelineBegin(searchTop);
        updateHeight();
        updateContentMargin();
    }

    /**
     * Only margin-capable params are changed; for any other params type the target is left alone.
     */
    private void updateContentMargin() {
        if (marginTargetView == null) return;
        ViewGroup.LayoutParams p = marginTargetView.getLayoutParams();
        if (p instanceof MarginLayoutParams) {
            ((MarginLayoutParams) p).topMargin = getContentHeight();
        }
    }

    /**
     * Only the magnitude of offset counts. Below slideRange (search height minus bar height) the
     * bar moves gradually; at or beyond it, the bar snaps to the collapsed state.
     */
    public void onScrollOffset(int offset) {


        if (initialHeight == 0.0f) {
            initialHeight = getHeight();
        }
        int absOffset = Math.abs(offset);

        // Calculate slide range
        int topbarSearchHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_search_height);
        int topbarHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        // Example: a search height of 88 and a bar height of 44 give a slideRange of 44 px of
        // scroll.
        int slideRange = topbarSearchHeight - topbarHeight;
        int widthRange = maxSearchWidth - minSearchWidth;

        // Get coupon layout width if visible
        int couponWidth = 0;
        if (couponImageView.getVisibility() == View.VISIBLE) {
            couponWidth = couponImageView.getWidth();
        }

        // Calculate max search width
        int miSearchWidth = screenWidth - messageLayout.getWidth() - couponWidth - SizeUtils.dp2px(34);
        maxSearchWidth=miSearchWidth;

        // Check if scrolled past threshold
        if (absOffset < slideRange) {
            // Example: offset −22 with slideRange 44 gives progress 0.5, so the slogans fade to
            // alpha 0.5.
            float progress = (float) absOffset / slideRange;
            float mr = 1 - progress;

            // Set transparent background
            setBackgroundColor(Color.TRANSPARENT);

            // Fade slogan elements
            companyDescTextView.setAlpha(mr);
            companyTextView.setAlpha(mr);


            // Update guideline position
            int sliderTop = (int) (searchTop + (mr * slideRange));
            topGuideline.setGuidelineBegin(sliderTop);

            // Show search field
            searchEditText.setVisibility(View.VISIBLE);

            // Calculate current width
            currentSearchWidth = (int) (minSearchWidth + progress * widthRange);

            // Search layout params
            ViewGroup.LayoutParams searchParams = searchLayout.getLayoutParams();


            // Set background based on position
            if (searchIcon.getWidth() != currentSearchWidth && offset != 0) {
                searchLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_search_et));
            } else {
                searchLayout.setBackground(null);
            }

            // Apply width change
            searchParams.width = currentSearchWidth;
            searchLayout.setLayoutParams(searchParams);

        } else {
            // Past the threshold - set solid background

            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.zzc_blue_2871f7));

            // Hide slogan elements and update guideline
            applySearchBarState(searchTop, miSearchWidth);
        }
    }

    /**
     * Example: guideline at 112 with no notice gives 112, or 112 − 15 with wrapHeight at 3x. A
     * visible 60 px notice gives 172, or 172 + 30 with wrapHeight. The notice's layout height must
     * be a fixed pixel value for this sum to hold.
     */
    public int getContentHeight() {
        int result = getGuidelineBegin();
        if (noticeTextView == null || noticeTextView.getVisibility() == View.GONE) {
            if (wrapHeight) result -= SizeUtils.dp2px(5);
            return result;
        }

        result += noticeTextView.getLayoutParams().height;
        if (wrapHeight) result += SizeUtils.dp2px(10);
        return result;
    }

    /**
     * Reads back whatever the last setGuidelineBegin stored, whether from layoutTopbar, scrolling
     * or the collapsed state.
     */
    public int getGuidelineBegin() {
        ConstraintLayout.LayoutParams p = (LayoutParams) topGuideline.getLayoutParams();
        return p.guideBegin;
    }


    public int getStatusBarInset() {
        return statusBarInset;
    }

    /**
     * SmartRefreshLayout下拉时添加背景透明度变化
     */
    public void onRefreshStateChanged(final RefreshState newState,
                                      final boolean enabled,
                                      final int percent) {
        // 背景
        if (lanse == null
                || topBackgroundView == null) return;

        // While pulling (not finished, not cancelled, non-zero percent), the top background is
        // hidden and percent is shifted by +200; otherwise it is shown and shifted by −100.
        int normalPercent;
        if (newState != RefreshState.RefreshFinish
                && newState != RefreshState.PullDownCanceled
                && percent != 0) {
            topBackgroundView.setVisibility(View.INVISIBLE);
            normalPercent = percent + 200;
        } else {
            topBackgroundView.setVisibility(View.VISIBLE);
            normalPercent = percent - 100;
        }

        normalPercent = Math.max(normalPercent, 0);
        // Examples: pulling at 30 gives 230 and alpha 25; a finish at 50 gives −50, clamped to 0,
        // and alpha 255; a finish at 150 gives 50 and alpha 205.
        int alpha = Math.max(255 - normalPercent, 0);
        lanse.getBackground()
                .setAlpha(alpha);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice on re-attach, which EventBus rejects; sticky events
        // are delivered during this call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(final String myEvent) {
        // A plain "logout" string event clears the badge at once.
        if (redDotView != null
                && TextUtils.equals("logout", myEvent)) {
            redDotView.setVisibility(GONE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMenuEvent(final HomeTopbarMenuEvent target) {
        if (target != null) {
            couponImageView.setVisibility(target.visible ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(target.title)) {
                ImageLoader.loadForContext(context, target.title)
                        .into(couponImageView);
            }

            couponImageView.setOnClickListener(target.clickListener);

            // 搜索展开时动态更新宽度
            if (searchEditText.getVisibility() == View.VISIBLE && companyTextView.getAlpha() == 0f) {
                int couponWidth = 0;
                if (couponImageView.getVisibility() == View.VISIBLE) {
                    couponWidth = couponImageView.getWidth();
                }
                int searchWidth = getResources().getDisplayMetrics().widthPixels - messageLayout.getWidth() - couponWidth - SizeUtils.dp2px(34);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
                params.width = searchWidth;
                searchLayout.setLayoutParams(params);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(final TopNotice notice) {
        this.notice = notice;
        // A ViewStub can be inflated only once, so inflation happens just the first time a notice
        // with text arrives; the TextView is the first child of the inflated group.
        if (this.noticeTextView == null) {
            if (TextUtils.isEmpty(notice.text)) return;
            ViewStub noticeViewStub = findViewById(R.id.noticeTv);
            this.noticeTextView = (TextView) ((ViewGroup) noticeViewStub.inflate()).getChildAt(0);
        }

        // An empty text hides an already-inflated notice and shrinks the bar and the target margin
        // to match.
        if (TextUtils.isEmpty(notice.text)) {
            this.noticeTextView.setVisibility(GONE);
            updateHeight();
            updateContentMargin();

            return;
        }

        this.noticeTextView.setOnClickListener(v -> AppUrlUtils.openUrlIfValid(v.getContext(), notice.link, false));
        this.noticeTextView.setText(notice.text);

        final int normalHeight = this.noticeTextView.getLayoutParams().height;
        // Example: a 60 px notice height gives 30 px side padding and, with wrapHeight, 20 px side
        // margins.
        final int lrPadding = normalHeight / 2;

        // wrapHeight draws a rounded card with inset margins; otherwise a full-width strip has a
        // 2.5dp orange bar drawn as the left compound drawable.
        if (wrapHeight) {
            MarginLayoutParams lp = (MarginLayoutParams) this.noticeTextView.getLayoutParams();
            lp.leftMargin = lp.rightMargin = normalHeight / 3;
            this.noticeTextView.setPadding(lrPadding, 0, lrPadding, 0);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(ContextCompat.getColor(getContext(), R.color.zzc_yellow_fff3e6));
            shape.setCornerRadius(SizeUtils.dp2px(4));

            this.noticeTextView.setCompoundDrawables(null, null, null, null);
            this.noticeTextView.setBackground(shape);
        } else {
            MarginLayoutParams lp = (MarginLayoutParams) this.noticeTextView.getLayoutParams();
            lp.leftMargin = lp.rightMargin = 0;
            this.noticeTextView.setPadding(0, 0, lrPadding, 0);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(ContextCompat.getColor(getContext(), R.color.zzc_orange_ff8500));
            shape.setSize(SizeUtils.dp2px(2.5f), normalHeight);

            this.noticeTextView.setCompoundDrawablePadding(SizeUtils.dp2px(8));
            this.noticeTextView.setCompoundDrawablesWithIntrinsicBounds(shape, null, null, null);
            this.noticeTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.zzc_yellow_fff3e6));
        }


        // Showing or restyling the notice changes getContentHeight, so the bar height and the
        // target margin are recalculated.
        updateHeight();
        updateContentMargin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMessageEvent(final UserMessage message) {
        if (redDotView == null) return;
        // The badge is hidden with no message, an empty total, or no logged-in account.
        if (message == null
                || TextUtils.isEmpty(message.total)
                || !ZZCApplication.getInstance().getAccount().isLogined()) {
            redDotView.setVisibility(GONE);
            return;
        }
        int count = -1;
        try {
            // A total that is not a number is shown as is; numeric totals 1 to 99 are shown, 100
            // and above become an ellipsis, and 0 or less hides the badge. For example, "150"
            // becomes "···".
            count = Integer.parseInt(message.total);
        } catch (Exception e) {
            redDotView.setText(message.total);
            redDotView.setVisibility(VISIBLE);
            return;
        }
        if (count > 0) {
            if (count < 100)
                redDotView.setText(message.total);
            else
                redDotView.setText("···");
            redDotView.setVisibility(VISIBLE);
        } else {
            redDotView.setVisibility(GONE);
        }
    }

    /**
     * userAlpha only takes effect together with wrapHeight, forcing the bar visible. The stored
     * notice is replayed so its style matches the new wrapHeight.
     */
    public void setHeaderConfig(boolean wrapHeight, View target, boolean userAlpha) {
        this.wrapHeight = wrapHeight;
        this.marginTargetView = target;
        if (wrapHeight && userAlpha) {
            setVisibility(VISIBLE);
        }
        updateHeight();
        updateContentMargin();

        if (this.notice != null)
            onNoticeEvent(this.notice);
    }

    /**
     * A TextView marquee scrolls only while selected; this does nothing until the notice stub has
     * been inflated.
     */
    public void setMarqueeIfNeed(boolean selected) {
        if (this.noticeTextView != null)
            this.noticeTextView.setSelected(selected);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchKeyEvent(HomeSearchKeyEvent event) {
        if (event == null || TextUtils.isEmpty(event.keyword)) {
            return;
        }
        // Keywords from history become the hint, with searchHint kept in step; other keywords fill
        // the text. A null url keeps the previously stored searchUrlBean.
        if (event.fromHistory) {
            searchHint = TextUtils.isEmpty(event.keyword) ? ActivityUtils.getFragmentActivity(getContext()).getResources().getString(R.string.app_home_search_hint) : event.keyword;
            searchEditText.setHint(event.keyword);
        } else {
            searchEditText.setText(event.keyword);
        }
        if (event.url != null) {
            searchUrlBean = event.url;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateConfig(HomeConfig config) {
        // Only non-empty slogan strings replace the texts, so missing fields keep the layout's
        // defaults.
        if (config != null && config.slogan != null) {
            if (!TextUtils.isEmpty(config.slogan.company)) {
                companyTextView.setText(config.slogan.company);
            }
            if (!TextUtils.isEmpty(config.slogan.companyDesc)) {
                companyDescTextView.setText(config.slogan.companyDesc);
            }
        }

    }
}
