/*
 * Feeds scheduled tasks to the shared pool at a pace its queue can take. enqueue() posts to the
 * main thread, which appends the task to taskQueue and starts one task if fewer than 127 wait in
 * the pool. Whenever the pool queue is read or drained, the listener posts drainRunnable, which
 * starts more.
 */
package com.calneno.common.framework.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * 队列任务管理器
 */
class TaskManager implements TaskExecutor.QueueSizeChangedListener {
    public static final class Holder {
        public static final TaskManager INSTANCE = new TaskManager();
    }

    /**
     * ArrayDeque is not thread-safe; enqueue() and drainRunnable both reach it only through the
     * main-thread handler.
     */
    public final ArrayDeque<Task<?>> taskQueue = new ArrayDeque<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only when tasks wait and the pool queue holds fewer than 64 (128 >> 1), then
            // starts up to 64 in FIFO order; e.g. pool queue 10 and 100 waiting tasks gives 64
            // started this pass.
            if (getTaskQueue(TaskManager.this).size() > 0 && TaskExecutor.getQueueSize() < ExecutorConfig.QUEUE_CAPACITY >> 1) {
                int loopCount = 0;
                while (loopCount < ExecutorConfig.QUEUE_CAPACITY >> 1 && tryExecuteNext(TaskManager.this)) {
                    loopCount++;
                }
            }
        }
    };

    public static TaskManager getInstance() {
        return TaskManager.Holder.INSTANCE;
    }

    @Override
    public void onQueueSizeChanged() {
        // Removing before posting keeps at most one drain pending, however often the workers fire
        // the listener.
        handler.removeCallbacks(drainRunnable);
        handler.post(drainRunnable);
    }

    public TaskManager() {
        // Registering here overwrites any listener set before.
        TaskExecutor.setQueueSizeChangedListener(this);
    }

    public final void dispatch() {
        if (TaskExecutor.getQueueSize() >= ExecutorConfig.QUEUE_CAPACITY - 1) {
            return;
        }
        executeNext();
    }

    /**
     * 执行下个任务, 按顺序执行任务 ;
     * 如果队列中没有任务, 返回{@code false}
     *
     * @return 执行任务成功即{@code true}, 反之{@code false}
     */
    public final boolean executeNext() {
        final Task<?> task = taskQueue.poll();
        if (task == null) {
            return false;
        }

        task.execute();
        return true;
    }

    public void enqueue(final Task task) {
        // 通过主线程 handler 将task放入队列尾部, 并触发队列中的任务
        handler.post(new Runnable() {
            @Override
            public void run() {
                getTaskQueue(TaskManager.this).offer(task);
                dispatchTasks(TaskManager.this);
            }
        });
    }

    public static void dispatchTasks(TaskManager instance) {
        instance.dispatch();
    }

    public static ArrayDeque<Task<?>> getTaskQueue(TaskManager instance) {
        return instance.taskQueue;
    }

    public static boolean tryExecuteNext(TaskManager instance) {
        return instance.executeNext();
    }
}
