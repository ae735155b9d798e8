/*
 * Drives a home-screen header made from a merged layout: company slogan, a search box, a message
 * badge, a coupon icon and a notice strip that is created only when needed. Its heights come from
 * the status bar inset plus two dimension resources, and they are placed through two guidelines.
 * Each inset update, whether at construction, from the insets listener or from the posted refresh,
 * goes through applyInset. setHeaderState stores the mode in shared fields, then resizes the view
 * and copies its content height into the content view's top margin. While attached, it receives
 * EventBus events that update the badge, coupon, notice, search hint and slogan.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.content.Intent;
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

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.home.bean.TopNotice;
import com.zentaFen.feature.home.event.HomeSearchKeyEvent;
import com.zentaFen.feature.homenative.bean.HomeConfig;
import com.zentaFen.feature.homenative.bean.HomeTopbarMenuEvent;
import com.zentaFen.feature.homenative.search.HomeSearchActivity;
import com.zentaFen.feature.homenative.search.bean.UrlBean;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most state is kept in public fields, so the event handlers and the sizing methods read the same
 * values regardless of which one ran last.
 */
public class HomeTopbarView extends ConstraintLayout {

    /**
     * Top inset in pixels as last passed to applyInset; resolveTopInset keeps it at or above the
     * activity's status bar height.
     */
    public int statusBarInset;
    public TextView companyText;
    public TextView companyDescText;

    public LinearLayout searchLayout;
    public EditText searchEdit;
    public RelativeLayout messageLayout;
    public TextView redDotText;
    public ImageView couponIcon;

    /**
     * Set only by history keyword events; openSearch uses it as the condition for sending the hint
     * as the keyword.
     */
    public String searchKeyword;
    /**
     * Last non-null search URL received; later events without a URL keep it.
     */
    public UrlBean searchTarget;

    /**
     * Last notice received, kept so setHeaderState can restyle it for the current mode.
     */
    public TopNotice notice;
    /**
     * Stays null until a notice with non-empty text inflates the stub.
     */
    public TextView noticeText;

    public int searchHeight;

    public Guideline expandedGuideline;
    public Guideline searchGuideline;

    /**
     * Set by setHeaderState; it switches height between WRAP_CONTENT and a computed value and
     * picks the notice styling.
     */
    public boolean compact;

    /**
     * View whose top margin follows getContentHeight; null until setHeaderState supplies it.
     */
    public View contentView;
    public int topbarHeight;
    public boolean isCollapsed;

    public final Context context;

