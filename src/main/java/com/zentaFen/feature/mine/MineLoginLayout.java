/*
 * Builds and drives the logged-in "mine" screen: it inflates the root layout, a vertical
 * RecyclerView backed by a MineLoginAdapter, a see-through top bar and a bottom tab background
 * sized for system insets, then binds activity-scoped view models. Data reaches the list through
 * dataObserver, which sends type 2 entities to populateAdapter and type 1 entities to
 * handleActionError. The first load runs ObtainMemberInfoAsyncTask, which shows cached data and
 * then sends a network request through reloadData; resume, pull-to-refresh, error retry and
 * language events also go through reloadData. Loading and error pages are ViewStubs inflated on
 * first need, and they take over the screen only while the adapter is empty. initView registers
 * with EventBus, and unregisterEvents undoes that and detaches the observer.
 */
package com.zentaFen.feature.mine;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.mine.holder.MineLoginHeaderHolder;
import com.zentaFen.feature.mine.item.MineLoginExtrasItem;
import com.zentaFen.feature.mine.item.MineLoginFooterItem;
import com.zentaFen.feature.mine.item.MineLoginHeaderItem;
import com.zentaFen.feature.mine.item.MineLoginItem;
import com.zentaFen.feature.mine.item.MineLoginOrderItem;
import com.zentaFen.feature.mine.item.MineLoginSectionItem;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginData;
import com.zentaFen.feature.mine.model.MineLoginDataSectionClass;
import com.zentaFen.feature.mine.model.MineLoginViewModel;
import com.zentaFen.feature.topbar.TopbarConfig;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.feature.topbar.TopbarMenuInfo;
import com.zentaFen.feature.topbar.TopbarMenuPresenter;
import com.zentaFen.model.Account;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.tool.AsyncTaskExecutor;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class MineLoginLayout implements IMineLayout, View.OnClickListener {

    public final MineFragment fragment;

    public final Activity activity;

    // 根视图、标题栏及刷新布局
    public ViewGroup rootView;
    public ViewGroup topbarLayout;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout rightLayout;
    public TopbarEvent topbarEvent;

    // 主页的适配器
    public MineLoginAdapter adapter;

    // 网络错误页及正在加载页面
    public NetErrorPage netErrorPage;
    public View loadingLayout;

    // 适配器数据回调及刷新的区域
    public RecyclerView recyclerView;

    // MVVM
    public MineLoginViewModel viewModel;
    public MineLoginBubbleDataViewModel bubbleViewModel;

    /**
     * Kept as a field so the same instance that bindViewModels registers can be removed again in
     * unregisterEvents.
     */
    public final ActionObserver<MineLoginData> dataObserver = entity -> onDataChanged(entity);

    /**
     * The activity is read once here and initView inflates with it straight away, so the fragment
     * must already be attached when this layout is built.
     */
    public MineLoginLayout(MineFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        initView();
    }

    /**
     * finishRefresh runs before the null check, so it happens on every delivery, including a null
     * one; types other than 1 and 2 change nothing else.
     */
    public final void onDataChanged(ActionEntity<MineLoginData> entity) {
        // 结束下拉刷新
        finishRefresh();
        if (entity == null) return;
        switch (entity.type) {
            case 2:
                // 刷新适配器
                populateAdapter(entity.value);
                break;

            case 1:
                // 错误回调
                handleActionError(entity);
                break;

            default:
                // 不分支
                break;
        }
    }

    /**
     * 刷新适配器中的数据
     */
    public final void populateAdapter(MineLoginData data) {
        // A null result falls back to showErrorState: the error page appears only if the list is
        // still empty, otherwise the previous items stay on screen.
        if (data == null || adapter == null) {
            showErrorState();
            return;
        }

        if (viewModel != null) {

            // 检查会员是否匹配
            ActionEntity<MineLoginData> mineLoginDataActionEntity = viewModel.getLiveData().getValue();
            if (mineLoginDataActionEntity != null &&
                    mineLoginDataActionEntity.value != null &&
                    mineLoginDataActionEntity.value.mMineLoginDataMember != null &&
                    !TextUtils.equals(mineLoginDataActionEntity.value.mMineLoginDataMember.userId,
                            ZZCApplication.getInstance().getAccount().getUserId())) {
                return;
            }
        }

        // 刷新标题栏
        setupTopbarMenu(data.topbarConfig);


        // 默认部分
        List<MineLoginItem> itemList = new ArrayList<>();
        // 标题部分
        itemList.add(new MineLoginHeaderItem(data));
        // 订单部分
        itemList.add(new MineLoginOrderItem(data));
        itemList.add(new MineLoginExtrasItem(data));

        // Sections are optional: with null mSections the list holds only header, order, extras and
        // footer (4 items), and with three sections it holds 7, the sections kept in their given
        // order between extras and footer.
        if (data.mSections != null) {
            // 子栏目部分
            for (MineLoginDataSectionClass section : data.mSections) {
                itemList.add(new MineLoginSectionItem(section));
            }
        }

        // 底部部分
        itemList.add(new MineLoginFooterItem(data));

        // 提交数据
        adapter.setData(itemList);

        // Hides any loading or error page and makes refreshLayout visible again, undoing what the
        // state methods may have set.
        showContent();
    }

    /**
     * Decides what a failure looks like: with an empty adapter the loading page is hidden and the
     * network error page shown; with items already listed, they stay visible, so a failed refresh
     * does not wipe the screen.
     */
    private void showErrorState() {
        if (adapter == null) return;
        if (adapter.getItemCount() <= 0) {
            setLoadingVisible(false);
            setNetErrorVisible(true);
        } else {
            showContent();
        }
    }

    private void showLoadError() {
        ToastUtils.showRes(R.string.mine_login_load_data_error_tips, Toast.LENGTH_LONG);
    }

    /**
     * Counterpart of showErrorState: the full-screen loading page appears only when nothing is
     * listed yet, so a reload over existing content keeps the list visible.
     */
    private void showLoadingState() {
        if (adapter == null) return;
        if (adapter.getItemCount() <= 0) {
            setLoadingVisible(true);
            setNetErrorVisible(false);
        } else {
            showContent();
        }
    }

    private void showContent() {
        setLoadingVisible(false);
        setNetErrorVisible(false);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The error page is a ViewStub inflated only on the first request to show it; a hide request
     * before that returns early. The inflated view is cached in netErrorPage and wired to
     * onNetErrorRetry, and showing it hides refreshLayout, while hiding it shows refreshLayout
     * again.
     */
    private void setNetErrorVisible(boolean visible) {
        if (netErrorPage == null) {
            if (!visible) return;
            netErrorPage = (NetErrorPage) ((ViewStub) rootView.findViewById(R.id.netErrorLayout)).inflate();
            netErrorPage.setOnErrorPageListener(view -> onNetErrorRetry(view));
        }

        netErrorPage.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Same lazy ViewStub pattern as setNetErrorVisible, except that refreshLayout visibility is
     * left alone.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingLayout == null) {
            if (!visible) return;
            loadingLayout = ((ViewStub) rootView.findViewById(R.id.loadingLayout)).inflate();
        }
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupTopbarMenu(TopbarConfig topbarConfig) {
        // Right-side buttons are built only when the config holds at least one menu entry; a tap
        // on an item opens that item's url through AppUrlUtils, and onItemEvent does nothing.
        if (topbarConfig != null && topbarConfig.rightMenus != null && topbarConfig.rightMenus.size() >= 1) {
            // 绘制头部右侧按钮
            TopbarMenuPresenter topbarMenuPresenter = new TopbarMenuPresenter();
            topbarMenuPresenter.setActivity(activity)
                    .setMenuInfos(topbarConfig.rightMenus)
                    .setDefaultIconRes(0, 0)
                    .setItemClickListener(new TopbarMenuPresenter.OnItemEventListener() {
                        @Override
                        public void onItemClick(View view, TopbarMenuInfo data, int position, boolean isCheckable) {
                            AppUrlUtils.routeAndOpen(activity, data.url);
                        }

                        @Override
                        public void onItemEvent(View view, TopbarMenuInfo data, int position, boolean isCheckable) {

                        }
                    })
                    .setMainContainer(rightLayout);
        }
    }

    /**
     * ---下拉刷新---
     */
    private void finishRefresh() {
        // Returns early while refreshLayout is unset, so it can be called from any path before
        // initView has finished.
        if (refreshLayout == null) return;
        refreshLayout.Q();
    }

    private void reloadData() {
        // With no view model (a host that is not a FragmentActivity) or no adapter, no request is
        // sent and only finishRefresh runs. Otherwise the loading state is applied and
        // requestMemberInfo is called; its result arrives later through dataObserver.
        if (viewModel == null || adapter == null) {
            finishRefresh();
            return;
        }
        showLoadingState();
        viewModel.requestMemberInfo();
    }

    private void handleActionError(ActionEntity<MineLoginData> entity) {
        if (entity == null) return;

        // Actions 1 to 4 and 6 to 8 show the error state plus a load-error toast; action 5 shows
        // the error state, logs the account out through Account.logout and shows the not-logged-in
        // toast instead; any other action changes nothing.
        switch (entity.action) {
            /**
             * 请求异常
             */
            case 1:
            case 2:
            case 3:
            case 4:
                showErrorState();
                showLoadError();
                break;

            /**
             * 未登录
             */
            case 5:
                showErrorState();
                Account.logout(activity);
                ToastUtils.showRes(R.string.mine_login_load_data_no_login_tips, Toast.LENGTH_LONG);
                break;

            case 6:
            case 7:
            case 8:
                showErrorState();
                showLoadError();
                break;
            default:
        }
    }

    public final void onNetErrorRetry(View v) {
        reloadData();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // 刷新信息
        if (adapter == null || bubbleViewModel == null) return;

        // 加载气泡
        bubbleViewModel.loadBubbleInfo();

        if (adapter.getItemCount() <= 0) {
            loadMemberInfo();
        }
    }

    /**
     * Starts the cache-then-network load on the thread pool of AsyncTaskExecutor.
     */
    public final void loadMemberInfo() {
        new AsyncTaskExecutor()
                .executeOnThreadPool(new ObtainMemberInfoAsyncTask(this), new Void[0]);
    }


    /**
     * Holds the layout through a WeakReference so a running task does not keep a discarded layout
     * alive, and each callback returns early once it has been collected. onPreExecute shows
     * loading, doInBackground reads cached data, and onPostExecute renders any cache before asking
     * for fresh data.
     */
    public static class ObtainMemberInfoAsyncTask extends AsyncTask<Void, Void, MineLoginData> {

        public final WeakReference<MineLoginLayout> layoutRef;

        public ObtainMemberInfoAsyncTask(MineLoginLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MineLoginLayout layout = layoutRef.get();
            if (layout == null) return;
            layout.showLoadingState();
        }

        @Override
        public MineLoginData doInBackground(Void... voids) {
            MineLoginLayout layout = layoutRef.get();
            if (layout == null) return null;
            // Any exception from loadCachedData, including one from a null viewModel, is printed
            // and becomes null, so onPostExecute skips the cached render and still reloads.
            try {
                return layout.viewModel.loadCachedData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(MineLoginData data) {
            super.onPostExecute(data);
            MineLoginLayout layout = layoutRef.get();
            if (layout == null) return;
            if (data != null) {
                layout.populateAdapter(data);
            }
            // reloadData runs even after cached data was rendered, so the cache only fills the
            // screen until the network answer replaces it; with no cache, the loading page stays
            // up until that answer arrives.
            layout.reloadData();
        }
    }

    /**
     * ---IMineLayout---
     */
    @Override
    public void onResume() {
        // Every resume sends a fresh member info request.
        reloadData();
    }

    @Override
    public void unregisterEvents() {
        // The view model is scoped to the activity and can outlive this layout, so its pending
        // requests are cancelled and dataObserver detached here; otherwise later results would
        // keep arriving into this layout.
        if (viewModel != null) {
            viewModel.cancelRequests();
            viewModel.getLiveData().removeObserver(dataObserver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // Pairs with the unregister call in unregisterEvents; onLanguageEvent receives events from
        // this point on.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_mine_login, null);

        // 底部装饰条
        setupTabBarInsets();

        /////////////////////// refreshLayout ///////////////////////
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // 监听刷新
        refreshLayout.M(refreshLayout -> onRefresh(refreshLayout));

        recyclerView = rootView.findViewById(R.id.rv_mine_login);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Leaves a 10dp gap below every item except the last adapter position and fills it in
        // onDraw with a light grey rectangle as wide as the child (margin is 0dp, so there is no
        // side inset).
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            public final int height = SizeUtils.dp2px(10f);
            public final int margin = SizeUtils.dp2px(0f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos != linearLayoutManager.getItemCount() - 1) {
                        outRect.bottom = height;
                    }
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int childCount = parent.getChildCount();
                    int lastIndex = childCount - 1;
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0xfff6f6f6);
                    // The skip here uses the last attached child, not the last adapter item, so
                    // with 3 children on screen gaps are painted under the first two only.
                    for (int i = 0; i < childCount; i++) {
                        if (i != lastIndex) {
                            View view = parent.getChildAt(i);
                            c.drawRect(view.getLeft() + margin, view.getBottom(), view.getRight() - margin, view.getBottom() + height, paint);
                        }
                    }
                }
            }

        });

        //////////////////// 透视图标题栏 //////////////////////
        topbarLayout = rootView.findViewById(R.id.topbarLayout);
        // The top bar starts from app_topbar_height, and SystemBarInsetsUtils derives the layout
        // height from it and applies it to topbarLayout.
        int originHeight = activity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height);

        // 适配状态栏
        int topPadding = SystemBarInsetsUtils.getLayoutHeight(topbarLayout, originHeight);
        SystemBarInsetsUtils.applyHeightInsetsWithTranslation(topbarLayout, topPadding);
        // A tap on the top bar reaches onClick, which scrolls the list back to the top.
        topbarLayout.setOnClickListener(this);

        rightLayout = rootView.findViewById(R.id.rightLayout);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightLayout.getLayoutParams();
        layoutParams.rightMargin = SizeUtils.dp2px(4f);
        // 默认标题
        topbarEvent = new TopbarEvent(String.valueOf(R.string.app_mine_title));
        topbarEvent.setLeftWidth(20f);
        topbarEvent.setHeight(70f);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 记录一下滑动距离
            public float scrollOffset;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 使用竖直方向总的偏移量
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                fragment.updateTopbarOnScroll(scrollOffset, topbarLayout, topbarEvent);
            }
        });

        ///////////////////// recyclerView /////////////////////////
        adapter = new MineLoginAdapter(activity);
        // 绑定适配器
        recyclerView.setAdapter(adapter);

        // View models are bound last: LiveData may deliver its current value during observe, and
        // populateAdapter then needs adapter, refreshLayout and rightLayout to exist already.
        bindViewModels();
    }

    /**
     * ---ViewModelBind---
     */
    private void bindViewModels() {
        // With no activity, or a host that is not a FragmentActivity, viewModel and
        // bubbleViewModel stay null, which makes reloadData and onVisibilityChanged return without
        // loading anything.
        if (activity == null) return;
        if (!(activity instanceof FragmentActivity)) return;
        // ViewModelProviders.of(activity) scopes both view models to the activity, so they are
        // shared with other users in that activity and outlive this layout.
        viewModel = ViewModelProviders.of(((FragmentActivity) activity)).get(MineLoginViewModel.class);
        viewModel.getLiveData().observe(((FragmentActivity) activity), dataObserver);
        bubbleViewModel = ViewModelProviders.of(((FragmentActivity) activity)).get(MineLoginBubbleDataViewModel.class);
    }

    @Override
    public ViewGroup getLayout() {
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.topbarLayout) {
            ViewUtils.scrollToTop(recyclerView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean event) {
        //只处理语言切换事件
        if (event.getType() > 2) {
            reloadData();
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        reloadData();
    }

    private void setupTabBarInsets() {
        // 透视底部导航栏处理
        View tabLayout = rootView.findViewById(R.id.tab_bg);
        if (tabLayout == null) return;
        int originHeight = activity.getResources().getDimensionPixelSize(R.dimen.app_tabbar_height);
        // The tab background height is this base height plus the bottom navigation inset clamped
        // at zero: a base of 150 px and an inset of 63 px give 213 px. The listener recomputes it
        // whenever insets change, and the posted call sets a first value from
        // getNavigationBarHeight on a later main-thread pass.
        final int tabHeight = SystemBarInsetsUtils.getLayoutHeight(tabLayout, originHeight);

        // 底部额外高度
        SystemBarInsetsUtils.setNavigationBarInsetsListener(
                tabLayout,
                (view, bottomInset, insets) -> {
                    SystemBarInsetsUtils.setHeight(view, tabHeight + Math.max(0, bottomInset));
                }
        );

        tabLayout.post(() -> applyTabBarPadding(tabLayout, tabHeight));
    }

    private void applyTabBarPadding(View tabBar, int tabHeight) {
        int insetBottom = SystemBarInsetsUtils.getNavigationBarHeight(activity);
        SystemBarInsetsUtils.setHeight(tabBar, tabHeight + Math.max(0, insetBottom));
    }

    /**
     * Turns flipping on or off only on the first MineLoginHeaderHolder among the attached
     * children; if the header is scrolled off screen, or nothing is attached, nothing changes.
     */
    public void updateHeaderHolder(boolean show) {
        if (recyclerView == null) {
            return;
        }

        // 使用 RecyclerView.LayoutManager 遍历子 View
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() <= 0) return;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child != null) {
                // 通过 ViewHolder 获取
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder instanceof MineLoginHeaderHolder) {
                    ((MineLoginHeaderHolder) holder).setFlipping(show);
                    break;
                }
            }
        }

    }

}
