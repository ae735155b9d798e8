/*
 * Builds the compression pool's worker threads, each named with a rising number from an atomic
 * counter and forced to be non-daemon, and wraps each task so the thread sets its own priority
 * before running it.
 */
package com.calneno.order.photo.threadpool;

import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CompressThreadFactory implements ThreadFactory {
    // 线程名前缀
    public static final String THREAD_NAME_PREFIX = "order-photo-compress-thread";

    public final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(@NonNull final Runnable runnable) {

        Runnable innerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // With no thread id this call applies to the calling thread, so it has to run
                    // inside the new thread rather than in newThread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }

                runnable.run();
            }
        };

        String threadName = THREAD_NAME_PREFIX + "-" + threadNumber.getAndIncrement();
        Thread thread = new Thread(innerRunnable, threadName);

        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        return thread;
    }
}
