/*
 * Holds one shared executor for upload work, created when the class loads, using the upload thread
 * factory and an effectively unbounded queue.
 */
package com.calneno.order.photo.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UploadThreadPool {
    // 队列容量
    public static final int QUEUE_CAPACITY = Integer.MAX_VALUE;
    // 闲置线程存活时间(秒)
    public static final int KEEP_ALIVE_SECONDS = 60;

    // CPU数量
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // 线程池的峰值数量
    public static final int POOL_SIZE = CPU_COUNT * 2 + 1;
    // 线程池核心线程数量
    public static final int CORE_POOL_SIZE = POOL_SIZE;

    // 上传线程池
    public static final ThreadPoolExecutor executor = new UploadThreadPoolExecutor(
            CORE_POOL_SIZE,
            CORE_POOL_SIZE,
            KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY),
            new UploadThreadFactory());

    static {
        // The pool is sized at twice the processor count plus one, so 8 processors give 17
        // threads. Because of this call, idle threads, core ones included, exit after 60 seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Calling the constructor always throws; use getExecutor to reach the shared instance.
     */
    public UploadThreadPool() {
        throw new RuntimeException("can not be a instance");
    }

    /**
     * 获取上传线程池
     * @return 上传线程池
     */
    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
