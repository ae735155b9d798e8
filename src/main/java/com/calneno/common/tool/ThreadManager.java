package com.calneno.common.tool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The main-thread handler and a shared background pool. */
public final class ThreadManager {

    /** Work run in the background on one argument. */
    public interface ExecuteRunnable<P, R> {
        R runExecute(P param);
    }

    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    public static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    public ThreadManager() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static Handler getHandler() { return MAIN_HANDLER; }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) { runOnUiThread(runnable); }

    /** Always posts to the main thread, to run after the current message. */
    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postToMain(Runnable runnable) { post(runnable); }

    public static void execute(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) { execute(runnable); }

    public static <P, R> void execute(final P param, final ExecuteRunnable<P, R> runnable) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                runnable.runExecute(param);
            }
        });
    }

    /** The thread kind of runDelayed: the main thread; any other kind runs in the background. */
    public static final int THREAD_UI = 0;
    public static final int THREAD_BACKGROUND = 3;

    /** Runs after delayMillis on the main thread (THREAD_UI) or in the background. */
    public static void runDelayed(int threadType, final Runnable runnable, long delayMillis) {
        if (threadType == THREAD_UI) {
            MAIN_HANDLER.postDelayed(runnable, delayMillis);
            return;
        }
        SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                BACKGROUND.execute(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
