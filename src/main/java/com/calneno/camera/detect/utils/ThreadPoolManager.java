/*
 * Holds one process-wide fixed-size thread pool. Callers reach it through getInstance() and submit
 * work with execute(), and the pool is built on first access.
 */
package com.calneno.camera.detect.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */

public class ThreadPoolManager {
	private static byte[] lock = new byte[0];
	private static ThreadPoolManager instance;
	private ExecutorService executor;

	/**
	 * 单例
	 */
	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			// Double-checked locking: the inner check stops two threads that both passed the outer
			// check from each creating a pool.
			synchronized (lock) {
				if (instance == null) {
					instance = new ThreadPoolManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取线程池具体实现
	 */
	private ThreadPoolManager() {
		// The pool has four threads per core plus one; for example, 8 cores give 33 threads.
		int threadCount = Runtime.getRuntime().availableProcessors() * 4 + 1;
		executor = Executors.newFixedThreadPool(threadCount);
	}

	/**
	 * 执行任务
	 */
	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
