/*
 * Shows a driving group-chat page with a rotating message ticker at the top and a bottom sheet
 * listing groups underneath. Two activity-scoped view models load the messages and the group list,
 * and their LiveData observers feed the results into the adapters and into the loading, error and
 * content views. A weak-referencing Handler drives two timers. One rotates the ticker every two
 * seconds. The other reloads the group list every fifteen seconds while logged in. Visibility
 * callbacks start these timers when the page is on top and cancel them when it is not, and
 * EventBus login or logout strings reload everything.
 */
package com.zentaFen.feature.driving.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatListData;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatListData.GroupListBean;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatListData.Warning;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatListViewModel;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatMessageData;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatMessageData.AdminInfoBean;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatMessageData.MessageListBean;
import com.zentaFen.feature.driving.chat.model.DrivingGroupChatMessageViewModel;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.ui.BaseActivity;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊Native组件
 *
 */
public class DrivingGroupChatFragment extends SubHomeNativeFragment {

    public final static String CHAT_TAG = "DrivingGroupChat";

    /**
     * Handler `what` codes. Scroll ticks call rotateMessages and refresh ticks call
     * refreshListData; see DrivingGroupChatHandler.dispatchMessage.
     */
    public final static int MSG_SCROLL = 0;
    public final static int MSG_REFRESH = 1;
    /**
     * Scroll ticks fire every 2000 ms. List refreshes fire after 15000 ms, and each successful
     * list update re-arms that refresh.
     */
    public final static int SCROLL_DELAY_MS = 2000;
    public final static int REFRESH_DELAY_MS = 15000;

    // TopBar相关控件
    @Nullable
    public TopbarEvent topbarEvent;
    /**
     * Read only by initTopbar; a value of 0 skips the status placeholder decision, so
     * setTopbarColor must run before initTopbar to have an effect.
     */
    @ColorInt
    public int statusBarColor;
    @Nullable
    public ViewGroup topbarLayout;
    @Nullable
    public View statusView;
    /**
     * Last top inset passed to applyInsets, reused whenever the peek height is recomputed without
     * a new inset.
     */
    public int systemBarInset;
    public int topbarHeight;
    public int tabBarHeight;

    public String pageTitle;
    public NetErrorPage netErrorPage;
    public View loadingView;

    public SmartRefreshLayout refreshLayout;
    public ViewGroup contentLayout;
    /**
     * Original top padding of the content layout, captured once so applyInsets can add inset and
     * topbar height to it without accumulating.
     */
    public int contentPaddingTop;

    public TextView messageHeaderTitle;
    public TextView messageAdminView;
    public TextView messageAdminTips;
    public TextView listHeaderTitle;
    public TextView channelPushView;

    public View messageBgView;
    public ViewGroup messageBgLayout;
    public ViewGroup messageLayout;
    public ViewGroup listLayout;
    public ImageView listArrow;
    public RecyclerView messageRecycler;
    public RecyclerView listRecycler;

    public BottomSheetBehavior bottomSheet;
    /**
     * Height reserved for the message ticker area, subtracted from the screen height when
     * computing the bottom sheet peek height.
     */
    public int messageHeight;

    public DrivingGroupChatListViewModel listViewModel;
    public DrivingGroupChatMessageViewModel messageViewModel;

    public DrivingGroupChatListAdapter listAdapter;
    public DrivingGroupChatMessageAdapter messageAdapter;

    public LinearLayoutManager messageLayoutManager;
    public LinearLayoutManager listLayoutManager;

    /**
     * Full message set from the last load. displayedMessages is the list actually bound to the
     * adapter and grows or rotates one item per tick; both are guarded by lock.
     */
    public List<MessageListBean> messages;
    public List<MessageListBean> displayedMessages;
    /**
     * Current position for scrollToNextMessage, wrapping to 0 past the last adapter item.
     */
    public int scrollIndex;
    /**
     * Index into messages of the next item appended once displayedMessages already holds every
     * message; reset to 0 on each new message load.
     */
    public int rotateIndex;

