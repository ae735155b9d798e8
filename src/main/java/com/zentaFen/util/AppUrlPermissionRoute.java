/*
 * Gates the video-chat and VoIP routes behind a permission check and reports each route's outcome
 * to a RouteResultCallback at most once. Each route call creates one AtomicBoolean that the grant
 * path, the deny path and the exception handlers all share. deliverResult flips it with
 * compareAndSet, so whichever path finishes first wins and later results are dropped. The
 * permission check may answer later, so the route methods return whether a result is still
 * pending.
 */
package com.zentaFen.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频聊天与语音通话路由的权限门控。
 *
 * <p>权限检查与启动动作通过 {@link VideoHotlineActions} / {@link VoipActions} 注入。
 * 借助 {@link AtomicBoolean} CAS，保证每条路径对 {@link AppUrlUtils.RouteResultCallback} 最多回调一次。
 */
final class AppUrlPermissionRoute {

    /** 视频聊天所需的权限检查与启动动作。 */
    public interface VideoHotlineActions {
        void checkPermission(Runnable onGrant, Runnable onDeny);

        /** 启动视频聊天。启动成功返回 {@code true}。 */
        boolean startHotline();
    }

    /** VoIP 通话所需的权限检查与启动动作。 */
    public interface VoipActions {
        void checkPermission(Runnable onGrant, Runnable onDeny);

        /** 启动 VoIP 通话。启动成功返回 {@code true}。 */
        boolean startCall();
    }

    /** 权限门控内的启动逻辑。 */
    public interface StartAction {
        /**
         * @return {@code true} 若启动成功，否则 {@code false}
         */
        boolean start();
    }

    public AppUrlPermissionRoute() {
    }

    /**
     * 仅当回调非空、结果非空且从未投递过时才投递结果。
     */
    public static void deliverResult(AppUrlUtils.RouteResultCallback callback,
                              AtomicBoolean delivered,
                              AppUrlRouteResult result) {
        // A null callback or null result returns before the compareAndSet, so the flag stays false
        // and a later non-null result can still be delivered.
        if (callback == null) {
            return;
        }

        if (result == null) {
            return;
        }

        if (!delivered.compareAndSet(false, true)) {
            return;
        }

        callback.onRouteResult(result);
    }

    /**
     * 包装给定回调，使其最多只收到一次结果。
     */
    public static AppUrlUtils.RouteResultCallback onceCallback(AppUrlUtils.RouteResultCallback callback) {
        // Each wrapper owns its own flag: the first non-null result passes through, and any later
        // one is dropped.
        AtomicBoolean delivered = new AtomicBoolean();
        return result -> deliverResult(callback, delivered, result);
    }

    /**
     * 执行 {@code action}：成功为 {@link AppUrlRouteResult#NAVIGATED_AWAY}，
     * 返回 {@code false} 或抛出异常为 {@link AppUrlRouteResult#NOT_HANDLED}。
     * 已投递过结果时不再执行。
     */
    public static void performStart(AppUrlUtils.RouteResultCallback callback,
                             AtomicBoolean delivered,
                             StartAction action) {
        // Skips the launch if a deny or exception result already went out; if the two race, the
        // compareAndSet in deliverResult still decides which one is delivered.
        if (delivered.get()) {
            return;
        }

        final boolean started;
        try {
            started = action.start();
        } catch (RuntimeException ignored) {
            // A RuntimeException from start() counts the same as a false return and gives
            // NOT_HANDLED.
            deliverResult(callback, delivered, AppUrlRouteResult.NOT_HANDLED);
            return;
        }

        deliverResult(callback,
                delivered,
                started ? AppUrlRouteResult.NAVIGATED_AWAY : AppUrlRouteResult.NOT_HANDLED);
    }

    /**
     * 门控视频聊天路由。
     *
     * <p>权限拒绝、{@code actions} 为空或检查时抛出异常均投递
     * {@link AppUrlRouteResult#NOT_HANDLED}。
     *
     * @return 调用返回时尚未投递结果则为 {@code true}
     */
    public static boolean routeVideoHotline(VideoHotlineActions actions,
                                     AppUrlUtils.RouteResultCallback callback) {
        final AtomicBoolean delivered = new AtomicBoolean();

        if (actions == null) {
            deliverResult(callback, delivered, AppUrlRouteResult.NOT_HANDLED);
            return false;
        }

        try {
            actions.checkPermission(
                    () -> performStart(callback, delivered, actions::startHotline),
                    () -> deliverResult(callback, delivered, AppUrlRouteResult.NOT_HANDLED));
        } catch (RuntimeException ignored) {
            // If checkPermission had already fired a callback before throwing, this NOT_HANDLED
            // loses the compareAndSet and is dropped.
            deliverResult(callback, delivered, AppUrlRouteResult.NOT_HANDLED);
        }

        // False means a result was delivered during the call, for example when onGrant ran
        // synchronously and the launch finished. True means none has been delivered yet, such as
        // while a permission prompt is open, or when the callback is null.
        return !delivered.get();
    }

    /**
     * 门控 VoIP 通话路由。
     *
     * <p>权限拒绝、{@code actions} 为空或检查时抛出异常均投递
     * {@link AppUrlRouteResult#NOT_HANDLED}。
     *
     * @return 调用返回时尚未投递结果则为 {@code true}
     */
    public static boolean routeVoip(VoipActions actions,
                             AppUrlUtils.RouteResultCallback callback) {
        final AtomicBoolean delivered = new AtomicBoolean();

        // Same flow as routeVideoHotline, but it launches through startCall.
        if (actions == null) {
            deliverResult(callback, delivered, AppUrlRouteResult.NOT_HANDLED);
            return false;
        }

        try {
            actions.checkPermission(
                    () -> performStart(callback, delivered, actions::startCall),
                    () -> deliverResult(callback, delivered, AppUrlRouteResult.NOT_HANDLED));
        } catch (RuntimeException ignored) {
            deliverResult(callback, delivered, AppUrlRouteResult.NOT_HANDLED);
        }

        return !delivered.get();
    }
}
