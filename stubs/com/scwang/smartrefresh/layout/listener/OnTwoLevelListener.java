/* Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), which is not served: a small pull-to-refresh layout written from the app's callers. */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnTwoLevelListener {
    /** Returns true to open the second floor, false to refresh as usual. */
    boolean onTwoLevel(@NonNull RefreshLayout refreshLayout);
}
