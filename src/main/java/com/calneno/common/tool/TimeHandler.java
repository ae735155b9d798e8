package com.calneno.common.tool;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on the main thread after a delay and then at a fixed interval, until cancelled. */
public class TimeHandler {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable task;
    public long interval;
    public boolean running;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            task.run();
            if (running && interval > 0) {
                handler.postDelayed(this, interval);
            } else {
                running = false;
            }
        }
    };

    /** Replaces any earlier schedule. An interval of 0 or less runs the task once. */
    public void schedule(Runnable task, long delayMillis, long intervalMillis) {
        cancel();
        this.task = task;
        this.interval = intervalMillis;
        running = true;
        handler.postDelayed(tick, Math.max(0, delayMillis));
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
