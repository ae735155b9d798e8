/*
 * Decides whether a stale import may be taken over. This is allowed exactly when the caller does
 * not assume that the owning process is alive, and the process id is ignored.
 */
package com.zentaFen.feature.orderphoto.process;

import androidx.annotation.Nullable;

/**
 * fail-over 判定策略
 */
public final class OrderPhotoKillFailOverPolicy {

    /**
     * 判定是否允许 fail-over。
     */
    public static boolean canFailOver(@Nullable String processId, boolean assumeAlive) {
        // processId 不参与判定：仅在不假定进程存活时允许 fail-over
        return !assumeAlive;
    }

    /** @see #canFailOver */
    public static boolean canFailOverNow(@Nullable String processId, boolean assumeAlive) {
        return canFailOver(processId, assumeAlive);
    }
}
