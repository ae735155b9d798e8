/*
 * Keeps a random UUID string that identifies the current process session. It is created when the
 * class loads and replaced by renewProcessId or, in tests, by setProcessId.
 */
package com.zentaFen.feature.orderphoto.process;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.UUID;

/**
 * App 进程会话 ID
 * <p>
 * 进程内持有的随机 UUID，可刷新。
 */
public final class AppProcessSession {
    /**
     * Volatile, so other threads see a renewed id.
     */
    public static volatile String sProcessId = generateId();

    @NonNull
    public static String getProcessId() {
        return sProcessId;
    }

    @NonNull
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /** 刷新会话 ID */
    public static void renewProcessId() {
        sProcessId = generateId();
    }

    @VisibleForTesting
    public static void setProcessId(@NonNull String processId) {
        sProcessId = processId;
    }
}