    /**
     * Created lazily by scheduleScroll or scheduleRefresh; the cancel methods do nothing while it
     * is still null.
     */
    public DrivingGroupChatHandler handler;
    public AnimatorSet animatorSet;

    // 警告
    public Warning warning;

    /**
     * 构造Fragment
     */
    public static DrivingGroupChatFragment newInstance(String pageTitle) {
        // The title travels through the arguments Bundle under "page_title" and is read back by
        // readArguments in onActivityCreated.
        DrivingGroupChatFragment f = new DrivingGroupChatFragment();

        Bundle bd = new Bundle();
        bd.putString("page_title", pageTitle);
        f.setArguments(bd);

        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_driving_group_chat;
    }

    /**
     * 初始化页面
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Setup order matters: contentLayout and its padding are read before initTopbar, because
        // applyInsets pads the content from them. The view models are attached before refreshAll,
        // because the refresh methods return early while they are null.
        super.onActivityCreated(savedInstanceState);

        // 注册消息
        EventBus.getDefault().register(this);

        // 读取参数
        readArguments();

        // 内容区域
        contentLayout = findViewById(R.id.vg_content);
        // A missing content layout counts as zero padding, so the peek height and insets still
        // compute.
        contentPaddingTop = contentLayout == null ? 0 : contentLayout.getPaddingTop();
        topbarHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        // 初始化Topbar
        initTopbar();

        // 刷新组件
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads both messages and list; each observer callback calls
        // finishRefresh to stop the spinner.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // 消息头部
        messageHeaderTitle = findViewById(R.id.tv_message_header_title);
        messageAdminView = findViewById(R.id.tv_message_header_admin);
        messageAdminTips = findViewById(R.id.tv_message_header_admin_tips);
        listHeaderTitle = findViewById(R.id.tv_list_header_title);
        channelPushView = findViewById(R.id.channelPushTv);
        channelPushView.setOnClickListener(this);
        // Chooses the "my" or "hot" header text from the login state; onMainEvent repeats this on
        // login or logout.
        updateListHeaderTitle();

        // 消息滚动内容
        messageBgLayout = findViewById(R.id.rl_message_bg_before);
        messageLayout = findViewById(R.id.ll_message);

        // 群列表
        listLayout = findViewById(R.id.ll_list);
        messageRecycler = findViewById(R.id.rv_message);
        listRecycler = findViewById(R.id.rv_list);
        messageBgView = findViewById(R.id.v_message_bg_before);
        listArrow = findViewById(R.id.iv_list_arrow);

        // 滚动组件
        bottomSheet = BottomSheetBehavior.from(listLayout);
        // With collapse skipped and hiding disabled, the sheet moves between its peek height and
        // fully expanded.
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.setHideable(false);
        // 设置最小显示高度
        messageHeight = getResources().getDimensionPixelSize(R.dimen.driving_group_chat_message_height);
        // The tab bar height comes from the tab background view's layout, falling back to the app
        // dimension; onTopInsetChanged may replace it later.
        tabBarHeight = SystemBarInsetsUtils.getLayoutHeight(findViewById(R.id.tab_bg), this.getResources().getDimensionPixelSize(R.dimen.app_tabbar_height));
        // initTopbar's earlier updatePeekHeight call returned early because bottomSheet was still
        // null, so the first real peek height is set here.
        updatePeekHeight(systemBarInset);

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The arrow hint shows only while the sheet rests collapsed and hides once it is
                // fully expanded; other states leave it unchanged.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        listArrow.setVisibility(View.INVISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        listArrow.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Fades the ticker as the sheet rises: offset 0 at peek gives alpha 1, offset 1
                // when expanded gives alpha 0, and offset 0.4 gives 0.6. Offsets outside 0..1 are
                // clamped.
                float value = 1f - slideOffset;
                if (value < 0.0f) {
                    value = 0.0f;
                } else if (value > 1.0f) {
                    value = 1.0f;
                }

                if (messageLayout != null) {
                    messageLayout.setAlpha(value);
                }
            }
        });

        // Drag scrolling is disabled so the user cannot move the ticker; its position changes only
        // through scrollToPositionWithOffset calls in this class.
        messageLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        messageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messageRecycler.setLayoutManager(messageLayoutManager);

        listLayoutManager = new LinearLayoutManager(activity);
        listLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listRecycler.setLayoutManager(listLayoutManager);

        messageRecycler.setItemAnimator(new DefaultItemAnimator());

        messageAdapter = new DrivingGroupChatMessageAdapter(activity);
        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int holder, Object... arg) {
                // The click position can map to no item, for example after a rotation, so a null
                // item is ignored.
                MessageListBean message = messageAdapter.getItem(holder);
                if (message == null) {
                    return;
                }

                AppUrlUtils.openUrlIfValid(getMessageActivity(), message.getUrl(), false);
            }
        });
        messageRecycler.setAdapter(messageAdapter);

        messages = new ArrayList<>();
        displayedMessages = new ArrayList<>();
        // The adapter is bound to displayedMessages itself, so every later add or remove on that
        // list must be followed by a matching notify call.
        messageAdapter.setData(displayedMessages);

        listAdapter = new DrivingGroupChatListAdapter(activity);
        listAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int holder, Object... arg) {
                GroupListBean group = listAdapter.getItem(holder);
                if (group == null) {
                    return;
                }

                // Opens the group's channel_url; openUrlIfValid receives the URL as stored, with
                // no checks here.
                AppUrlUtils.openUrlIfValid(getListActivity(), group.channel_url, false);
            }
        });
        listRecycler.setAdapter(listAdapter);

        // 监听数据变化
        observeViewModels();

        // 数据初始化
        refreshAll();
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        // Title priority: the topbar event's title, then the title passed to newInstance, then the
        // superclass default.
        if (topbarEvent != null && !TextUtils.isEmpty(topbarEvent.getTitle())) {
            return topbarEvent.getTitle();
        }

        if (!TextUtils.isEmpty(pageTitle)) {
            return pageTitle;
        }

        return super.getPageTitle(context);
    }

    @Override
    public void onTopInsetChanged(int top, int sh) {
        // The second argument replaces the tab bar height, and the peek height is recomputed with
        // the last known top inset.
        tabBarHeight = sh;
        updatePeekHeight(systemBarInset);
    }

    private BaseActivity getMessageActivity() {
        return activity;
    }

    private BaseActivity getListActivity() {
        return activity;
    }

    public final void initTopbar() {
        // Either view may be absent from the layout; applyInsets and SystemBarInsetsUtils are
        // called with them regardless.
        topbarLayout = findViewById(R.id.topbarLayout);
        statusView = findViewById(R.id.v_status);
        if (null != topbarLayout) {
            topbarLayout.setOnClickListener(this);

            // 计算Topbar高度
            topbarHeight = SystemBarInsetsUtils.getLayoutHeight(topbarLayout, topbarHeight);
            // Later inset dispatches reach applyInsets through onInsetsApplied, so the zero inset
            // applied next is only a starting state.
            SystemBarInsetsUtils.setStatusBarInsetsListener(topbarLayout, this::onInsetsApplied);

            // 应用初始边距
            applyInsets(0);

            // 根据状态栏颜色决定是否显示状态栏占位
            if (0 != statusBarColor) {
                // With a light status bar color, the status placeholder is hidden; with a dark one
                // it is shown.
                boolean isChanged = StatusBarUtils.isLightColor(statusBarColor, 60);
                if (null != statusView) {
                    statusView.setVisibility(isChanged ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            applyInsets(0);
        }
    }

    /**
     * With contentPaddingTop 0, inset 60 and topbar 120, the topbar becomes 180 tall, the status
     * view 60, and the content gets 180 top padding.
     */
    public final void applyInsets(int top) {
        systemBarInset = top;
        SystemBarInsetsUtils.setHeight(topbarLayout, topbarHeight + top);
        SystemBarInsetsUtils.setHeight(statusView, top);
        if (contentLayout != null) {
            contentLayout.setPadding(0, contentPaddingTop + top + topbarHeight, 0, 0);
        }
        updatePeekHeight(top);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments, pageTitle stays null and getPageTitle falls back to the other
        // sources.
        if (null == bundle) {
            return;
        }

        pageTitle = bundle.getString("page_title");
    }

