/*
 * Scroll listener that asks its LoadMore for the next page whenever a linear list shows its final
 * item. It also asks when the list has at most one item. Layout managers that are not
 * LinearLayoutManager are ignored. LoadMoreSupport installs it in scroll mode and passes itself,
 * so its own guards decide whether a request actually goes out.
 */
package com.calneno.common.widget.recyclerview.support;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EndScrollerListener extends RecyclerView.OnScrollListener {
    public final LoadMore loadMore;
    public final int threshold = 1;

    public EndScrollerListener(LoadMore loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Grid layout managers also pass this check, since GridLayoutManager extends
        // LinearLayoutManager.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int totalItemCount = layoutManager.getItemCount();
            // findLastVisibleItemPosition counts partly visible items, so loading starts as soon
            // as the last item peeks in.
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            //加载更多
            if (lastVisibleItem == (layoutManager.getItemCount() - 1)) {
                //加载更多
                loadMore.loadNext();
            } else if (totalItemCount > 1) {

                // For example, with 30 items and last visible position 29, loadNext runs; at
                // position 28 nothing happens.
                if (lastVisibleItem == totalItemCount - 1) {
                    //加载更多
                    loadMore.loadNext();
                }

            } else {
                // Reached with 0 or 1 items when the last index was not matched. An example is one
                // item with no visible position (-1).
                loadMore.loadNext();
            }
        }
    }

}
