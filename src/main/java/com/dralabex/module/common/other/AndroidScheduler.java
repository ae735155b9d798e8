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
	 * Binds to the main looper, whichever thread constructs this.
	 */
	public AndroidScheduler() {
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.scheduler = Schedulers.from(this);
	}

	/**
	 * Created on the first call only. Later calls reuse the same main-looper instance.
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