    public final void updateListHeaderTitle() {
        if (listHeaderTitle == null) {
            return;
        }

        if (isLoggedIn()) {
            listHeaderTitle.setText(getString(R.string.driving_group_chat_list_header_title_my));
        } else {
            listHeaderTitle.setText(getString(R.string.driving_group_chat_list_header_title_hot));
        }
    }

    /**
     * Peek height is whatever the screen leaves after padding, inset, topbar, ticker and tab bar.
     * For example, 2000 − 0 − 60 − 120 − 400 − 150 leaves 1270. Negative results are floored at 0.
     */
    public final void updatePeekHeight(int top) {
        if (null == bottomSheet) {
            return;
        }
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics();
        int maxHeight = metrics.heightPixels;
        int height = maxHeight - contentPaddingTop - top - topbarHeight - messageHeight - tabBarHeight;
        bottomSheet.setPeekHeight(Math.max(0, height));
    }

    @Override
    public boolean isPageVisible() {
        // The page counts as visible only when the user-visible hint is also set, which matters
        // for pager-hosted fragments.
        return getUserVisibleHint() && super.isPageVisible();
    }

    public final boolean isLoggedIn() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }

    private void observeViewModels() {
        // Both view models are obtained from the activity and observed with the activity
        // lifecycle, so they outlive this fragment's view; onDestroy removes the observers
        // explicitly.
        messageViewModel = ViewModelProviders.of(activity).get(DrivingGroupChatMessageViewModel.class);
        // 数据监听
        messageViewModel.getLiveData().observe(activity, messageObserver);

        listViewModel = ViewModelProviders.of(activity).get(DrivingGroupChatListViewModel.class);
        // 数据监听
        listViewModel.getLiveData().observe(activity, listObserver);
    }

    public final void refreshAll() {
        // Messages load first, then the list. The list refresh also cancels any pending timed list
        // refresh, so a manual reload does not double up.
        refreshMessageData();
        refreshListData();
    }

    private void refreshMessageData() {
        if (messageViewModel == null || messageAdapter == null) {
            return;
        }

        // Loading UI replaces content only when both adapters are empty, so reloading an
        // already-filled page leaves its content in place.
        showLoading();

        messageViewModel.loadData();
    }

    private void refreshListData() {
        if (listViewModel == null || listAdapter == null) {
            return;
        }

        cancelRefreshMessages();

        showLoading();

        listViewModel.loadData();
    }

    /**
     * The show* and set*Visible methods lock on the fragment, while message lists lock on the
     * separate lock object.
     */
    private synchronized void showLoading() {
        if (messageAdapter == null || listAdapter == null) {
            return;
        }

        // The full-page loading, error and toast states apply only while both adapters are empty;
        // with any data present, content stays visible.
        if (messageAdapter.getItemCount() <= 0 && listAdapter.getItemCount() <= 0) {
            setContentVisible(false);
            setLoadingVisible(true);
            setNetErrorVisible(false);
        } else {
            showContent();
        }
    }

    private synchronized void showNetError() {
        if (messageAdapter == null || listAdapter == null) {
            return;
        }

        if (messageAdapter.getItemCount() <= 0 && listAdapter.getItemCount() <= 0) {
            setContentVisible(false);
            setLoadingVisible(false);
            setNetErrorVisible(true);
        } else {
            showContent();
        }
    }

    private synchronized void showLoadError() {
        if (messageAdapter == null || listAdapter == null) {
            return;
        }

        if (messageAdapter.getItemCount() <= 0 && listAdapter.getItemCount() <= 0) {
            // The load error toast appears only while the page is on top and nothing has loaded
            // yet.
            if (isTopVisible()) {
                ToastUtils.showRes(R.string.mine_login_load_data_error_tips, 1);
            }
        }
    }

    private synchronized void showContent() {
        setContentVisible(true);
        setLoadingVisible(false);
        setNetErrorVisible(false);
    }

    private synchronized void setContentVisible(boolean isVisible) {
        if (contentLayout == null) {
            return;
        }
        contentLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private synchronized void setLoadingVisible(boolean isVisible) {
        if (loadingView == null) {
            // The stub is inflated only when the view must be shown; hiding before inflation is a
            // no-op, and later calls reuse the inflated view.
            if (!isVisible) {
                return;
            }
            ViewStub vsPage = findViewById(R.id.loadingLayout);
            loadingView = vsPage.inflate();
        }

        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private synchronized void setNetErrorVisible(boolean isVisible) {
        if (netErrorPage == null) {
            if (!isVisible) {
                return;
            }

            ViewStub vsPage = findViewById(R.id.netErrorLayout);
            netErrorPage = (NetErrorPage) vsPage.inflate();
            // Inflated once; its retry listener reloads both data sources through refreshAll.
            netErrorPage.setOnErrorPageListener(v -> {
                // 重新请求
                refreshAll();
            });
        }

        netErrorPage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Guards messages, displayedMessages and rotateIndex shared by updateMessageData and
     * rotateMessages.
     */
    public final Object lock = new Object();

    public final ActionObserver<DrivingGroupChatMessageData> messageObserver = new ActionObserver<DrivingGroupChatMessageData>() {
        @Override
        public void onChanged(@Nullable ActionEntity<DrivingGroupChatMessageData> dataActionEntity) {
            // The pull-to-refresh spinner is stopped for every callback, including null ones and
            // status events.
            finishRefresh();

            if (dataActionEntity == null) {
                return;
            }

            // Type 1 carries a status action for handleMessageEvent and type 2 carries loaded
            // data; other types are ignored.
            switch (dataActionEntity.type) {
                case 1:
                    handleMessageEvent(dataActionEntity);
                    break;
                case 2:
                    updateMessageData(dataActionEntity.value);
                    break;
            }
        }
    };

    public final ActionObserver<DrivingGroupChatListData> listObserver = new ActionObserver<DrivingGroupChatListData>() {
        @Override
        public void onChanged(@Nullable ActionEntity<DrivingGroupChatListData> dataActionEntity) {
            finishRefresh();

            if (dataActionEntity == null) {
                return;
            }

            switch (dataActionEntity.type) {
                case 1:
                    handleListEvent(dataActionEntity);
                    break;
                case 2:
                    updateListData(dataActionEntity.value);
                    break;
            }
        }
    };

    private void finishRefresh() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.finishRefresh();
    }

    public final void handleMessageEvent(ActionEntity<DrivingGroupChatMessageData> dataActionEntity) {
        if (dataActionEntity == null) {
            return;
        }
        // Action 0 shows loading; actions 1 through 7 show the error page and toast, both only
        // when nothing is loaded yet. Other actions do nothing.
        switch (dataActionEntity.action) {
            case 0:
                showLoading();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                showNetError();
                showLoadError();
                break;
            case 5:
            case 6:
            case 7:
                showNetError();
                showLoadError();
                break;
            default:
                break;
        }
    }

    public final void handleListEvent(ActionEntity<DrivingGroupChatListData> dataActionEntity) {
        if (dataActionEntity == null) {
            return;
        }

        switch (dataActionEntity.action) {
            case 0:
                showLoading();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                showNetError();
                showLoadError();
                break;
            case 5:
            case 6:
            case 7:
                showNetError();
                showLoadError();
                break;
            default:
                break;
        }
    }

    public final void updateListData(DrivingGroupChatListData data) {
        // Results can arrive after the activity is finishing or destroyed, and then nothing is
        // touched.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        if (data == null || messageHeaderTitle == null || listAdapter == null) {
            showNetError();
            return;
        }

        messageHeaderTitle.setText(getString(R.string.driving_group_chat_header_title, data.driverCount));
        listAdapter.setData(data.groupList);

        DrivingGroupChatListData.ChannelPush channelPush = data.channelPush;
        // The push link shows only when both text and URL are present; the URL is stored as the
        // view tag for onClick.
        if (channelPush == null || TextUtils.isEmpty(channelPush.text) || TextUtils.isEmpty(data.channelPush.url)) {
            channelPushView.setVisibility(View.GONE);
        } else {
            channelPushView.setTag(data.channelPush.url);
            channelPushView.setText(data.channelPush.text);
            channelPushView.setVisibility(View.VISIBLE);
        }

        // A warning whose dialog is already showing is not replaced. A new one is taken only when
        // it has both text and button text.
        if (warning == null || !warning.isShowing) {
            DrivingGroupChatListData.Warning w = data.warning;
            if (w != null && !TextUtils.isEmpty(w.text) && !TextUtils.isEmpty(data.warning.button)) {
                warning = data.warning;
            }
        }
        // The warning is shown now if the page is on top; otherwise updateVisibility shows it when
        // the page returns.
        if (isTopVisible()) {
            showWarningDialog();
        }

        showContent();
        // Re-arms the 15 s list reload, which scheduleRefresh skips when logged out.
        scheduleRefresh();
    }

    public final void updateMessageData(DrivingGroupChatMessageData data) {
        if (data == null || messageAdminView == null || messageAdminTips == null || messageAdapter == null || messages == null || displayedMessages == null) {
            showNetError();
            return;
        }

        AdminInfoBean admin = data.getAdminInfo();
        if (admin == null) {
            // Without admin info, the admin entry and its unread tip are hidden and the click
            // handler is removed.
            messageAdminView.setText("");
            messageAdminView.setOnClickListener(null);
            messageAdminView.setVisibility(View.GONE);
            messageAdminTips.setVisibility(View.GONE);
        } else {
            messageAdminView.setText(getString(R.string.driving_group_chat_header_admin));
            messageAdminView.setOnClickListener(v -> {
                String url = admin.getUrl();
                AppUrlUtils.openUrlIfValid(activity, url, false);
            });
            messageAdminView.setVisibility(View.VISIBLE);
            // The unread tip is shown only when the admin info reports unread items.
            messageAdminTips.setVisibility(admin.isHasUnread() ? View.VISIBLE : View.GONE);
        }

        synchronized (lock) {
            // The pending tick is cancelled and displayedMessages emptied, so the ticker refills
            // from the first new message instead of mixing in old ones.
            cancelScrollMessages();
            rotateIndex = 0;
            messages.clear();
            List<MessageListBean> list = data.getMessageList();
            if (list != null) {
                messages.addAll(list);
            }
            displayedMessages.clear();
            messageAdapter.notifyDataSetChanged();
        }

        showContent();

        // If the background hint layer is still showing, the hint animation reveals the messages
        // when it ends or is cancelled, and the ticker is started here while the page is on top.
        // Otherwise the messages are shown directly and the ticker is started here.
        if (messageBgLayout.getVisibility() == View.VISIBLE) {
            if (isTopVisible()) {
                playHintAnimation();
                scheduleScroll();
            }
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            scheduleScroll();
        }
    }

    // 逐条加入消息，显示满后移除最早一条并循环追加
    public final void rotateMessages() {
        // Called from the handler tick; returning early here stops the tick chain, since only the
        // end of this method reschedules.
        if (messageLayoutManager == null || messageRecycler == null || messageAdapter == null) {
            return;
        }
        if (messages == null || messages.isEmpty() || displayedMessages == null) {
            return;
        }

        synchronized (lock) {
            int nums = messages.size();
            int shows = displayedMessages.size();
            // Filling phase: the next unseen message is appended at the index equal to the current
            // display size, and the view scrolls to it.
            if (nums > shows) {
                displayedMessages.add(messages.get(shows));
                messageAdapter.notifyItemInserted(shows);
                messageLayoutManager.scrollToPositionWithOffset(shows, 0);
            } else {
                // The index wraps when it reaches the message count. It can also exceed a shorter
                // new message list before the reset in updateMessageData takes effect.
                if (rotateIndex >= nums) {
                    rotateIndex = 0;
                }
                // In the full phase the display size equals the message count, so after one
                // removal and one append the new item sits at nums − 1.
                int last = nums - 1;
                displayedMessages.remove(0);
                messageAdapter.notifyItemRemoved(0);

                displayedMessages.add(messages.get(rotateIndex));
                messageAdapter.notifyItemInserted(last);
                messageLayoutManager.scrollToPositionWithOffset(last, 0);
                rotateIndex++;
            }
        }

        // Each tick schedules the next, so the ticker keeps running every 2 s until a cancel call
        // removes the pending message.
        scheduleScroll();
    }

    public final void scrollToNextMessage() {
        if (messageLayoutManager == null || messageRecycler == null || messageAdapter == null) {
            return;
        }

        int nums = messageAdapter.getItemCount();
        if (nums > 0) {
            // With three items, scrollIndex moves 0, 1, 2 and then wraps to 0.
            scrollIndex = scrollIndex + 1;
            if (scrollIndex >= nums) {
                scrollIndex = 0;
            }

            messageLayoutManager.scrollToPositionWithOffset(scrollIndex, 0);
            scheduleScroll();
        }
    }

    public final synchronized void playHintAnimation() {
        if (messageBgLayout == null || messageBgView == null || messageLayout == null) {
            return;
        }

        // The hint layer is hidden for good by showMessageLayout, so after its first end or cancel
        // every later call returns here.
        if (messageBgLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        if (animatorSet != null) {
            // Cancelling a running set fires its cancel listener, which calls showMessageLayout.
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = null;
        }

        float onAnimation = 1.2f;
        // Four keyframes over 3000 ms give three 1 s segments: grow to 1.2×, shrink back, then
        // hold at 1.0× before the end listener fires.
        ObjectAnimator scrollAnimatorX = ObjectAnimator.ofFloat(messageBgView, "scaleX", 1.0f, onAnimation, 1.0f, 1.0f);
        ObjectAnimator scrollAnimatorY = ObjectAnimator.ofFloat(messageBgView, "scaleY", 1.0f, onAnimation, 1.0f, 1.0f);
        animatorSet = new AnimatorSet();

        animatorSet.play(scrollAnimatorX).with(scrollAnimatorY);
        animatorSet.setDuration(3000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showMessageLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                showMessageLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        animatorSet.start();
    }

    public final void showMessageLayout() {
        if (messageBgLayout == null || messageBgView == null || messageLayout == null) {
            return;
        }
        // Hides the hint layer and reveals the ticker; the animator's end and cancel listeners
        // both call it.
        messageBgView.clearAnimation();
        messageBgLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
    }

    public final void showWarningDialog() {
        // The isShowing flag stops a second dialog for the same warning; onWarningDismiss later
        // clears the warning entirely.
        if (warning == null || warning.isShowing) {
            return;
        }

        if (TextUtils.isEmpty(warning.text) || TextUtils.isEmpty(warning.button)) {
            return;
        }

        // Marked showing before the dialog opens, so a list update arriving meanwhile keeps this
        // warning instead of replacing it.
        warning.isShowing = true;
        AlertDialog dialog = new AlertDialog(getActivity());
        dialog.setTitle(null);
        dialog.setPositiveButton(warning.button, null);
        dialog.setNegativeButton(null, null);

        dialog.setOnDismissListener(this::onWarningDismiss);
        dialog.setOnShowListener((d) -> {
            // The message text is 18 dp and the view is 12 such units wide. At density 3 that is
            // 54 px text in a 648 px wide view, with 54 px padding above and below.
            int mSize = SizeUtils.dp2px(18);
            dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
            dialog.getMessageView().getLayoutParams().width = (mSize * 12);
            Rect paddingRect = new Rect(0, mSize, 0, mSize);
            dialog.setMessageFull(warning.text, Gravity.NO_GRAVITY, 0, ContextCompat.getColor(getActivity(), R.color.textColor_28), paddingRect);
        });
        dialog.show();
    }

    private void onInsetsApplied(View view, int top, WindowInsetsCompat insets) {
        applyInsets(top);
    }

    private void onRefresh(RefreshLayout layout) {
        refreshAll();
    }

    private void onWarningDismiss(DialogInterface dialog) {
        // Clearing the warning lets the next list update store and show a newly delivered warning.
        warning = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide, pause, resume and user-visible-hint changes all go through updateVisibility, which
        // starts or stops the timers.
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();

        updateVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        updateVisibility();
    }

    public final void updateVisibility() {
        // On top: play the pending hint, show any pending warning, restart the ticker and reload
        // the list, which also re-arms the timed refresh. Otherwise every pending handler message
        // is removed.
        if (isTopVisible()) {
            playHintAnimation();
            showWarningDialog();
            scheduleScroll();
            // 刷新列表数据
            refreshListData();
        } else {
            cancelAllMessages();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handler messages are cleared before the view models are detached, so no tick runs
        // against a detached fragment.
        EventBus.getDefault().unregister(this);

        // 释放定时任务
        cancelAllMessages();

        // 解除数据监听
        if (messageViewModel != null) {
            messageViewModel.cancelRequest();
            messageViewModel.getLiveData().removeObserver(messageObserver);
            // Clearing the LiveData action is done together with removing the observers, because
            // the view models are activity-scoped and outlive this fragment.
            messageViewModel.getLiveData().setAction(null);
        }
        if (listViewModel != null) {
            listViewModel.cancelRequest();
            listViewModel.getLiveData().removeObserver(listObserver);
            listViewModel.getLiveData().setAction(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        // Only the "login" and "logout" strings are handled. Login state changes the list header
        // and whether scheduleRefresh arms the timed reload.
        if (TextUtils.equals(event, "login") || TextUtils.equals(event, "logout")) {
            updateListHeaderTitle();
            refreshAll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channelPushTv:
                // The tag is the push URL set in updateListData; a missing tag passes null to
                // openUrlIfValid.
                AppUrlUtils.openUrlIfValid(activity, v.getTag() == null ? null : ((String) v.getTag()), false);
                break;
        }
    }

    // 定时任务
    public final synchronized void restartTimers() {
        scheduleScroll();
        scheduleRefresh();
    }

    public final synchronized void scheduleScroll() {
        // No ticker is scheduled for an empty message set; updateMessageData or a visibility
        // change starts it once messages exist.
        if (messageAdapter == null || messages == null || messages.isEmpty()) {
            return;
        }
        if (handler == null) {
            handler = new DrivingGroupChatHandler(this);
        }

        // Removing the pending scroll tick first keeps at most one scroll tick queued, whichever
        // path schedules it.
        cancelScrollMessages();
        handler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
    }

    public final synchronized void scheduleRefresh() {
        // Logged-out users get no periodic list reload; onMainEvent restarts the cycle after login
        // through refreshAll.
        if (!isLoggedIn()) {
            return;
        }

        if (handler == null) {
            handler = new DrivingGroupChatHandler(this);
        }
        cancelRefreshMessages();
        handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY_MS);
    }

    public final synchronized void cancelAllMessages() {
        if (null == handler) {
            return;
        }
        // A null token removes every pending message and callback, stopping both the ticker and
        // the list refresh.
        handler.removeCallbacksAndMessages(null);
    }

    public final synchronized void cancelRefreshMessages() {
        if (null == handler) {
            return;
        }
        handler.removeMessages(MSG_REFRESH);
    }

    public final synchronized void cancelScrollMessages() {
        if (null == handler) {
            return;
        }
        handler.removeMessages(MSG_SCROLL);
    }

    public static class DrivingGroupChatHandler extends Handler {
        /**
         * Holding the fragment weakly lets it be collected while messages are queued; a cleared
         * reference makes queued ticks do nothing.
         */
        public final WeakReference<DrivingGroupChatFragment> fragmentRef;

        public DrivingGroupChatHandler(DrivingGroupChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Ticks are dispatched here after the default dispatch, using the constants MSG_SCROLL
            // and MSG_REFRESH.
            super.dispatchMessage(msg);

            DrivingGroupChatFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SCROLL:
                    fragment.rotateMessages();
                    break;
                case MSG_REFRESH:
                    fragment.refreshListData();
                    break;
            }
        }
    }

    public void setTopbarColor(@ColorInt int bgColor) {
        // Only recorded here; initTopbar reads it to decide whether the status placeholder is
        // shown.
        statusBarColor = bgColor;
    }
}
