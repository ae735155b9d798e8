/*
 * Shows a question-and-answer feed in a pull-to-refresh RecyclerView, fed by a QAViewModel shared
 * at activity scope. onViewCreated registers on EventBus, then initContent sets up the view model
 * observers, requests details for the account's group and registers the item holders, and
 * initTopbar sizes the top bar for status-bar insets and attaches the scroll listener. The view
 * model's full list replaces all adapter items, while category and footer objects replace single
 * items in place. Pull-to-refresh, the "login"/"logout" strings and a chosen group all end in
 * refreshData, which posts events with argument 1; reaching the bottom posts the same events with
 * argument 2. Whether RecommendEvent and ReadyEvent or TopicEvent are posted depends on
 * isWenDaCircle on the current account.
 */
package com.zentaFen.feature.driving.qa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.driving.DrivingGroupFragment;
import com.zentaFen.feature.driving.qa.fragment.SelectGroupDialogFragment;
import com.zentaFen.feature.driving.qa.holder.CategoriesHolder;
import com.zentaFen.feature.driving.qa.holder.ExperiencesRankDetailsEHolder;
import com.zentaFen.feature.driving.qa.holder.FooterHolder;
import com.zentaFen.feature.driving.qa.holder.GroupDetailsHolder;
import com.zentaFen.feature.driving.qa.holder.GroupListHolder;
import com.zentaFen.feature.driving.qa.holder.GroupTitleHolder;
import com.zentaFen.feature.driving.qa.holder.RecommendHolder;
import com.zentaFen.feature.driving.qa.holder.TopicHolder;
import com.zentaFen.feature.driving.qa.holder.UnAnswerQuestionDetailsHolder;
import com.zentaFen.feature.driving.qa.holder.UsePhasesListHolder;
import com.zentaFen.feature.driving.qa.repository.bean.Categories;
import com.zentaFen.feature.driving.qa.repository.bean.FooterStatus;
import com.zentaFen.feature.driving.qa.repository.bean.GroupList;
import com.zentaFen.feature.driving.qa.repository.bean.ReadyEvent;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendEvent;
import com.zentaFen.feature.driving.qa.repository.bean.TopicEvent;
import com.zentaFen.feature.driving.qa.viewmodel.QAViewModel;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.widget.recyclerview.TalentAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 问答
 */
public class QAFragment extends SubHomeNativeFragment
{
    public static final String TAG = "QAFragment";

    /**
     * Scoped to the activity, so any fragment of the same activity asking for QAViewModel gets
     * this same instance and its LiveData.
     */
    public QAViewModel viewModel;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public ViewGroup topbarLayout;
    public View statusView;

    /**
     * Zero means no color was set; initTopbar reads it once, so setTopbarBackgroundColor must be
     * called before the view is created to take effect.
     */
    @ColorInt
    public int backgroundColor;
    /**
     * Stays false unless a background color is set, so the tab-style calls below never get a dark
     * flag in that case.
     */
    public boolean isDarkTopbar;// 是否是深色模式
    public TopbarEvent topbarEvent;

    private void initViewModel()
    {
        viewModel = ViewModelProviders.of(getActivity()).get(QAViewModel.class);

        // Observing with the fragment as owner means onItemsChanged runs only while the fragment
        // is started, and the observer is removed when the fragment is destroyed.
        viewModel.getListData().observe(this, this::onItemsChanged);
    }

    private void loadGroupList()
    {
        // The first load uses refreshQADetails, while later reloads in refreshData use
        // loadQADetails; the group id is null after a logout clears it.
        viewModel.refreshQADetails(ZZCApplication.getInstance().getAccount().getGroupId());
    }

