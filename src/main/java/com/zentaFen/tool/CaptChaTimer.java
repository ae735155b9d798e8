/*
 * Runs a per-second countdown. start() resets remainingSeconds to totalSeconds, fires onStart and
 * posts TimerRun at once. Each run ticks, reporting onTick with the current count and then
 * decrementing, and reposts itself after 1000 ms while remainingSeconds is at least zero. When the
 * count reaches zero, the tick calls finish, which removes pending runs and fires onFinish. The
 * Handler is created when the timer is constructed, so construct the timer on a thread with a
 * Looper, normally the main thread.
 */
package com.zentaFen.tool;

import android.os.Handler;

/**
 * 验证码计时器，工具
 **/
public class CaptChaTimer {

    /** 时长，单位秒 */
    public long totalSeconds, remainingSeconds;

    public OnCaptChaCallback callback;


    public interface TaskMission {
        /** 延时任务的具体执行 */
        void tick();
        /** 延时任务是否只执行一次 */
        boolean runsOnce();
        /** 延时任务是否有剩余执行次数 */
        boolean hasRemaining();
        /** 延时任务的重置 */
        void reset();
    }

    public class TimerHandler {
        // Mission 相关
        public final Handler handler;
        public final TimerRun timerRun;
        public final TaskMission mission;
        public long delayMillis;

        public TimerHandler(TaskMission locationTask, long delayMillis) {
            this.delayMillis = delayMillis;
            mission = locationTask;

            handler = new Handler();
            timerRun = new TimerRun();
        }

        public void setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        /**
         * Pending runs are removed before posting, so a second start restarts from totalSeconds
         * instead of running two chains.
         */
        public TimerHandler start(long millis) {
            if (mission != null) mission.reset();

            if (handler != null && timerRun != null) {
                handler.removeCallbacks(timerRun);
                handler.postDelayed(timerRun, millis);
            }

            return this;
        }

        public void stop() {
            if (handler != null && timerRun != null) {
                handler.removeCallbacks(timerRun);
            }
        }

        public class TimerRun implements Runnable {
            @Override
            public void run() {
                if (mission != null && mission.hasRemaining()) {
                    // A one-shot mission sets delayMillis to -1 before ticking, so the check below
                    // never reposts it.
                    if (mission.runsOnce()) delayMillis = -1;
                    mission.tick();
                }

                // 任务无剩余次数时不再继续投递
                if (delayMillis > 0 && (mission == null || mission.hasRemaining())) {
                    handler.postDelayed(this, delayMillis);
                }
            }
        }
    }

    /**
     * Example with totalSeconds 3: onTick(3) fires at once, then onTick(2) and onTick(1) a second
     * apart, and onFinish at 3 s. remainingSeconds ends at -1, so nothing is reposted. With 0,
     * onStart is followed straight by onFinish.
     */
    public final TimerHandler timerHandler = new TimerHandler(new TaskMission() {
        @Override
        public boolean hasRemaining() {
            return remainingSeconds >= 0;
        }

        @Override
        public void reset() {
            remainingSeconds = totalSeconds;
            if (callback != null) callback.onStart();
        }

        @Override
        public boolean runsOnce() {
            return false;
        }

        @Override
        public void tick() {
            if (remainingSeconds == 0) {
                finish();
            }
            else {
                if (callback != null) callback.onTick(remainingSeconds);
            }

            --remainingSeconds;
        }
    }, 1000L);


    public void setCallback(OnCaptChaCallback eventCallback) {
        callback = eventCallback;
    }

    public void setTotalSeconds(long seconds) {
        totalSeconds = seconds;
    }

    public void start() {
        if (timerHandler != null) timerHandler.start(0);
    }

    /**
     * finish can also be called directly to cancel early, and onFinish fires either way.
     */
    public void finish() {
        if (timerHandler != null) timerHandler.stop();

        if (callback != null) callback.onFinish();
    }





    public interface OnCaptChaCallback {
        /**
         * 读秒开始
         */
        void onStart();

        /**
         * 读秒进行中
         */
        void onTick(long leftSeconds);

        /**
         * 读秒结束
         */
        void onFinish();
    }

}
