/*
 * Finishes the given Activity after five minutes without a reset. Each start cancels any pending
 * task and launches a new AsyncTask, which sleeps for the timeout and then calls finish().
 * Cancelling interrupts that sleep, so the task returns without finishing the Activity.
 */
package com.tallalix.zxing.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

public class ScanTimer {
	public static final String TAG = "ScanTimer";

	/**
	 * 1000*60*5 = 300000 ms, which is five minutes; the product fits in an int.
	 */
	public static final long INACTIVITY_TIMEOUT_MS = 1000*60*5;

	public final Activity activity;

	public AsyncTask<Object, Object, Object> inactivityTask;

	public ScanTimer(Activity activity) {
		this.activity = activity;

		// 启动定时器
		startInactivityTask();
	}

	// 取消定时器
	public final synchronized void cancelInactivityTask() {
		if (inactivityTask != null) {
			// Passing true interrupts the sleeping background thread, which then lands in the
			// InterruptedException branch.
			inactivityTask.cancel(true);
			inactivityTask = null;
		}
	}

	// 启动定时器
	@SuppressLint("NewApi")
	public synchronized void startInactivityTask() {

		cancelInactivityTask(); // 先取消

		// 然后启动异步任务
		inactivityTask = new InactivityAsyncTask();
		// Runs on the shared thread pool, so the five-minute sleep does not hold up tasks on the
		// default serial executor.
		inactivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	
    // 停止定时器
	public synchronized void stopTimer(){
		cancelInactivityTask(); // 先取消
	}
	
	// 重新启动定时器
	public synchronized void restartTimer(){
		startInactivityTask();
	}
	
	// 取消定时器
	public void pauseTimer(){
		cancelInactivityTask();
	}

	// 异步任务
	public class InactivityAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override
		public Object doInBackground(Object... objects) {
			try {
				// 由线程来控制定时
				Thread.sleep(INACTIVITY_TIMEOUT_MS);
				Log.i(TAG, "Finishing activity due to inactivity");
				// 定时时间到，结束Activity
				activity.finish();

			} catch (InterruptedException e) {
				// task被取消时退出
			}
			return null;
		}
	}
}
