/*
 * Base fragment for a paged list: it wires a RecyclerView, a swipe refresh layout and empty,
 * loading and error views around an anonymous RecycleAdapter built in onCreate, which forwards row
 * binding and view types back to the fragment. onViewCreated finds the views, installs listeners
 * and posts a first refresh. A request goes refresh, loadWithNetworkCheck, startLoad, then
 * requestData, which subclasses implement and answer through onDataLoaded, which sets or appends
 * data and switches the visible state. Load more starts when scrolling stops on the last position,
 * guarded by loadingMore, with pull-to-refresh disabled until that page arrives.
 */
package com.calneno.shortvideo.recycle;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseFragment;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.IpUtils;
import com.calneno.shortvideo.utils.TimeUtils;

import fr.castorflex.android.verticalviewpager.VSwipeRefreshLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RecycleFragment<T> extends BaseFragment {

    /**
     * Modes passed to requestData and back to onDataLoaded; a refresh replaces the list, a load
     * more appends to it.
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;

    public RecycleAdapter<T> adapter;
    public RecyclerView recyclerView;
    public VSwipeRefreshLayout refreshLayout;
    public TextView emptyText;
    public View emptyLayout;
    public View loadingView;
    public TextView errorView;
    public TextView emptyButton;
    /**
     * lastRefreshTime is stamped when a refresh completes; cacheDuration is only stored and
     * returned in this class.
     */
    public long cacheDuration = TimeUtils.MINUTES.toMillis(1);
    public long lastRefreshTime = 0;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    public Handler handler = new Handler();
    /**
     * Applied to emptyText in initListeners, and remembered if set before the view exists.
     */
    public int emptyTextRes = R.string.empty_list;

    /**
     * Gates both the scroll trigger and whether the trailing loading slot is shown.
     */
    public boolean loadMoreEnabled = false;
    /**
     * True while a load-more request is outstanding; in this class only onDataLoaded in
     * MODE_LOAD_MORE clears it.
     */
    public AtomicBoolean loadingMore = new AtomicBoolean(false);


    /**
     * True for the last adapter position, which is the trailing slot. Example: five items plus the
     * slot give a count of 6, so position 5 qualifies.
     */
    public final boolean isLoadMorePosition(int position) {
        return position >= getItemCount() - 1 && isLoadMoreAllowed();
    }

    /**
     * Needs the views found in onViewCreated and the adapter built in onCreate; setHeaderLayout
     * fills the trailing slot with the loading-more layout before the adapter is attached.
     */
    private void initListeners() {

        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmptyButtonClick();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry shows the loading view first and goes through the network check again.
                loadingView.setVisibility(View.VISIBLE);
                refresh();

            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(createLayoutManager());
        if (isItemDecorationEnabled()) {
            recyclerView.addItemDecoration(createItemDecoration());
        }
        adapter.setHeaderLayout(getLoadMoreLayoutId());
        recyclerView.setAdapter(adapter);
        setEmptyTextRes(emptyTextRes);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load more once scrolling stops with the last item visible
                if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMoreEnabled && isLoadMoreAllowed() && findLastVisiblePosition(RecycleFragment.this.recyclerView.getLayoutManager()) + 1 == getItemCount() && !loadingMore.get() && !refreshLayout.isRefreshing()) {
                    // Setting loadingMore before requestData stops later idle events from sending
                    // a second request; the last visible index plus one equals the count only when
                    // the slot is on screen, e.g. index 5 of 6. The refresh layout stays disabled
                    // until onDataLoaded re-enables it.
                    loadingMore.set(true);
                    refreshLayout.setEnabled(false);
                    requestData(MODE_LOAD_MORE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(MODE_REFRESH);
            }
        });
    }

    /**
     * 查找最后的可见位置
     */
    public final int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        // Only LinearLayoutManager and its subclasses report a position; any other manager yields
        // -1, so the load-more check then passes only when the count is 0.
        int lastVisiblePosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            lastVisiblePosition = linearManager.findLastVisibleItemPosition();
        }
        return lastVisiblePosition;
    }

    /**
     * When true, startLoad leaves the loading view up until onRefreshComplete hides it after a
     * refresh.
     */
    public boolean isLoadingPersistent() {
        return true;
    }


    public boolean isRecyclerViewVisible() {
        return recyclerView.getVisibility() == View.VISIBLE;
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * An empty page appends nothing and re-evaluates the empty state, which shows the empty view
     * only if the adapter list is empty too.
     */
    public void appendList(List<? extends T> items) {
        if (!WK.isCollectionEmpty(items)) {
            adapter.appendItems(items);
        } else {
            refreshEmptyState();
        }
    }

    public int getLoadMoreLayoutId() {
        return R.layout.recycle_loading_more_view;
    }


    public int getItemType(int position) {
        return 0;
    }

    public boolean isItemDecorationEnabled() {
        return false;
    }


    /**
     * Always notifies the adapter, even after switching to the empty view.
     */
    public void notifyDataChanged() {
        if (WK.isCollectionEmpty(adapter.getItems())) {
            showEmpty();
        }
        adapter.notifyDataSetChanged();
    }

    public final void refreshEmptyState() {
        notifyDataChanged();
    }


    public abstract void requestData(int refreshMode);


    /**
     * Changes no visible state beyond hideLoadingIfNeeded; onDataLoaded is where the loading view
     * is later hidden and the refresh indicator stopped.
     */
    public void startLoad(int refreshMode) {
        hideLoadingIfNeeded();
        requestData(refreshMode);
    }

    public void refresh() {
        loadWithNetworkCheck(MODE_REFRESH);
    }

    /**
     * Offline with the error view enabled, no request is made and the error view shows; otherwise
     * a visible error view is hidden before loading starts.
     */
    public void loadWithNetworkCheck(int refreshMode) {
        boolean networkAvailable = IpUtils.isNetworkAvailable(BaseApp.application);
        if (!networkAvailable && isErrorViewEnabled()) {
            showError();
        } else {
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
            }
            startLoad(refreshMode);
        }
    }

    /**
     * Pairs the adapter removal, which does not notify, with notifyDataChanged.
     */
    public void removeItem(int position) {
        adapter.removeItem(position);
        notifyDataChanged();
    }


    /**
     * Replaces the list and switches to the content view, even for an empty list.
     */
    public void setData(List<? extends T> list) {
        adapter.setItems(list);
        showContent();
    }

    public void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setEmptyDrawablePadding(int padding) {
        if (emptyText != null) {
            emptyText.setCompoundDrawablePadding(padding);
        }
    }

    public void setEmptyDrawable(int drawableId) {
        if (emptyText == null) {
            return;
        }
        Drawable emptyDrawable = null;
        // -1 means no drawable, which clears the top drawable.
        if (-1 != drawableId) {
            emptyDrawable = getResources().getDrawable(drawableId);
        }
        if (emptyDrawable != null) {
            // setCompoundDrawables draws nothing without bounds, so they are set from the
            // drawable's minimum size; the drawable sits above the text.
            emptyDrawable.setBounds(0, 0, emptyDrawable.getMinimumWidth(), emptyDrawable.getMinimumHeight());
        }
        emptyText.setCompoundDrawables(null, emptyDrawable, null, null);
    }

    public void setEmptyTextRes(int textRes) {
        this.emptyTextRes = textRes;
        if (emptyText != null) {
            emptyText.setText(textRes);
        }
    }

    public void setEmptyTextColor(int color) {
        if (emptyText != null) {
            emptyText.setTextColor(color);
        }
    }

    /**
     * Changing this does not notify the adapter, so the slot's visibility changes only when the
     * slot is next bound.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        if (this.loadMoreEnabled == loadMoreEnabled) {
            return;
        }
        this.loadMoreEnabled = loadMoreEnabled;
    }


    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public void setCacheDuration(long duration) {
        this.cacheDuration = duration;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void showEmpty() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void showError() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void hideLoadingIfNeeded() {
        if (!isLoadingPersistent()) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoadingState() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public boolean isLoadingVisible() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    public boolean isLoadMoreAllowed() {
        return true;
    }

    public boolean isErrorViewEnabled() {
        return true;
    }

    public void notifyItemChangedAt(int position) {
        adapter.notifyItemChanged(position);
    }


    public abstract int[] getItemLayoutIds();

    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract RecyclerView.ItemDecoration createItemDecoration();

    public abstract void bindItem(View convertView, T item, int position);


    /**
     * Empty list click event
     */
    public void onEmptyButtonClick() {

    }

    /**
     * Get the display text of the empty view's button,
     * shown only when {@link #isEmptyButtonVisible()} returns true
     */
    public String getEmptyButtonText() {
        return "";
    }

    /**
     * Judge button empty list whether to display
     */
    public boolean isEmptyButtonVisible() {
        return false;
    }


    /**
     * Called after data arrives; on a refresh it hides the loading view and stops the refresh indicator
     */
    public final void onRefreshComplete(int refreshMode) {
        // Only a refresh stamps the time and clears the loading view and refresh indicator; a load
        // more leaves them alone.
        if (refreshMode == MODE_REFRESH) {
            setLastRefreshTime(System.currentTimeMillis());
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * An empty refresh shows the empty view and leaves the previous rows in the adapter; a load
     * more resets loadingMore and re-enables pull-to-refresh only if isRefreshEnabled allows it.
     */
    public void onDataLoaded(List<T> list, int refreshMode) {
        onRefreshComplete(refreshMode);
        if (WK.isCollectionEmpty(list) && refreshMode == MODE_REFRESH) {
            showEmpty();
            refreshLayout.setRefreshing(false);
            return;
        }
        if (refreshMode == MODE_REFRESH) {
            setData(list);
            refreshLayout.setRefreshing(false);
        } else if (refreshMode == MODE_LOAD_MORE) {
            appendList(list);
            loadingMore.set(false);
            if (isRefreshEnabled()) {
                refreshLayout.setEnabled(true);
            }
        }
    }


    public RecycleAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns 0 before onCreate builds the adapter; the count includes the trailing slot.
     */
    public int getItemCount() {

        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    public T getItem(int pos) {
        return adapter.getItem(pos);
    }


    public int indexOf(T t) {
        return adapter.indexOf(t);
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The override ranks the slot above getItemType; hasHeader follows isLoadMoreAllowed, so
        // the slot exists whenever load more is allowed and the list is non-empty, but
        // isHeaderVisible shows it only when loadMoreEnabled is set.
        adapter = new RecycleAdapter<T>(getActivity(), getItemLayoutIds()) {
            @Override
            public int getItemViewType(int position) {
                if (isLoadMorePosition(position)) {
                    return TYPE_HEADER;
                }
                return RecycleFragment.this.getItemType(position);
            }

            @Override
            public void bindItem(View convertView, T item, int position) {
                RecycleFragment.this.bindItem(convertView, item, position);
            }

            @Override
            public boolean isHeaderVisible() {
                return loadMoreEnabled;
            }

            @Override
            public boolean hasHeader() {
                return isLoadMoreAllowed();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The refresh time is cleared each time the view is created, including when it is rebuilt.
        setLastRefreshTime(0);
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.pull_view);
        refreshLayout = (VSwipeRefreshLayout) view.findViewById(R.id.pull_refresh_view);
        emptyLayout = view.findViewById(R.id.recycle_empty_layout);
        emptyButton = (TextView) view.findViewById(R.id.recycle_empty_btn);
        emptyButton.setVisibility(isEmptyButtonVisible() ? View.VISIBLE : View.GONE);
        emptyButton.setText(getEmptyButtonText());
        emptyText = (TextView) view.findViewById(R.id.recycle_empty);
        loadingView = view.findViewById(R.id.recycle_loading);
        errorView = (TextView) view.findViewById(R.id.recycle_error);
        // Pull-to-refresh follows isRefreshEnabled, and the default item animator is cast to
        // SimpleItemAnimator to turn off change animations, so notifyItemChanged redraws a row
        // without a cross-fade.
        refreshLayout.setEnabled(isRefreshEnabled());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        initListeners();
        // Posted rather than called directly, so the first refresh runs after onViewCreated
        // returns and subclasses have finished their own setup; front of queue puts it ahead of
        // messages already waiting.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
