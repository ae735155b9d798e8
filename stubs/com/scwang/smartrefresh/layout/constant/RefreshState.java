/* Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), which is not served: a small pull-to-refresh layout written from the app's callers. */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, PullUpToLoad, PullDownCanceled, PullUpCanceled, ReleaseToRefresh, ReleaseToLoad,
    ReleaseToTwoLevel, TwoLevelReleased, RefreshReleased, LoadReleased, Refreshing, Loading, TwoLevel,
    RefreshFinish, LoadFinish, TwoLevelFinish;

    public boolean isOpening() {
        return this == Refreshing || this == Loading || this == TwoLevel;
    }

    public boolean isFinishing() {
        return this == RefreshFinish || this == LoadFinish || this == TwoLevelFinish;
    }
}
