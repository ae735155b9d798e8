/*
 * Owns the shared thread pool that Task uses when no other executor is set, and reports changes to
 * its queue of waiting work. The pool has CPU_COUNT + 1 core and maximum threads, e.g. 5 on a
 * 4-core device, over a LinkedBlockingQueue with 128 slots; idle threads, core ones included, exit
 * after 60 seconds. The queue calls the single static listener after each peek, poll, take, remove
 * or clear, which TaskManager uses to feed in more tasks.
 */
package com.calneno.common.framework.concurrent;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于执行任务的线程池
 */
class TaskExecutor {

    /**
     * 任务队列的大小改变监听, 查看、取出或删除任务时触发
     */
    public interface QueueSizeChangedListener {
        /**
         * 队列的大小改变时回调
         */
        void onQueueSizeChanged();
    }

    public TaskExecutor() {
    }

    /**
     * 容量为 {@link ExecutorConfig#QUEUE_CAPACITY} 的任务队列, 查看、取出或删除任务时通知监听
     */
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(ExecutorConfig.QUEUE_CAPACITY) {
        // Only reads and removals notify; offer and put are not overridden, so adding work sends
        // no event. Each override notifies even when nothing was returned or removed.
        @Override
        public Runnable peek() {
            final Runnable runnable = super.peek();
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
            return runnable;
        }

        @Override
        public Runnable poll() {
            final Runnable runnable = super.poll();
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
            return runnable;
        }

        @Override
        public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
            // Because core threads may time out, pool workers fetch through this timed poll, so
            // the listener runs on worker threads, and a poll that expires with null still
            // notifies.
            Runnable runnable = super.poll(timeout, unit);
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
            return runnable;
        }

        @Override
        public void clear() {
            super.clear();
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
        }

        @Override
        public Runnable remove() {
            Runnable runnable = super.remove();
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
            return runnable;
        }

        @Override
        public Runnable take() throws InterruptedException {
            Runnable runnable = super.take();
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
            return runnable;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            boolean result = super.removeAll(c);
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
            return result;
        }

        @Override
        public boolean remove(Object o) {
            boolean result = super.remove(o);
            if (queueSizeChangedListener != null) {
                queueSizeChangedListener.onQueueSizeChanged();
            }
            return result;
        }
    };

    /**
     * One static slot; TaskManager's constructor fills it and any later setter call replaces it.
     */
    public static QueueSizeChangedListener queueSizeChangedListener;
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Threads are numbered from 1 in creation order, e.g. Worker #1, Worker #2, and the
            // counter keeps rising as timed-out threads are replaced.
            return new Thread(r, "Worker #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * 默认所有任务都不要求有序, 异步处理
     */
    public static final Executor executor;

    static {
        // With core equal to max, extra work waits in the queue; once 128 items wait and every
        // thread is busy, the default policy makes execute() throw RejectedExecutionException, so
        // TaskManager checks the queue size before submitting.
        final ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(
                ExecutorConfig.CORE_POOL_SIZE,//核心线程数
                ExecutorConfig.MAX_POOL_SIZE,//最大线程数
                ExecutorConfig.KEEP_ALIVE_SECONDS,//线程空闲时的存活时间
                TimeUnit.SECONDS,//超时的时间单位
                workQueue,//线程缓冲队列
                threadFactory//线程创建工厂
        );
        // 允许核心线程空闲超时后回收
        poolExecutor.allowCoreThreadTimeOut(true);
        executor = poolExecutor;
    }

    /**
     * Counts only waiting work, not futures already running on a thread.
     */
    public static int getQueueSize() {
        return workQueue.size();
    }

    public static void setQueueSizeChangedListener(QueueSizeChangedListener queueSizeChangedListener) {
        TaskExecutor.queueSizeChangedListener = queueSizeChangedListener;
    }
}
