package com.dralabex.module.common.other;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

/**
 * @name Android下rx调度者Scheduler
 */
public class AndroidScheduler implements Executor {

	public static AndroidScheduler instance;
	public final Handler mainHandler;
	public final Scheduler scheduler;

	/**
	 * Binds to the looper of the constructing thread, not necessarily the main one. A thread
	 * without a looper cannot construct this.
	 */
	public AndroidScheduler() {
		this.mainHandler = new Handler(Looper.myLooper());
		this.scheduler = Schedulers.from(this);
	}

	/**
	 * Created on the first call only. Later calls reuse the looper that the first caller's thread
	 * had.
	 */
	public static synchronized Scheduler getScheduler() {
		if (instance == null) {
			instance = new AndroidScheduler();
		}
		return instance.scheduler;
	}

	@Override
	public void execute(@NonNull Runnable command) {
		mainHandler.post(command);
	}
}
