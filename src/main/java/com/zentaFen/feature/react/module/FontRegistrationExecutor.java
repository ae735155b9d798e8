/*
 * Runs font registration tasks one at a time on a single daemon thread with a bounded queue. It
 * also caps the total byte size of tasks that are queued or running. submit reserves a task's
 * bytes from the shared reservedBytes budget before queuing it. Each BudgetedTask gives its bytes
 * back once, either when it finishes running or when it is cancelled before starting, and
 * cancelling also runs the caller's onCancel. shutdownAndCancel stops the pool and cancels
 * whatever was still queued.
 */
package com.zentaFen.feature.react.module;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class FontRegistrationExecutor {

    public final ThreadPoolExecutor executor;
    public final AtomicLong reservedBytes = new AtomicLong();
    public final long maxBytes;

    public FontRegistrationExecutor(int queueCapacity, long maxBytes) {
        if (queueCapacity <= 0 || maxBytes <= 0) {
            throw new IllegalArgumentException("Executor limits must be positive");
        }
        this.maxBytes = maxBytes;
        // Core and maximum size are both 1, so tasks run in submission order on one thread; a full
        // queue or a shut-down pool makes execute throw RejectedExecutionException.
        this.executor = new ThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(queueCapacity),
                runnable -> {
                    Thread thread = new Thread(runnable, "RNFontHelper");
                    thread.setDaemon(true);
                    return thread;
                }
        );
    }

    public boolean submit(long byteCount, Runnable task, Runnable onCancel) {
        // Negative sizes and sizes above the remaining budget are refused without reserving
        // anything, and onCancel runs right here on the caller's thread.
        if (byteCount < 0 || !tryReserve(byteCount)) {
            onCancel.run();
            return false;
        }
        BudgetedTask budgetedTask = new BudgetedTask(byteCount, task, onCancel);
        try {
            executor.execute(budgetedTask);
            return true;
        } catch (RejectedExecutionException e) {
            // cancel returns the bytes just reserved and runs onCancel, so a rejected task ends
            // the same way as a refused one.
            budgetedTask.cancel();
            return false;
        }
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public void shutdownAndCancel() {
        // shutdownNow returns the tasks that never started; a running task is interrupted and
        // releases its bytes in its own finally block.
        for (Runnable queued : executor.shutdownNow()) {
            if (queued instanceof BudgetedTask) {
                ((BudgetedTask) queued).cancel();
            }
        }
    }

    public final boolean tryReserve(long byteCount) {
        // A request larger than the whole budget can never fit, so it fails without reading the
        // counter.
        if (byteCount > maxBytes) {
            return false;
        }
        while (true) {
            long current = reservedBytes.get();
            // Comparing against maxBytes - current avoids overflowing current + byteCount; with
            // maxBytes 100 and 70 reserved, a request of 30 succeeds and one of 31 fails.
            if (byteCount > maxBytes - current) {
                return false;
            }
            // If another thread changed the counter between get and compareAndSet, the loop reads
            // it again and repeats the check.
            if (reservedBytes.compareAndSet(current, current + byteCount)) {
                return true;
            }
        }
    }

    public final class BudgetedTask implements Runnable {
        public static final int STATE_PENDING = 0;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_DONE = 2;
        public static final int STATE_CANCELLED = 3;

        public final long bytes;
        public final Runnable task;
        public final Runnable onCancel;
        public final AtomicInteger state = new AtomicInteger(STATE_PENDING);

        public BudgetedTask(long bytes, Runnable task, Runnable onCancel) {
            this.bytes = bytes;
            this.task = task;
            this.onCancel = onCancel;
        }

        public void cancel() {
            if (state.compareAndSet(STATE_PENDING, STATE_CANCELLED)) {
                reservedBytes.addAndGet(-bytes);
                onCancel.run();
            }
        }

        @Override
        public void run() {
            // Only a pending task may run; one already cancelled is skipped here, because its
            // bytes were released when it was cancelled.
            if (!state.compareAndSet(STATE_PENDING, STATE_RUNNING)) {
                return;
            }
            try {
                task.run();
            } finally {
                state.set(STATE_DONE);
                reservedBytes.addAndGet(-bytes);
            }
        }
    }
}
