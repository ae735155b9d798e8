/*
 * Runs tasks on one background HandlerThread named "IOThread", started in the static initializer.
 * Its Handler is created in onLooperPrepared on the new thread, so post polls every 100 ms until
 * the handler exists. Calls made from the IOThread itself run inline. Calls from other threads are
 * queued, and their exceptions are printed instead of being thrown.
 */
package com.dralabex.supermap.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class IOThread extends HandlerThread {

    /**
     * Volatile so the polling loop in post sees the handler written by the background thread.
     */
    private volatile Handler mHandler;
    private static final IOThread instance;

    static {
        instance = new IOThread() {
            {
                start();
            }
        };
    }

    public static void post(Runnable task) {
        // wait until the looper is prepared and the handler exists
        while (instance.mHandler == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Running inline avoids waiting behind the task already in progress. Here an exception
        // reaches the caller.
        if (Thread.currentThread() == instance) {
            task.run();
        } else {
            instance.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();
        mHandler = new Handler(getLooper());
    }

    private IOThread() {
        super("IOThread");
    }
}
