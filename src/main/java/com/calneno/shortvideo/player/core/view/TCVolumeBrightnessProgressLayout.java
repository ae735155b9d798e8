/*
 * A RelativeLayout overlay that inflates a center icon and a progress bar, starts hidden, and
 * becomes visible on showThenHide, which schedules a HideRunnable to hide it again after duration
 * milliseconds. Each call cancels the pending hide first, so the overlay stays up until duration
 * after the last call. The icon and progress are set separately and do not change visibility.
 */
package com.calneno.shortvideo.player.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calneno.shortvideo.R;

/**
 * 亮度、音量进度控制
 */
public class TCVolumeBrightnessProgressLayout extends RelativeLayout {
    public ImageView       centerImage;
    public ProgressBar     progressBar;
    /**
     * Delay in milliseconds before the overlay hides; it is read at each showThenHide call, so
     * setDuration affects only later calls.
     */
    public int             duration = 1000;
    /**
     * One instance is reused so that removeCallbacks can find and cancel the hide that is already
     * posted.
     */
    public HideRunnable    hideRunnable;

    public TCVolumeBrightnessProgressLayout(Context context) {
        super(context);
        init(context);
    }

    public TCVolumeBrightnessProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this. Inflating with this as the root attaches the layout's children
     * directly, and the view stays GONE until showThenHide.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.superplayer_video_volume_brightness_progress_layout, this);
        centerImage = (ImageView) findViewById(R.id.superplayer_iv_center);
        progressBar = (ProgressBar) findViewById(R.id.superplayer_pb_progress_bar);
        hideRunnable = new HideRunnable();
        setVisibility(View.GONE);
    }

    public void showThenHide() {
        setVisibility(View.VISIBLE);
        // Removing the earlier posted runnable restarts the countdown: calls at 0 ms and 600 ms
        // with duration 1000 hide the overlay at 1600 ms, not at 1000 ms.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setImageResource(int id) {
        centerImage.setImageResource(id);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The class is inner so run can call the enclosing layout's setVisibility, and its private
     * constructor leaves init as its only creator.
     */
    public class HideRunnable implements Runnable {
        private HideRunnable() {}

        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    }
}
