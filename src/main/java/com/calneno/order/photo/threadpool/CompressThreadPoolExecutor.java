/*
 * Extends the standard thread pool without changing its behaviour: the constructors and hooks only
 * delegate to the superclass. It adds close() so the pool can be used in try-with-resources.
 * close() stops new submissions, keeps waiting through interrupts until the pool terminates, and
 * then restores the interrupt flag.
 */
package com.calneno.order.photo.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CompressThreadPoolExecutor extends ThreadPoolExecutor implements AutoCloseable {
    public CompressThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public CompressThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public CompressThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public CompressThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    @Override
    public void close() {
        // close(): shut down and wait for the running tasks, as ExecutorService.close() does.
        boolean interrupted = false;
        shutdown();
        // shutdown still runs tasks already queued, so this loop also waits for the queue to
        // drain. The one-day timeout only bounds each wait before isTerminated is checked again.
        while (!isTerminated()) {
            try {
                awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                // An interrupt is only recorded so that waiting continues; returning here would
                // let close() return while tasks are still running.
                interrupted = true;
            }
        }
        if (interrupted) {
            // Re-asserting the flag lets callers further up see the interrupt that was absorbed
            // while waiting.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void terminated() {
        super.terminated();
    }
}
