/*
 * Holds one lazily created, process-wide fixed thread pool and hands tasks to it. The pool has
 * four threads per available processor plus one, so 8 processors give 33 threads.
 */
package com.calneno.shortvideo.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 创建线程池
 */
public class ThreadPoolManager {
    public ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 4 + 1);
    }

    public ExecutorService executor;

    public static ThreadPoolManager instance;

    public static byte[] lock = new byte[0];

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            // Locks on the shared array only when no instance exists yet, then checks again so
            // that only one instance is created.
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;

    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
