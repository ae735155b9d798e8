/*
 * Starts an AsyncTask either in parallel or one at a time, and does nothing for a null task.
 */
package com.zentaFen.tool;

import android.os.AsyncTask;

/**
 * 异步任务执行器
 */
public class AsyncTaskExecutor<Params, Progress, Result> {

    /**
     * Executes task on ThreadPool.
     */
    public void executeOnThreadPool(AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
        if (asyncTask == null) {
            return;
        }
        // THREAD_POOL_EXECUTOR lets tasks overlap, while SERIAL_EXECUTOR below runs them one after
        // another in submission order. Each AsyncTask instance can execute only once.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Executes task serially.
     */
    public void executeSerially(AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
        if (asyncTask == null) {
            return;
        }
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }
}
