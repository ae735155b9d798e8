/*
 * Runs one unit of background work at most once and delivers its outcome on the main thread.
 * execute() moves status from PENDING to RUNNING, runs preExecute on the calling thread, then
 * wraps run() in a FutureTask that goes to the main-thread handler, a caller-set executor or the
 * shared pool. When doInBackground returns or throws, or when the future is cancelled before it
 * starts, the result is posted to InternalHandler, which calls finish() on the main thread.
 * finish() runs the callback and postExecute unless cancelled is set, and marks the task
 * COMPLETED. schedule() hands the task to TaskManager instead of running it at once.
 */
package com.calneno.common.framework.concurrent;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步任务
 */
public abstract class Task<Result> implements Runnable {
    /**
     * 执行状态, 按执行顺序为 {@link #PENDING} , {@link #RUNNING} , {@link #COMPLETED}
     */
    public enum Status {
        /** 等待中 */
        PENDING,
        /** 执行中 */
        RUNNING,
        /** 已完成 */
        COMPLETED
    }

    /** 是否已取消 */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /** 是否已开始执行 */
    public final AtomicBoolean executing = new AtomicBoolean();
    /**
     * Bound to the main looper, so finish() and onProgress() run on the main thread whichever
     * thread builds the task or runs the work.
     */
    public final InternalHandler handler;
    /**
     * Moves from PENDING to RUNNING in execute() and to COMPLETED in finish(); execute() refuses
     * anything but PENDING, so an instance runs once.
     */
    public Status status = Status.PENDING;
    /** 后台执行结果 */
    public Result result;
    /** 异步执行器 */
    public Executor executor;
    /** 任务处理类型: [NONE, MSG_RESULT(任务结果), MSG_PROGRESS(前台更新进度)] */
    public final int kind;
    /** 控制Task异步用 */
    public FutureTask<Result> future;
    /** 执行前台执行 */
    public Runnable preExecute;
    /** 前台执行结束处理 */
    public Runnable postExecute;
    /** 在前台执行 */
    public boolean runOnUiThread;
    /** 结果回调 */
    public IResultCallback<Result> resultCallback;

    /**
     * Message codes read by InternalHandler.handleMessage: MSG_RESULT leads to finish(),
     * MSG_PROGRESS to onProgress(), and NONE is ignored.
     */
    public static final int MSG_PROGRESS = 0x2;
    /** 后台线程结束后返回该条消息 */
    public static final int MSG_RESULT = 0x1;
    public static final int NONE = 0x0;

    public Task() {
        // Assigned only here, so kind is NONE for every task built through this constructor.
        kind = NONE;
        handler = new InternalHandler();
    }

    /**
     * 在后台线程执行
     *
     * @return Result {@link Task#result}
     */
    public abstract Result doInBackground();

    /**
     * 在主线程处理任务结果, 由 {@link Task#finishFrom(Task, Object)} 调取
     *
     * @param value 任务的体执行结果
     */
    public final void finish(Result value) {
        // A cancelled task, including one whose doInBackground threw, skips both the callback and
        // postExecute but still reaches COMPLETED below.
        if (!cancelled.get()) {
            if (resultCallback != null) {
                resultCallback.onResult(value);
            }

            if (postExecute != null) {
                postExecute.run();
            }
        }

        status = Status.COMPLETED;
    }

    /**
     * 刷新前台进度 {@link #onProgress(int)}
     *
     * @param value 进度
     */
    public void onProgress(int value) {
    }

    /**
     * 推送任务的执行结果 {@link #finish(Object)}
     */
    public final void publishResult(Result result) {
        // Wraps the value together with this task and sends it to the main-thread handler;
        // finish() then runs there, not on the worker.
        handler.obtainMessage(MSG_RESULT, new TaskResult<Result>(this, result)).sendToTarget();
    }

    /**
     * 后台刷新进度 {@link #onProgress(int)}
     *
     * @param value 进度
     */
    public final void publishProgress(int value) {
        // Progress posted after cancel() is dropped here; progress already queued before the
        // cancel is still delivered.
        if (!cancelled.get()) {
            handler.obtainMessage(MSG_PROGRESS, new TaskResult<Integer>(this, value)).sendToTarget();
        }
    }

    @Override
    public void run() {
        // The value is kept in the field because the Callable and done() in execute() both publish
        // it from there rather than from a return value.
        result = doInBackground();
    }

