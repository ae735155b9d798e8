/*
 * Runs image compression runnables on a small shared pool and tells the caller on the main thread
 * when a batch ends. compressImages schedules a delayed coordinator through ThreadManager. It
 * submits one ImageCompressRunnable per image, all sharing a CountDownLatch sized to the list,
 * waits until each has counted down, then posts the callback to the main-thread Handler.
 * resetExecutor replaces the pool and counts down runnables it drops, so a waiting coordinator can
 * still finish. Runnables check the shared instance from getInstance to learn whether the pool is
 * shut down.
 */
package com.calneno.common.tool.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.image.ImageInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 压缩图片执行器
 */

public class ImageCompressExecutor implements Executor {

    public static final String TAG = "ImageCompressExecutor";

    /**
     * Threads are named "ImageCompressExecutor #1", "#2" and so on, counting across every pool
     * built with this factory.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageCompressExecutor #" + threadNumber.getAndIncrement());
        }
    };

    public        ExecutorService   executor;
    public static ImageCompressExecutor instance;
    public static Handler           mainHandler;

    public ImageCompressExecutor() {
        int processors = AppUtils.getCpuCoreCount();
        // Devices with four or more cores get two worker threads. Fewer cores get one.
        if (processors >= 4) {
            executor = Executors.newFixedThreadPool(2, threadFactory);
        } else {
            executor = Executors.newSingleThreadExecutor(threadFactory);
        }
    }

    public static ExecutorService getExecutorService(ImageCompressExecutor compressExecutor) {
        return compressExecutor.executor;
    }

    public static ImageCompressExecutor getInstance() {
        // Lazily created on first call. This is the instance ImageCompressRunnable asks about
        // shutdown.
        if (instance == null) {
            instance = new ImageCompressExecutor();
        }
        return instance;
    }

    public synchronized void resetExecutor() {
        Log.e(TAG, "cancel");
        // Interrupts running tasks and drops queued ones. The replacement is single-threaded and
        // does not use the named thread factory.
        // Dropped runnables never run their finally block, so their counts are taken here.
        for (Runnable dropped : executor.shutdownNow()) {
            if (dropped instanceof ImageCompressRunnable) {
                ((ImageCompressRunnable) dropped).latch.countDown();
            }
        }
        // Any task already interrupted still counts down in its own finally block.
        executor = null;
        // The new pool is not shut down, so runnables submitted after the reset do their work
        // again.
        executor = Executors.newSingleThreadExecutor();
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

    public void compressImages(final Context context,
            final ArrayList<? extends ImageInfo> images,
            final Runnable callback) {
        // Null or empty input returns at once and the callback is never run.
        if (images == null || images.size() == 0)
            return;
        ThreadManager.runDelayed(3, new Runnable() {
            @Override
            public void run() {
                // Sized to the list at this moment. Each runnable counts down exactly once in its
                // finally block, including early returns and skipped work.
                CountDownLatch latch = new CountDownLatch(images.size());
                for (int i = 0; i < images.size(); i++) {
                    getExecutorService(ImageCompressExecutor.this).execute(
                            new ImageCompressRunnable(context, latch, images, i));
                }
                try {
                    // Blocks the ThreadManager thread, not a pool thread, until every image is
                    // done.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Also reached after an interrupt, so the callback is posted even when the
                    // wait was cut short.
                    if (callback != null) {
                        try {
                            // Posting to the main looper means the callback runs on the UI thread.
                            getHandler().post(callback);
                        } catch (Throwable throwable) {
                            Log.e(TAG, "executeImageCompress", throwable);
                        }
                    }
                }
            }
        }, 200L);
    }

    /**
     * Synchronized so concurrent first calls build only one Handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public boolean isShutdown() {
        // True only in the window between shutdownNow and the replacement inside resetExecutor.
        return executor.isShutdown();
    }
}