    private void initTopbar()
    {
        topbarLayout = findViewById(R.id.topbarLayout);
        statusView = findViewById(R.id.v_status);

        // Returning here also skips the scroll listener below, so without a top bar there is
        // neither fading nor loading when the list reaches the bottom.
        if(topbarLayout == null)
        {
            return;
        }

        // Captured once, so every inset pass sets base plus inset instead of adding to a height
        // already grown: with a base of 150 and an inset of 60, each pass sets 210.
        int layoutHeight = SystemBarInsetsUtils.getLayoutHeight(topbarLayout, getResources().getDimensionPixelSize(R.dimen.app_topbar_height));

        SystemBarInsetsUtils.setStatusBarInsetsListener(topbarLayout, (view, topInset, insets) -> applyInsets(layoutHeight, view, topInset, insets));

        topbarLayout.setOnClickListener(this);

        if(backgroundColor != 0)
        {
            // A color not judged light shows the status-bar strip and later lets the parent's tabs
            // switch to the dark style.
            isDarkTopbar = !StatusBarUtils.isLightColor(backgroundColor, 60);
            if(statusView != null)
            {
                statusView.setVisibility(isDarkTopbar ? View.VISIBLE : View.GONE);
            }
            topbarLayout.setBackgroundColor(backgroundColor);
        }

        topbarEvent = new TopbarEvent(String.valueOf(R.string.customservice_title));
        topbarEvent.setLeftWidth(20);
        topbarEvent.setHeight(70);
        topbarEvent.setOpacity(1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            private float scrollOffset;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked only when scrolling settles, so a fling past the bottom asks for more
                // data once, after it stops.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    if(ViewUtils.isScrolledToBottom(recyclerView))
                    {
                        // States 2, 3 and 4 block another request; this listener sets 4 when
                        // offline and 2 before posting, so repeated stops at the bottom post at
                        // most once until the view model changes the state.
                        if(getViewModel().getFooterStatus().footer_state != 2 && getViewModel().getFooterStatus().footer_state != 3 && getViewModel().getFooterStatus().footer_state != 4)
                        {
                            if(!NetworkUtils.isConnected())
                            {
                                getViewModel().setFooterState(4);
                                return;
                            }

                            getViewModel().setFooterState(2);

                            // Same choice of events as in refreshData, but with argument 2 instead
                            // of 1.
                            if(!ZZCApplication.getInstance().getAccount().isWenDaCircle())
                            {
                                // publish event
                                RecommendEvent.post(2);
                                ReadyEvent.post(2);
                            }
                            else
                            {
                                TopicEvent.post(2);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                // Uses the absolute offset from the RecyclerView rather than summing dy, so the
                // top bar alpha follows the real position even after the items are replaced.
                scrollOffset = recyclerView.computeVerticalScrollOffset();

                updateTopbarAlpha(scrollOffset, topbarLayout, topbarEvent);
            }
        });
    }

    private void initContent()
    {
        View view = getView();
        if(view == null) return;

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();

        // The view model must be assigned before the two observe calls that read it; those
        // callbacks cast getAdapter, and observers do not fire before the fragment starts, which
        // comes after the adapter is set below.
        initViewModel();
        observeCategories();
        observeFooterStatus();

        loadGroupList();

        TalentAdapter adapter = new TalentAdapter();
        adapter.registerHolder(GroupDetailsHolder.class);
        adapter.registerHolder(GroupTitleHolder.class);
        adapter.registerHolder(GroupListHolder.class);
        adapter.registerHolder(ExperiencesRankDetailsEHolder.class);
        adapter.registerHolder(RecommendHolder.class);
        adapter.registerHolder(UnAnswerQuestionDetailsHolder.class);
        adapter.registerHolder(UsePhasesListHolder.class);
        adapter.registerHolder(CategoriesHolder.class);
        adapter.registerHolder(TopicHolder.class);
        adapter.registerHolder(FooterHolder.class);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void onItemsChanged(List arrayList)
    {
        // Stops the refresh header as soon as a list arrives, which may be earlier than the 2000
        // ms delay set in refreshData.
        refreshLayout.finishRefresh();
        ((TalentAdapter) recyclerView.getAdapter()).setItems(arrayList);
    }

    private void onRefresh(RefreshLayout refreshLayout)
    {
        refreshData();
    }

    public static QAFragment newInstance(String title)
    {
        QAFragment fragment = new QAFragment();

        Bundle bundle = new Bundle();
        bundle.putString("page_title", title);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void updateTopbarAlpha(float offset, ViewGroup topbarLayout, TopbarEvent topbarEvent)
    {
        super.updateTopbarAlpha(offset, topbarLayout, topbarEvent);

        // Casts the parent, so this fragment must sit inside a DrivingGroupFragment. The tabs turn
        // dark only with a dark top bar past half opacity: alpha 0.7 gives true, 0.4 gives false,
        // and the alpha is passed on either way.
        DrivingGroupFragment parentFragment = (DrivingGroupFragment) getParentFragment();
        parentFragment.updateTabStyle(isDarkTopbar && this.topbarLayout != null && this.topbarLayout.getAlpha() > 0.5, this.topbarLayout.getAlpha());
    }


    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_qa;
    }

    @Override
    public void onClick(View v)
    {
    }

    /** 刷新 Footer 状态 */
    public final void observeFooterStatus()
    {
        viewModel.getFooterData().observe(this, this::updateFooter);
    }

    /** 更新问答分类 */
    public final void observeCategories()
    {
        viewModel.getCategoriesData().observe(this, this::updateCategories);
    }

    public final void updateCategories(Categories bean)
    {
        ((TalentAdapter) recyclerView.getAdapter()).updateItem(bean);
    }

    /**
     * 刷新 Footer 状态
     * */
    public final void updateFooter(FooterStatus footerState)
    {
        ((TalentAdapter)recyclerView.getAdapter()).updateItem(footerState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregistering on destroy pairs with the isRegistered check in onViewCreated, so a
        // recreated view does not register this fragment twice.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event)
    {
        // Login reloads the feed for the new account from the top.
        if(TextUtils.equals("login", event))
        {
            ViewUtils.scrollToTop(recyclerView);
            refreshData();
        }
        else if(TextUtils.equals("logout", event))
        {
            ViewUtils.scrollToTop(recyclerView);

            // Clearing the group before refreshData makes the reload ask for details with a null
            // group id.
            ZZCApplication.getInstance().getAccount().setGroupId(null);
            ZZCApplication.getInstance().getAccount().setGroupName(null);

            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectGroup(GroupList.GroupCountry groupCountry)
    {
        // Posted by SelectGroupDialogFragment when another group is picked; the choice is stored
        // on the account before the reload so that refreshData reads the new id.
        ZZCApplication.getInstance().getAccount().setGroupId(groupCountry.id);
        ZZCApplication.getInstance().getAccount().setGroupName(groupCountry.name);

        refreshData();

        // The dialog is found by its tag and closed here, since picking a different group does not
        // close it by itself.
        if(getActivity() instanceof AppCompatActivity)
        {
            SelectGroupDialogFragment dialogFragment = (SelectGroupDialogFragment) ((AppCompatActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(SelectGroupDialogFragment.TAG);
            if(dialogFragment != null)
            {
                dialogFragment.dismiss();
            }
        }
    }

    private QAViewModel getViewModel()
    {
        return viewModel;
    }

    @Override
    public boolean isPageVisible()
    {
        // Both the user-visible hint from the pager and the superclass check must hold.
        return getUserVisibleHint() && super.isPageVisible();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The guard keeps a second onViewCreated on the same instance from registering it twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        initContent();
        initTopbar();
    }

    public final void applyInsets(int topbarHeight, View view, int topInset, WindowInsetsCompat insets)
    {
        // The top bar grows by the inset so its content sits below the status bar, and the strip
        // view takes exactly the inset height.
        SystemBarInsetsUtils.setHeight(view, topbarHeight + topInset);
        SystemBarInsetsUtils.setHeight(statusView, topInset);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser)
        {
            // Restores the dark tab style when this page comes back into view; a light top bar
            // makes no call here.
            if(isDarkTopbar && topbarLayout != null && topbarLayout.getAlpha() > 0.5)
            {
                ((DrivingGroupFragment) getParentFragment()).updateTabStyle(true, topbarLayout.getAlpha());
            }
        }
    }

    /**
     * 刷新数据
     * */
    public final void refreshData()
    {
        // On no network the refresh header is closed as failed and nothing is loaded.
        if(!checkNetwork())
        {
            refreshLayout.finishRefresh(false);
            return;// 断网
        }

        // Closes the header after 2000 ms even if no list arrives; onItemsChanged may close it
        // earlier.
        refreshLayout.finishRefresh(2000);
        viewModel.loadQADetails(ZZCApplication.getInstance().getAccount().getGroupId());

        if(!ZZCApplication.getInstance().getAccount().isWenDaCircle())
        {
            RecommendEvent.post(1);// publish event
            ReadyEvent.post(1);// publish event
        }
        else
        {
            TopicEvent.post(1);
        }
    }

    public void setTopbarBackgroundColor(@ColorInt int color)
    {
        // Only stored; initTopbar applies it when the view is created.
        backgroundColor = color;
    }
}