    /**
     * 取消任务 {@link FutureTask#cancel(boolean)}
     *
     * @param mayInterruptIfRunning 是否需要中断thread
     *
     * @return 取消成功即{@code true}, 反之{@code false}
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set first so finish() skips the callbacks even when future.cancel returns
        // false, e.g. when call() has already returned and its result message is still queued.
        cancelled.set(true);
        // Before execute(), future is still null. The flag alone makes a later execute() cancel
        // the work before it starts.
        if (status == Status.PENDING) {
            return true;
        }

        // Reached for RUNNING and COMPLETED; once the future has finished, FutureTask.cancel
        // returns false.
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * 执行任务 {@link FutureTask#FutureTask(Callable)} , {@link Executor#execute(Runnable)} ;
     */
    public void execute() {
        // Only PENDING passes; RUNNING and COMPLETED throw, so a second execute() call on the same
        // instance fails.
        switch (status) {
            case RUNNING:
                throw new IllegalStateException("Cann't execute task:"
                        + " the task is already running.");

            case PENDING:
                break;
            case COMPLETED:
                throw new IllegalStateException("Cann't execute task:"
                        + " the task has already been executed.");

            default:
                break;
        }

        status = Status.RUNNING;
        // preExecute runs synchronously on the thread calling execute(), after the status change
        // and before any work is submitted.
        if (preExecute != null && !cancelled.get()) {
            preExecute.run();
        }

        Callable<Result> callable = new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // Set before anything else so done() can tell that call() started and will publish
                // the result itself, which keeps MSG_RESULT from being sent twice.
                executing.set(true);
                try {
                    // Sets the priority of whichever thread runs the future, which is the main
                    // thread when runOnUiThread is set.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    run();
                    Binder.flushPendingCommands();
                } catch (Throwable tr) {
                    // On failure the task is marked cancelled so finish() skips the callbacks, the
                    // current result is still published so status reaches COMPLETED, and the
                    // throwable is rethrown for FutureTask to record.
                    try {
                        cancelled.set(true);
                        throw tr;
                    } finally {
                        publishResultFrom(Task.this, result);
                    }
                }

                publishResultFrom(Task.this, result);
                return result;
            }
        };

        future = new FutureTask<Result>(callable) {
            @Override
            public void done() {
                super.done();
                // done() runs for every completion, including cancel. If call() never started,
                // e.g. cancel() before execute() followed by future.cancel(false) below, nothing
                // else would publish, so this sends whatever result holds and finish() still marks
                // the task COMPLETED without callbacks.
                if (!executing.get()) {
                    publishResultFrom(Task.this, result);
                }
            }
        };
        // A task cancelled while PENDING gets its future cancelled before submission; the future
        // is still handed on below, but FutureTask.run returns at once because its state is no
        // longer new.
        if (cancelled.get()) {
            future.cancel(false);
        }

        // The branches pick where the future runs: posted to the main looper, a caller-set
        // executor, or the shared pool, which is then stored in executor.
        if (runOnUiThread) {//单线程执行
            handler.post(future);
        } else if (executor != null) {//自定义异步执行者
            executor.execute(future);
        } else {//使用默认执行者, 线程池
            executor = TaskExecutor.executor;
            executor.execute(future);
        }
    }

    /**
     * 加入任务链表队列中
     */
    public final void schedule() {
        // Does not run now; TaskManager adds the task to its main-thread queue and calls execute()
        // when the pool queue has room.
        TaskManager.getInstance().enqueue(this);
    }

    /**
     * These static helpers take a raw Task so callers holding raw types, such as InternalHandler
     * and Builder, can reach the fields and pass Object values without casts.
     */
    public static void setRunOnUiThread(Task task, boolean runOnUiThread) {
        task.runOnUiThread = runOnUiThread;
    }

    public static void setPreExecute(Task task, Runnable preExecute) {
        task.preExecute = preExecute;
    }

    public static void setPostExecute(Task task, Runnable postExecute) {
        task.postExecute = postExecute;
    }

    public static void setResultCallback(Task task, IResultCallback resultCallback) {
        task.resultCallback = resultCallback;
    }

    public static void finishFrom(Task task, Object value) {
        task.finish(value);
    }

    public static void publishResultFrom(Task task, Object result) {
        task.publishResult(result);
    }

    public static AtomicBoolean getCancelled(Task task) {
        return task.cancelled;
    }

    public static AtomicBoolean getExecuting(Task task) {
        return task.executing;
    }

    public static Object getResult(Task task) {
        return task.result;
    }

    /**
     * Pairs a task with its payload as the Message obj, so one handler class can serve every task.
     */
    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    public static class TaskResult<Data> {
        public final Task task;
        public final Data data;

        public TaskResult(Task task, Data data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * 在主线程分发任务结果和进度
     */
    public static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            //noinspection unchecked
            TaskResult<?> result = (TaskResult<?>) msg.obj;
            // NONE and any other code are ignored; the Integer cast matches what publishProgress
            // sends.
            switch (msg.what) {
                case MSG_RESULT:
                    finishFrom(result.task, result.data);
                    break;

                case MSG_PROGRESS:
                    result.task.onProgress((Integer) result.data);
                    break;

                case NONE:
                    // Ignore
            }
        }
    }

    /**
     * Task 构建器
     *
     * @param <T> {@link Task#result}
     */
    public static final class Builder<T> {
        /**
         * The setters write straight into this task, so build() returns the same instance that was
         * passed in, not a copy.
         */
        public final Task<T> task;

        public Builder(Task task) {
            this.task = task;
        }

        public Builder setRunOnUiThread(boolean runOnUiThread) {
            Task.setRunOnUiThread(task, runOnUiThread);
            return this;
        }

        public Builder setPreExecute(Runnable preExecute) {
            Task.setPreExecute(task, preExecute);
            return this;
        }

        public Builder setResultCallback(IResultCallback callback) {
            Task.setResultCallback(task, callback);
            return this;
        }

        public Builder setPostExecute(Runnable postExecute) {
            Task.setPostExecute(task, postExecute);
            return this;
        }

        public Task build() {
            return task;
        }
    }

    /**
     * 将 Runnable 包装为任务
     *
     * @param runnable 要执行的任务
     *
     * @return {@link Task}
     */
    public static Task fromRunnable(final Runnable runnable) {
        // The wrapped task always yields null as its result.
        return new Task() {
            @Override
            public Object doInBackground() {
                runnable.run();
                return null;
            }
        };
    }

    /**
     * 为任务创建构建器
     *
     * @param task the task
     *
     * @return {@link Task.Builder}
     */
    public static Task.Builder builderOf(@NonNull Task task) {
        return new Task.Builder(task);
    }

    /**
     * 将 Runnable 包装为任务并创建构建器
     *
     * @param runnable 要执行的任务
     *
     * @return {@link Task.Builder}
     */
    public static Task.Builder builderFromRunnable(Runnable runnable) {
        return new Task.Builder(Task.fromRunnable(runnable));
    }
}
