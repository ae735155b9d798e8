/*
 * Renders the "mine" screen as a vertical list whose rows come from an activity-scoped
 * MineLogoutViewModel and are drawn by the holder types registered on a TalentSupportAdapter.
 * initView inflates the layout, sizes the bottom tab background for the navigation bar, builds the
 * list and binds the view model; listObserver pushes type 2 list entities into the adapter, and
 * queryObserver opens returned links. Resume, visibility changes and language events ask the view
 * model to rebuild its items, and the view model drives a progress dialog through this class's
 * IProgressDialog methods. unregisterEvents undoes the EventBus registration and both observers.
 */
package com.zentaFen.feature.mine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;

import com.zentaFen.R;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.mine.holder.MineHeaderHolderNew;
import com.zentaFen.feature.mine.holder.MineLoginInfoCardHolder;
import com.zentaFen.feature.mine.holder.MineLoginServiceCardHolder;
import com.zentaFen.feature.mine.holder.MineLogoutHolder;
import com.zentaFen.feature.mine.model.MineLogoutQueryBean;
import com.zentaFen.feature.mine.model.MineLogoutViewModel;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineLogoutLayoutNew implements IMineLayout, View.OnClickListener, IProgressDialog, IPanelHeightTarget {

    // 内容部分
    public RecyclerView recyclerView;

    public final MineFragment fragment;

    public final Activity activity;

    // 根视图
    public ViewGroup rootView;


    // 主页的适配器
    public TalentSupportAdapter adapter;

    // MVVM
    public MineLogoutViewModel viewModel;

    public ZZCProgressDialog progressDialog;

    /**
     * The activity is read once here and initView uses it at once, so the fragment must already be
     * attached.
     */
    public MineLogoutLayoutNew(MineFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        initView();
    }

    /**
     * Only type 2 entities reach the adapter, which takes the list through setData; other types, a
     * null entity and any delivery before the adapter is set are ignored.
     */
    public final Observer<ActionEntity<List>> listObserver = new Observer<ActionEntity<List>>() {
        @Override
        public void onChanged(@Nullable ActionEntity<List> data) {
            if (data == null) return;
            if (recyclerView == null || recyclerView.getAdapter() == null) return;
            switch (data.type) {
                case 2:
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        TalentSupportAdapter adapter = (TalentSupportAdapter) recyclerView.getAdapter();
                        adapter.setData(data.value);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * A non-null result opens its link through AppUrlUtils.routeAndOpen; a null value, such as the
     * one unregisterEvents writes, is ignored.
     */
    public final Observer<MineLogoutQueryBean> queryObserver = new Observer<MineLogoutQueryBean>() {
        @Override
        public void onChanged(@Nullable MineLogoutQueryBean data) {
            if (data == null) return;
            if (recyclerView == null || recyclerView.getAdapter() == null) return;
            AppUrlUtils.routeAndOpen(activity, data.link);
        }
    };

    @Override
    public void onKeyboardShowing(boolean show) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Rebuilds the items on every change, whatever the visible flag, and clears the list's
        // bottom margin.
        viewModel.buildMineItems();
        resetBottomMargin();
    }

    public void onPanelVisibilityChanged(boolean show) {
        // Only the showing side resets the margin; hiding the panel leaves it as it is.
        if (!show) return;
        resetBottomMargin();
    }

    @Override
    public void refreshHeight(int height) {
    }

    @Override
    public void onResume() {
        viewModel.buildMineItems();
    }

    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        if (viewModel != null) {
            viewModel.getActionData().removeObserver(listObserver);
        }

        if (viewModel != null) {
            // Clearing the stored query result before removing the observer means an observer
            // attached later to this activity-scoped view model does not receive the old link and
            // open it again; the current observer gets the null and ignores it.
            viewModel.getQueryResult().setValue(null);
            viewModel.getQueryResult().removeObserver(queryObserver);
        }
    }

    @Override
    public void initView() {
        // Runs before inflation and before any view is created, so whatever it applies to the
        // activity is already in place for the layout below.
        LanguageManager.getInstance().applyLocale(activity);
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_mine_logout_new1, null);
        // 底部装饰条
        setupTabBarInsets();

        ///////////////////////////////////////////////////////
        recyclerView = rootView.findViewById(R.id.rlLogout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TalentSupportAdapter();
        // These four holder classes are the row types this list is set up to show.
        adapter.registerHolder(MineHeaderHolderNew.class);
        adapter.registerHolder(MineLoginInfoCardHolder.class);
        adapter.registerHolder(MineLoginServiceCardHolder.class);
        adapter.registerHolder(MineLogoutHolder.class);
        // 绑定适配器
        recyclerView.setAdapter(adapter);
        bindViewModels();
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * ---ViewModelBind---
     */
    public final void bindViewModels() {
        if (activity == null) return;
        if (!(activity instanceof FragmentActivity)) return;
        viewModel = ViewModelProviders.of((FragmentActivity) activity).get(MineLogoutViewModel.class);
        viewModel.getActionData().observe(((FragmentActivity) activity), listObserver);
        viewModel.getQueryResult().observe(((FragmentActivity) activity), queryObserver);
        // Hands this layout to the view model as its IProgressDialog, so showProgress and
        // dismissProgress are called from there.
        viewModel.setProgressDialog(this);
    }

    @Override
    public ViewGroup getLayout() {
        return rootView;
    }

    @Override
    public void onClick(View view) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean event) {
        //只处理语言切换事件
        if (event.getType() > 2) {
            // Items are rebuilt only once both the adapter and view model exist.
            if (null != adapter && null != viewModel)
                viewModel.buildMineItems();
        }
    }

    private void setupTabBarInsets() {
        // 透视底部导航栏处理
        View tabLayout = rootView.findViewById(R.id.tab_bg);
        if (tabLayout == null) return;
        int originHeight = activity.getResources().getDimensionPixelSize(R.dimen.app_tabbar_height);
        // Same inset handling as the logged-in layout: the height is this base plus max(0, bottom
        // inset), updated by the listener and given a first value by the posted call.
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

    public final void applyTabBarPadding(View tabBar, int tabHeight) {
        int insetBottom = SystemBarInsetsUtils.getNavigationBarHeight(activity);
        SystemBarInsetsUtils.setHeight(tabBar, tabHeight + Math.max(0, insetBottom));
    }

    /**
     * Always sets the margin to 0; the cast needs recyclerView's layout params to be
     * RelativeLayout.LayoutParams, otherwise it throws ClassCastException.
     */
    public final void resetBottomMargin() {
        if (null == recyclerView) return;
        int bottomMargin = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        recyclerView.setLayoutParams(layoutParams);
    }

    private ZZCProgressDialog createProgressDialog() {
        return new ZZCProgressDialog(activity);
    }

    @Override
    public void showProgress(String message) {
        // The dialog is created on first use and then reused; the message updates on every call
        // even while it is showing, and show is skipped when it is already showing or the activity
        // is finishing.
        if (null == progressDialog) {
            progressDialog = createProgressDialog();
        }
        progressDialog.setMessage(message);
        if (!isProgressShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgress() {
        // Dismisses only when the dialog is showing and the activity is not finishing; the
        // instance is kept for the next showProgress.
        if (isProgressShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
