package com.zentaFen.util;

/**
 * 原生路由方法的结果枚举。
 */
public enum AppUrlRouteResult {
    /** 路由器未对 URL 起作用；fallback 可继续。 */
    NOT_HANDLED,
    /** 路由器使用了 URL，但未导航走。 */
    HANDLED_IN_PLACE,
    /** 路由器使用了 URL 且已导航走。 */
    NAVIGATED_AWAY;

    /** 所有结果，按声明顺序。 */
    public static AppUrlRouteResult[] all() {
        // Each call builds a new array, so a caller that changes it affects no one else.
        return new AppUrlRouteResult[]{
                NOT_HANDLED,
                HANDLED_IN_PLACE,
                NAVIGATED_AWAY,
        };
    }

    /** @return 当且仅当 URL 处理已将宿主导航走时返回 true。 */
    public boolean isNavigatedAway() {
        return this == NAVIGATED_AWAY;
    }
}
