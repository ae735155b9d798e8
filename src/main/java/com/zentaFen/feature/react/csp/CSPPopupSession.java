/*
 * Tracks one popup launch as IDLE, then STARTING, then SHOWING, then back to IDLE. Each launch is
 * stamped with a token from a counter that is only ever raised. Every transition takes the
 * caller's token and acts only when it matches the current launch and state, so stale activities
 * and repeated callbacks return false without changing anything. dismissRequested is a
 * once-per-token flag, and it is read when the session ends.
 */
package com.zentaFen.feature.react.csp;

/**
 * {@link CSPPopupService} 使用的生命周期状态。
 *
 * <p>该状态不允许同一进程内同时存在多个客服悬浮窗占位 Activity。
 * 在回到空闲状态之前，对 {@link #beginStart()} 的调用都会返回 {@link #NO_TOKEN}。</p>
 */
final class CSPPopupSession {
    public static final long NO_TOKEN = 0L;

    public enum State {
        IDLE,
        STARTING,
        SHOWING
    }

    public State state = State.IDLE;
    /**
     * token is the current launch, or NO_TOKEN while IDLE; lastToken is the highest token issued
     * or accepted, and it survives reset.
     */
    public long token = NO_TOKEN;
    public long lastToken;
    public boolean dismissRequested;

    public CSPPopupSession() {
    }

    public State getState() {
        return state;
    }

    /** 标记一次即将进行的展示尝试，非空闲状态时返回无效 token。 */
    public long beginStart() {
        if (state != State.IDLE) {
            return NO_TOKEN;
        }
        // Pre-increment from 0, so the first token issued is 1.
        token = ++lastToken;
        dismissRequested = false;
        state = State.STARTING;
        return token;
    }

    /** 将已验证的展示 token 提升为占位 Activity 的可见状态。 */
    public boolean markShowing(long showToken) {
        if (showToken == NO_TOKEN) {
            return false;
        }
        if (state == State.IDLE) {
            // IDLE 允许兼容直接启动的宿主 Activity，但要求 token 严格递增，
            // 避免已经结束的旧 token 再次生效。
            if (showToken <= lastToken) {
                return false;
            }
            token = showToken;
            lastToken = showToken;
            dismissRequested = false;
            state = State.SHOWING;
            return true;
        }
        if (showToken != token) {
            return false;
        }
        // A repeat call in SHOWING with the same token also returns true, which covers a recreated
        // activity.
        if (state == State.STARTING) {
            state = State.SHOWING;
        }
        return state == State.SHOWING;
    }

    /** 仅当指定请求仍拥有当前单例时，清理控制器侧状态。 */
    public boolean endSession(long endingToken) {
        return endSessionChecked(endingToken, false);
    }

    /**
     * 结束当前展示并返回此前是否已申请关闭降级。
     *
     * <p>配置变更时保留当前 token 并返回 {@code false}。</p>
     */
    public boolean endSessionChecked(long endingToken, boolean changingConfigurations) {
        if (state != State.SHOWING || endingToken != token) {
            return false;
        }
        // SHOWING, the token and dismissRequested all stay intact for the recreated activity.
        if (changingConfigurations) {
            return false;
        }
        boolean shouldDispatchFallback = dismissRequested;
        reset();
        return shouldDispatchFallback;
    }

    /**
     * 在 {@code startActivity} 失败时撤销仍处于 STARTING 的请求。
     */
    public boolean cancelStart(long startingToken) {
        if (state != State.STARTING || startingToken != token) {
            return false;
        }
        reset();
        return true;
    }

    /** 同一 token 只允许成功申请一次关闭。 */
    public boolean markDismissRequested(long launchToken) {
        if (state != State.SHOWING || launchToken != token || dismissRequested) {
            return false;
        }
        dismissRequested = true;
        return true;
    }

    /** 结束仍处于 SHOWING 的当前展示。 */
    public boolean finishShowing(long dismissingToken) {
        if (state != State.SHOWING || dismissingToken != token) {
            return false;
        }
        reset();
        return true;
    }

    public final void reset() {
        // lastToken is not touched, so the next beginStart continues counting from it.
        state = State.IDLE;
        token = NO_TOKEN;
        dismissRequested = false;
    }
}
