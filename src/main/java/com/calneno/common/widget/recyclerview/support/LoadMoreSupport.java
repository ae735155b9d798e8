/*
 * Controller for a list's load-more footer status that wraps a LoadMore delegate supplied through
 * attach. In scroll mode, attach installs an EndScrollerListener; in event mode, it subscribes to
 * footer taps. Both paths end in loadNext, which sets LOADING before calling the delegate. While
 * LOADING is set, repeat calls are blocked until the item count changes. Status changes refresh
 * the last adapter position on the main thread.
 */
package com.calneno.common.widget.recyclerview.support;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.tool.rx.RxTask;
import com.calneno.common.tool.rx.TaskLifecycleScopeProvider;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import io.reactivex.functions.Consumer;

public class LoadMoreSupport implements LoadMore {

    public final TalentSupportAdapter adapter;
    /**
     * Set by attach; while null, updateStatus changes the status without refreshing any view.
     */
    public RecyclerView recyclerView;

    /**
     * Stays null before attach, so hasNext returns false and getLoadMode returns 0.
     */
    public LoadMore loadMore;
    public EndScrollerListener scrollListener;
    public final LoadMoreBean loadMoreBean;
    /**
     * Item count when LOADING was set, -1 otherwise. A page counts as loading until the count
     * changes, because appended pages only insert items and do not reset the status.
     */
    private volatile int loadingItemCount = -1;

    /**
     * attach must be called before loading can be delegated.
     */
    public LoadMoreSupport(TalentSupportAdapter adapter) {
        this.adapter = adapter;
        loadMoreBean = new LoadMoreBean();
    }

    @Override
    public void loadNext() {
        // With one item or fewer nothing is requested, nor while the last requested page has not
        // yet added items.
        if (adapter.getItemCount() <= 1 || adapter.getItemCount() == loadingItemCount) {
            return;
        }

        if (hasNext()) {
            updateStatus(LoadMoreBean.STATUS_LOADING);
            // The status is set before the delegate call, so a delegate that answers synchronously
            // still sees LOADING already recorded.
            loadMore.loadNext();
        } else {
            markNoMore();
        }
    }

    @Override
    public boolean hasNext() {
        return hasLoadMore() && loadMore.hasNext();
    }

    @Override
    public int getLoadMode() {
        if (hasLoadMore()) {
            return loadMore.getLoadMode();
        }
        // 0 matches neither TYPE_EVENT nor TYPE_SCROLL.
        return 0;
    }

    public LoadMoreBean getLoadMoreBean() {
        return loadMoreBean;
    }

    public boolean hasLoadMore() {
        return loadMore != null;
    }

    public final void markNoMore() {
        updateStatus(LoadMoreBean.STATUS_END);
    }


    /**
     * Starts a load without any scroll event, for example when the loaded items already fit on
     * screen. Only a fully visible final item counts.
     */
    public void loadIfAtEnd() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // Posted to the main thread and scoped to the list's context, so the layout manager is
        // read there.
        RxTask.onMain()
                .setScopeProvider(TaskLifecycleScopeProvider.forContext(recyclerView.getContext()))
                .execute(new Consumer<Context>() {
                    @Override
                    public void accept(Context context) throws Exception {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int visibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                        if (visibleItemPosition == adapter.getItemCount() - 1) {
                            loadNext();
                        }

                    }
                });


    }


    /**
     * Shows the tap-to-load text when more pages exist, otherwise the end text; no load is
     * started.
     */
    public void requestLoad() {
        if (hasNext()) {
            updateStatus(LoadMoreBean.STATUS_MORE);
        } else {
            markNoMore();
        }
    }

    /**
     * The last position is captured before posting, so the refresh targets the item that was last
     * when the status changed. Any status other than LOADING clears the loading guard.
     */
    public final synchronized void updateStatus(int loadMoreStatus) {
        if (adapter != null) {
            final int lastPosition = adapter.getItemCount() - 1;
            loadMoreBean.setStatus(loadMoreStatus);
            loadingItemCount = loadMoreStatus == LoadMoreBean.STATUS_LOADING ? lastPosition + 1 : -1;
            if (recyclerView == null) {
                return;
            }
            //通过RxTask刷新最后一项
            RxTask.onMain()
                    .setScopeProvider(TaskLifecycleScopeProvider.forContext(recyclerView.getContext()))
                    .execute(new Consumer<Context>() {
                        @Override
                        public void accept(Context context) throws Exception {
                            adapter.notifyItemChanged(lastPosition);

                        }

                    });
        }
    }


    /**
     * Clears the guard without notifying the adapter. The new status shows on the footer's next
     * bind.
     */
    public synchronized void resetToLoadMore() {
        loadingItemCount = -1;
        if (hasNext()) {
            loadMoreBean.setStatus(LoadMoreBean.STATUS_MORE);
        }
    }

    /**
     * loadMore must be non-null, because its mode is read here. A repeated call in scroll mode
     * removes the previous listener before adding a new one.
     */
    public void attach(RecyclerView recyclerView, LoadMore loadMore) {
        this.loadMore = loadMore;
        this.recyclerView = recyclerView;
        if (LoadMore.TYPE_SCROLL == loadMore.getLoadMode()) {//滚动到底
            EndScrollerListener oldListener = scrollListener;
            if (oldListener != null) {
                recyclerView.removeOnScrollListener(oldListener);
            }
            this.scrollListener = new EndScrollerListener(this);
            recyclerView.addOnScrollListener(scrollListener);
        } else if (LoadMore.TYPE_EVENT == loadMore.getLoadMode()) {//通过事件监听加载更多动作触发的
            // Any holder message whose data is a LoadMoreBean triggers loadNext, whichever holder
            // sent it.
            subscriber = new Subscriber() {
                @Override
                public void onMessage(HolderMessage message) {
                    if (message.getData() instanceof LoadMoreBean) {
                        loadNext();
                    }
                }
            };
            adapter.getPublisher().subscribe(subscriber);
        }
        // Starts at IDLE, which also clears any loading guard.
        updateStatus(LoadMoreBean.STATUS_IDLE);

    }

    /**
     * Holds the subscriber created by the latest event-mode attach.
     */
    public Subscriber subscriber;
}
