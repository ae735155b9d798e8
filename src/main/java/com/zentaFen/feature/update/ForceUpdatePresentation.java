/*
 * Records whether a forced-update result has been delivered to the host, using only plain Java
 * state. The caller passes in check results and foreground ticks, and each method returns the host
 * callback to fire, if any. A result that arrives while the host is not alive and on top is parked
 * in pendingForce or pendingNoForce. onForegroundReady completes the parked result later.
 */
package com.zentaFen.feature.update;

/**
 * 强制升级展示产品决策。纯 JVM 可测：无 Android 依赖，
 * 接入方只需回报宿主在线/置顶状态与弹窗是否真实显示。
 * <p>
 * 核心不变量：「弹窗已显示」完成，其余一切为挂起。
 */
public final class ForceUpdatePresentation {

    public enum Delivery {
        /** 无需回调宿主 */
        NONE,
        /** 弹窗已显示，回调 onForceShown */
        FORCE_SHOWN,
        /** 确认无强更，回调 onNoForce */
        NO_FORCE
    }

    /**
     * Becomes true after any delivery, FORCE_SHOWN or NO_FORCE, so every later call returns NONE
     * and the host is notified only once.
     */
    public boolean forceShown;

    /** 已验证存在强制升级，等待前台/弹窗完成 */
    public boolean pendingForce;

    /** 前台后已再次确认无强更，等待完成无强更 */
    public boolean pendingNoForce;

    /**
     * True only while a force result waits for its dialog; onForegroundReady clears it once the
     * dialog is really shown.
     */
    public boolean isPendingForce() {
        return pendingForce && !forceShown;
    }

    /** 检测结束：确定为强更 */
    public Delivery onCheckFinishedForce(boolean hostAlive, boolean hostOnTop, boolean dialogShown) {
        if (forceShown) {
            return Delivery.NONE;
        }
        if (hostAlive && hostOnTop && dialogShown) {
            forceShown = true;
            pendingForce = false;
            pendingNoForce = false;
            return Delivery.FORCE_SHOWN;
        }
        pendingForce = true;
        pendingNoForce = false;
        return Delivery.NONE;
    }

    /** 前台 tick 后：尝试完成挂起强更 */
    public Delivery onForegroundReady(boolean canComplete, boolean dialogShown) {
        if (forceShown || !canComplete) {
            return Delivery.NONE;
        }
        if (pendingForce) {
            if (dialogShown) {
                forceShown = true;
                pendingForce = false;
                return Delivery.FORCE_SHOWN;
            }
            return Delivery.NONE;
        }
        if (pendingNoForce) {
            forceShown = true;
            pendingNoForce = false;
            return Delivery.NO_FORCE;
        }
        return Delivery.NONE;
    }

    /** 本次检查后最终无强更 */
    public Delivery onFinalNoForce(boolean hostAlive, boolean hostOnTop) {
        // A parked force result beats a later no-force. For example, onCheckFinishedForce parks
        // because the host is off top, then onFinalNoForce returns NONE and changes nothing.
        if (forceShown || pendingForce) {
            return Delivery.NONE;
        }
        if (hostAlive && hostOnTop) {
            forceShown = true;
            pendingNoForce = false;
            return Delivery.NO_FORCE;
        }
        pendingNoForce = true;
        return Delivery.NONE;
    }
}