    public HomeTopbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With this view as root the merge children are attached directly, and they must exist
        // before initViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.view_home_topbar_merge, this);
        this.context = context;
        initViews();
    }

    private void initViews(){
        companyText = findViewById(R.id.companyTv);
        companyDescText = findViewById(R.id.companyDescTv);

        ImageView searchView = findViewById(R.id.iv_search);
        searchEdit = findViewById(R.id.et_search);
        messageLayout = findViewById(R.id.rl_message);
        redDotText = findViewById(R.id.tv_red_dot);

        searchLayout = findViewById(R.id.ll_search);
        couponIcon = findViewById(R.id.iv_bar_coupon);

        // The header starts invisible and fully transparent; in this class only the compact branch
        // of setHeaderState shows it.
        setAlpha(0);
        setVisibility(INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);

        expandedGuideline = findViewById(R.id.guideline);

        topbarHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        searchHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_search_height);
        searchGuideline = findViewById(R.id.guideline_search);

        // The first pass uses inset 0, so the activity's status bar height is used. updateHeight
        // does nothing while getLayoutParams() is still null, so the posted refreshInset repeats
        // the pass after the view has been added to its parent.
        applyInset(resolveTopInset(0));
        SystemBarInsetsUtils.setStatusBarInsetsListener(this, this::onInsetsChanged);
        post(this::refreshInset);

        searchLayout.setOnClickListener(this::onSearchClick);
        searchEdit.setOnFocusChangeListener(this::onSearchFocusChange);
        messageLayout.setOnClickListener(this::onMessageClick);

        // Shows the badge from the last known count. EventBus is not registered yet, because
        // that only happens on attach.
        onUserMessageEvent(UserMessage.getCurrent());
    }

    // Never smaller than the activity's status bar height
    private int resolveTopInset(int insetTop){
        return Math.max(insetTop, SystemBarInsetsUtils.getStatusBarHeightOfActivity(ActivityUtils.getFragmentActivity(getContext())));
    }

    /**
     * Worked example: with inset 24, searchHeight 100 and topbarHeight 50, the expanded guideline
     * sits at 124 and the search guideline at 74. A collapsed header caps its max height, while an
     * expanded one sets an explicit height.
     */
    private void applyInset(int insetTop){
        statusBarInset = insetTop;
        expandedGuideline.setGuidelineBegin(getExpandedHeight());
        searchGuideline.setGuidelineBegin(getCollapsedHeight());

        if(isCollapsed){
            limitHeight();
        }else{
            updateHeight();
        }
        updateContentMargin();
    }

    public int getCollapsedHeight(){
        return statusBarInset + topbarHeight;
    }

    /**
     * The base is the expanded guideline's begin value. A visible notice adds its declared layout
     * height, not its measured one, plus 10dp in compact mode. Without a notice, compact mode
     * subtracts 5dp instead. Example: base 124 and notice 60 give 184 normally, or 184 plus 10dp
     * when compact.
     */
    public int getContentHeight(){
        int topBarH = getGuidelineBegin();
        if(noticeText != null && noticeText.getVisibility() != GONE){
            int noticeH = noticeText.getLayoutParams().height;
            int ret = topBarH + noticeH;
            return compact?(ret + SizeUtils.dp2px(10)):ret;
        }
        return compact?topBarH - SizeUtils.dp2px(5):topBarH;
    }

    public int getExpandedHeight(){
        return statusBarInset + searchHeight;
    }

    /**
     * Returns the value applyInset last wrote, so getContentHeight works before layout has run.
     */
    public int getGuidelineBegin(){
        LayoutParams params = (LayoutParams) expandedGuideline.getLayoutParams();
        return params.guideBegin;
    }

    public int getStatusBarInset(){
        return statusBarInset;
    }

    /**
     * The reported inset is raised to the status bar height before it is applied.
     */
    public final void onInsetsChanged(View view, int insetTop, WindowInsetsCompat insets){
        int resolvedInset = resolveTopInset(insetTop);
        applyInset(resolvedInset);
    }

    /**
     * Reuses the stored inset, so this only raises it if the activity's status bar height is now
     * larger.
     */
    public final void refreshInset(){
        applyInset(resolveTopInset(statusBarInset));
    }

    public final void onSearchClick(View v){
        openSearch();
    }

    public final void onSearchFocusChange(View v, boolean hasFocus){
        if(hasFocus){
            openSearch();
        }
    }

    /**
     * A logged-in user goes to the message page, and the message count is flagged for refresh.
     * Anyone else is sent to login.
     */
    public final void onMessageClick(View v){
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        if (ZZCApplication.getInstance().getAccount().isLogined()) {
            AppUrlUtils.openUrlIfValid(activity, NetConfig.getBookUrl() + "/account/message/index", false);
            UserMessage.markShouldUpdate();
        }else{
            LoginActivity.launchLoginWithFlags(activity, "", false, false, "");
        }
    }

    public void setHeaderState(boolean compact, View contentView, boolean collapsed){
        this.compact = compact;
        this.contentView = contentView;
        this.isCollapsed = collapsed;

        // Compact mode makes the header opaque and visible. If it is also collapsed, the search
        // and message row and both company texts are hidden and the mask image is swapped.
        // Non-compact mode keeps the hidden, transparent state set in initViews.
        if(compact){
            setAlpha(1);
            setBackground(null);

            if(collapsed){
                findViewById(R.id.ll_search_message).setVisibility(INVISIBLE);
                companyText.setVisibility(INVISIBLE);
                companyDescText.setVisibility(INVISIBLE);
                ((ImageView)findViewById(R.id.bgMask)).setImageResource(R.drawable.ic_home_header_mask1_place);
            }
            setVisibility(VISIBLE);
        }

        if(!collapsed){
            updateHeight();
        }else{
            limitHeight();
        }
        updateContentMargin();

        // The stored notice is replayed so its margins, padding and background match the new
        // compact setting.
        if(notice !=null){
            onNoticeEvent(notice);
        }
    }

    public final void openSearch() {
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        Intent intent = new Intent(activity, HomeSearchActivity.class);
        // The hint is sent only after a history keyword has set searchKeyword; typed text in the
        // field is not sent.
        if(!TextUtils.isEmpty(searchKeyword) && !TextUtils.isEmpty(searchEdit.getHint())){
            intent.putExtra("keyword", searchEdit.getHint());
        }
        if(searchTarget != null){
            intent.putExtra("data", searchTarget);
        }
        activity.startActivity(intent);
        // Passing 0 and 0 turns off the enter and exit transition animations.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach can happen more than once, and EventBus throws if the same subscriber registers
        // twice. Because several handlers are sticky, each attach replays their latest events.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String evtType){
        if(redDotText == null)return;
        if(TextUtils.equals("logout", evtType)){
            redDotText.setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMenuEvent(HomeTopbarMenuEvent event){
        if(event == null) return;
        // The title is loaded as an image into the icon, and the click listener is replaced each
        // time, even with null.
        couponIcon.setVisibility(event.visible? VISIBLE:GONE);
        if(!TextUtils.isEmpty(event.title))
            ImageLoader.loadForContext(context, event.title).into(couponIcon);
        couponIcon.setOnClickListener(event.clickListener);
        // Resize the search box to fill the space left by the message and coupon icons
        if(searchEdit.getVisibility() == View.VISIBLE && companyText.getAlpha() == 0) {
            // getWidth() returns 0 before layout, so the width falls back to the full remaining
            // space in that case. Example: 1080 - 120 for the message - 90 for the coupon - 34dp.
            int couponW = couponIcon.getVisibility() == View.VISIBLE ? couponIcon.getWidth() : 0;
            int searchW = getResources().getDisplayMetrics().widthPixels - messageLayout.getWidth() - couponW - SizeUtils.dp2px(34);
            LinearLayout.LayoutParams searchP = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
            searchP.width = searchW;
            searchLayout.setLayoutParams(searchP);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(TopNotice notice){
        this.notice = notice;
        if(noticeText == null){
            // An empty notice that arrives before any inflation is still stored but changes
            // nothing else.
            if (TextUtils.isEmpty(notice.text)) return;
            ViewStub viewStub = findViewById(R.id.noticeTv);
            noticeText = (TextView) ((ViewGroup)viewStub.inflate()).getChildAt(0);
        }
        // Hiding the notice removes its height from getContentHeight, so height and margin are
        // recomputed.
        if(TextUtils.isEmpty(notice.text)){
            noticeText.setVisibility(GONE);
            updateHeight();
            updateContentMargin();
            return;
        }
        noticeText.setOnClickListener(view -> AppUrlUtils.openUrlIfValid(view.getContext(), notice.link, false));
        noticeText.setText(notice.text);
        int noticeH = noticeText.getLayoutParams().height;
        // Example: for a declared height of 60, the padding is 30, and in compact mode each side
        // margin is 20.
        int noticePadding = noticeH / 2;
        if(compact){
            MarginLayoutParams mp = (MarginLayoutParams) noticeText.getLayoutParams();
            mp.leftMargin = mp.rightMargin = (noticeH / 3);
            noticeText.setPadding(noticePadding, 0, noticePadding, 0);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(ContextCompat.getColor(getContext(), R.color.zzc_yellow_fff3e6));
            gd.setCornerRadius(SizeUtils.dp2px(4));
            // Clears the orange bar that non-compact styling sets on the left, since the same view
            // can switch between modes.
            noticeText.setCompoundDrawables(null, null, null, null);
            noticeText.setBackground(gd);
        }else{
            MarginLayoutParams mp = (MarginLayoutParams) noticeText.getLayoutParams();
            mp.leftMargin = mp.rightMargin = 0;
            noticeText.setPadding(0, 0, noticePadding, 0);
            // Thin orange bar on the left of the notice
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(ContextCompat.getColor(getContext(), R.color.zzc_orange_ff8500));
            // The bar is 2.5dp wide and as tall as the notice.
            gd.setSize(SizeUtils.dp2px(2.5f), noticeH);
            noticeText.setCompoundDrawablePadding(SizeUtils.dp2px(8));
            noticeText.setCompoundDrawablesWithIntrinsicBounds(gd, null, null, null);
            noticeText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.zzc_yellow_fff3e6));
        }
        updateHeight();
        updateContentMargin();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchKeyEvent(HomeSearchKeyEvent event){
        // Empty keywords are ignored, so the field keeps its current hint or text.
        if(event == null || TextUtils.isEmpty(event.keyword)) return;
        if(event.fromHistory){
            // History keywords become the hint and mark searchKeyword; other keywords are typed
            // into the field as text.
            searchKeyword = TextUtils.isEmpty(event.keyword)? ActivityUtils.getFragmentActivity(getContext()).getResources().getString(R.string.app_home_search_hint): event.keyword;
            searchEdit.setHint(event.keyword);
        }else searchEdit.setText(event.keyword);
        if(event.url != null) searchTarget = event.url;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateConfig(HomeConfig config){
        if(config == null) return;
        HomeConfig.Slogan slogan = config.slogan;
        if(slogan == null) return;
        // Each slogan text is replaced only when its new value is non-empty, otherwise the
        // previous text stays.
        if(!TextUtils.isEmpty(slogan.company)){
            companyText.setText(config.slogan.company);
        }
        if(!TextUtils.isEmpty(config.slogan.companyDesc)){
            companyDescText.setText(config.slogan.companyDesc);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMessageEvent(UserMessage userMessage){
        if(redDotText == null)return;
        // The badge is hidden for a missing count, an empty total or a logged-out user.
        if(userMessage == null || TextUtils.isEmpty(userMessage.total) || !ZZCApplication.getInstance().getAccount().isLogined()) {
            redDotText.setVisibility(GONE);
        }else{
            try{
                // A count from 1 to 99 is shown as is, 100 or more shows dots, and 0 or less hides
                // the badge. A total that fails to parse, such as "abc", is shown unchanged.
                int total = Integer.parseInt(userMessage.total);
                if(total > 0){
                    if(total < 100)
                        redDotText.setText(userMessage.total);
                    else redDotText.setText("···");
                    redDotText.setVisibility(View.VISIBLE);
                }else redDotText.setVisibility(GONE);
            } catch (Exception e) {
                redDotText.setText(userMessage.total);
                redDotText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateHeight(){
        ViewGroup.LayoutParams params = getLayoutParams();
        // Has no effect until the view has layout parameters from its parent.
        if(params == null) return;
        if(compact){
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            params.height = getContentHeight();
        }
        setLayoutParams(params);
    }

    public final void limitHeight(){
        // Example: if 70dp is 210px and the inset is 72, the max height is 138; it is floored at 0
        // for large insets.
        setMaxHeight(Math.max(0, SizeUtils.dp2px(70) - statusBarInset));
    }

    public final void updateContentMargin(){
        if(contentView != null){
            ViewGroup.LayoutParams cp = contentView.getLayoutParams();
            // Only margin-capable layout params are changed; other kinds are left as they are.
            if(cp instanceof MarginLayoutParams){
                ((MarginLayoutParams)cp).topMargin = getContentHeight();
            }
        }
    }

    public void setMarqueeIfNeed(boolean enable){
        // Marks the notice as selected, which lets a TextView set to marquee ellipsizing scroll
        // its text.
        if(noticeText != null)
            noticeText.setSelected(enable);
    }
}
