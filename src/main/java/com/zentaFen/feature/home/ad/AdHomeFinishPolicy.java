/*
 * Static helpers that turn a routing outcome into an AdHomeFragment.FinishReason.
 */
package com.zentaFen.feature.home.ad;

import com.zentaFen.util.AppUrlRouteResult;

/**
 * 首页广告关闭原因判定策略（与 Activity/Fragment 解耦）。
 */
public final class AdHomeFinishPolicy {

    /**
     * 根据路由打开结果推导关闭原因。
     *
     * @param routeResult 路由打开结果；为 null 视为未处理
     * @return NAVIGATED=已离开；CLOSED=未离开或未处理
     */
    public static AdHomeFragment.FinishReason fromRouteResult(AppUrlRouteResult routeResult) {
        // Only a non-null result reporting navigation away gives NAVIGATED; null and any other
        // result give CLOSED.
        return routeResult != null && routeResult.isNavigatedAway()
                ? AdHomeFragment.FinishReason.NAVIGATED
                : AdHomeFragment.FinishReason.CLOSED;
    }

    /**
     * 根据路由打开结果（boolean）推导关闭原因。
     *
     * @param navigated true=已离开(NAVIGATED)，false=未离开(CLOSED)
     */
    public static AdHomeFragment.FinishReason fromNavigated(boolean navigated) {
        // Converts the flag to NAVIGATED_AWAY or NOT_HANDLED and reuses fromRouteResult, keeping
        // one decision path.
        return fromRouteResult(navigated ? AppUrlRouteResult.NAVIGATED_AWAY : AppUrlRouteResult.NOT_HANDLED);
    }

    public static AdHomeFragment.FinishReason errorReason() {
        return AdHomeFragment.FinishReason.ERROR;
    }
}
