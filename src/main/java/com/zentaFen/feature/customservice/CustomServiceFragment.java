/*
 * Runs the customer-service home tab: a pull-to-refresh list plus a top bar whose look follows the
 * scroll position and whose left and right menus come from view-model config. onViewCreated builds
 * the views, then binds the view model, then loads data; loading needs the view model that
 * bindViewModel assigns. The view model is scoped to the host activity, and its home data decides
 * between the list, a lazily inflated loading view and an error page. Pull-to-refresh, the error
 * page's retry and some language events all reload through refreshHome. Red-dot state is reloaded
 * each time the fragment resumes or becomes unhidden.
 */
package com.zentaFen.feature.customservice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.TopbarConfig;
import com.zentaFen.feature.customservice.support.holder.CSAllAskHolder;
import com.zentaFen.feature.customservice.support.holder.CSBottomServiceCodeHolder;
import com.zentaFen.feature.customservice.support.holder.CSFeedbackHolder;
import com.zentaFen.feature.customservice.support.holder.CSHeadHolder;
import com.zentaFen.feature.customservice.support.holder.CSMarqueeHolder;
import com.zentaFen.feature.customservice.support.holder.CSQuestionHolder;
import com.zentaFen.feature.customservice.support.holder.CSToolsHolder;
import com.zentaFen.feature.customservice.viewmodel.CSViewModel;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.language.widget.TextView;
import com.zentaFen.feature.react.csp.CustomServicePopupLauncher;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.feature.topbar.TopbarMenuInfo;
import com.zentaFen.feature.topbar.TopbarMenuPresenter;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomServiceFragment extends SubHomeNativeFragment {

    public static final String PAGE_NAME = "customer_service_page";

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public ViewGroup topbarLayout;
    public TopbarEvent topbarEvent;
    public LinearLayout leftLayout, rightLayout;

    public NetErrorPage errorPage;
    public View loadingView;

    public CSViewModel viewModel;


    public static CustomServiceFragment newInstance() {
        return new CustomServiceFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is assigned only in bindViewModel, so until then the guard skips the red-dot
        // reload.
        if (viewModel != null) {
            viewModel.loadRedDots(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (viewModel != null) {
                viewModel.loadRedDots(false);
            }
        }
    }

    @Override
    public boolean isPageVisible() {
        // Visible only when the inherited hiddenChanged flag is true and the superclass check also
        // passes.
        return hiddenChanged && super.isPageVisible();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_customservice_index;
    }

    @Override
    public void onClick(View v) {

    }

    public void initViews() {
        recyclerView = findViewById(R.id.listRv);
        refreshLayout = findViewById(R.id.refreshLayout);
        initTopbar();

        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(CSHeadHolder.class);
        adapter.register(CSMarqueeHolder.class);
        adapter.register(CSQuestionHolder.class);
        adapter.register(CSToolsHolder.class);
        adapter.register(CSAllAskHolder.class);
        adapter.register(CSFeedbackHolder.class);
        adapter.register(CSBottomServiceCodeHolder.class);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        bindViewModel();
    }

    public final void onRefresh(RefreshLayout refreshLayout) {
        viewModel.refreshHome();
    }

    /**
     * A null list means the load failed: the refresh ends as unsuccessful, the loading view is
     * hidden, and the error page appears only if the list is empty, so rows already on screen stay
     * in place.
     */
    private void onListLoaded(List list) {
        refreshLayout.finishRefresh(list != null);
        showLoading(false);
        if (list == null) {
            if (recyclerView.getAdapter().getItemCount() == 0) {
                showErrorPage(true);
            }
        } else {
            TalentSupportAdapter adapter = (TalentSupportAdapter) recyclerView.getAdapter();
            adapter.setData(list);
        }
    }

    /**
     * Shows the loading view in place of the error page while the home data reloads; onListLoaded
     * later hides the loading view.
     */
    private void onErrorRetry(View v) {
        showLoading(true);
        showErrorPage(false);
        viewModel.refreshHome();
    }

    /**
     * A ViewStub can be inflated only once, so the inflated page is kept in the field and later
     * calls just toggle visibility; hiding before the first inflation returns at once, so the stub
     * is never inflated only to be hidden.
     */
    private synchronized void showErrorPage(boolean isShown) {
        if (errorPage == null) {
            if (!isShown) {
                return;
            }
            errorPage = (NetErrorPage) ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
            errorPage.setOnErrorPageListener(this::onErrorRetry);
        }
        errorPage.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Same lazy pattern as showErrorPage, applied to the loading stub.
     */
    private synchronized void showLoading(boolean isShown) {
        if (loadingView == null) {
            if (!isShown) {
                return;
            }
            loadingView = ((ViewStub) findViewById(R.id.loadingLayout)).inflate();
        }
        loadingView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }


    public void initTopbar() {
        TextView titleTv = findViewById(R.id.topbarTitleTv);
        titleTv.setTextById(R.string.customservice_title);

        topbarLayout = findViewById(R.id.topbarLayout);
        if (topbarLayout != null) {
            int topbarHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
            // The size that addStatusBarHeight derives from the base top bar height becomes the
            // layout's height.
            int tb = SystemBarInsetsUtils.addStatusBarHeight(topbarLayout, topbarHeight);
            SystemBarInsetsUtils.setHeight(topbarLayout, tb);
            topbarLayout.setOnClickListener(this);
        }

        // String.valueOf on a resource id gives the id's number as text, not the title string.
        topbarEvent = new TopbarEvent(String.valueOf(R.string.customservice_title));
        topbarEvent.setStartOffset(20);
        topbarEvent.setEndOffset(70);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private float scrollOffset;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Uses the list's total vertical scroll offset rather than dy, so the top bar's
                // state depends on absolute position and not on one scroll step.
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                updateTopbarAlpha(scrollOffset, topbarLayout, topbarEvent);
            }

        });

        // Both menu containers get a 4dp outer margin: left on the left side, right on the right
        // side.
        int marginH = SizeUtils.dp2px(4f);
        leftLayout = findViewById(R.id.leftLayout);
        ((ViewGroup.MarginLayoutParams) leftLayout.getLayoutParams()).leftMargin = marginH;
        rightLayout = findViewById(R.id.rightLayout);
        ((ViewGroup.MarginLayoutParams) rightLayout.getLayoutParams()).rightMargin = marginH;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must come first: it sets viewModel and the observers that loadData's results
        // are delivered to.
        initViews();
        loadData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void bindViewModel() {
        // Scoped to the activity, so other components that ask the same activity for a CSViewModel
        // share this instance and its data.
        viewModel = ViewModelProviders.of(getActivity()).get(CSViewModel.class);

        viewModel.getHomeData().observe(this, this::onListLoaded);
        viewModel.getTopbarConfig().observe(this, this::bindTopbarConfig);
        viewModel.getPopupUrl().observe(this, this::launchPopup);
    }

    public void loadHomeData() {
        viewModel.loadHome();
    }

    public void loadData() {
        loadHomeData();
    }

    /**
     * Delivered on the main thread, so the refresh and its UI updates start there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean languageBean) {
        // Only language events with a type above 2 reload the home data; lower types are ignored.
        if (languageBean.getType() > 2) {
            viewModel.refreshHome();
        }
    }


    public final void launchPopup(String url) {
        // The popup URL stream can carry null, which is ignored.
        if (url != null) {
            CustomServicePopupLauncher.present(getActivity(), url);
        }
    }


    /**
     * For ids "hotline" or "11" (any case) the default-host popup is tried first, and if it
     * returns false nothing more happens. Otherwise the menu URL goes to AppUrlUtils.handleUrl,
     * and only when that does not handle it and the id is one of those two does the view model
     * call the hotline. Example: id "HOTLINE" with a popup returning true and an unhandled URL
     * ends in callHotline, while an id of "faq" with an unhandled URL does nothing.
     */
    public final void handleMenuInfo(TopbarMenuInfo menu) {
        boolean isCustomServiceOpenId = "hotline".equalsIgnoreCase(menu.id) ||
                "11".equalsIgnoreCase(menu.id);
        if (isCustomServiceOpenId) {
            boolean catchSuccess = CustomServicePopupLauncher.presentWithDefaultHost(activity);
            if (!catchSuccess) {
                return;
            }
        }
        if (!AppUrlUtils.handleUrl(activity, menu.url)) {
            if (isCustomServiceOpenId) {
                viewModel.callHotline(activity);
            }
        }
    }

    /**
     * Static entry point the top bar click listener uses to route a menu click to a fragment
     * instance.
     */
    public static void dispatchMenuClick(CustomServiceFragment sub, TopbarMenuInfo menu) {
        sub.handleMenuInfo(menu);
    }


    /**
     * A null config is ignored. Each side that has at least one menu gets its own presenter in its
     * container, and an empty or missing side leaves its container as it is. Both sides share one
     * listener, and only item clicks are acted on.
     */
    public final void bindTopbarConfig(TopbarConfig config) {
        if (config == null) {
            return;
        }
        TopbarMenuPresenter.OnItemEventListener itemEventListener = new TopbarMenuPresenter.OnItemEventListener() {
            @Override
            public void onItemEvent(View itemView, TopbarMenuInfo info, int position, boolean isSelected) {

            }

            @Override
            public void onItemClick(View itemView, TopbarMenuInfo info, int position, boolean isSelected) {
                dispatchMenuClick(CustomServiceFragment.this, info);
            }
        };
        if (config.left != null && config.left.size() > 0) {
            new TopbarMenuPresenter().setActivity(activity)
                    .setMenuInfos(config.left)
                    .setDefaultIconRes(0, 0)
                    .setItemClickListener(itemEventListener)
                    .setMainContainer(leftLayout);
        }
        if (config.right != null && config.right.size() > 0) {
            new TopbarMenuPresenter().setActivity(activity)
                    .setMenuInfos(config.right)
                    .setDefaultIconRes(0, 0)
                    .setItemClickListener(itemEventListener)
                    .setMainContainer(rightLayout);
        }
    }
}
