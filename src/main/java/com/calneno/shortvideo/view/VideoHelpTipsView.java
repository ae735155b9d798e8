package com.calneno.shortvideo.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calneno.shortvideo.R;

/**
 * The first-use hint over the player: a text telling to swipe up, bobbing while the tips run.
 */
public class VideoHelpTipsView extends FrameLayout {

    public final TextView tipsText;
    public ObjectAnimator animator;

    public VideoHelpTipsView(Context context) {
        this(context, null);
    }

    public VideoHelpTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        tipsText = new TextView(context);
        tipsText.setTextColor(Color.WHITE);
        tipsText.setText(R.string.video_help_tips);
        addView(tipsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean isRunning() {
        return animator != null;
    }

    public void startTips() {
        stopTips();
        animator = ObjectAnimator.ofFloat(tipsText, "translationY", 0f, -getResources().getDisplayMetrics().density * 40);
        animator.setDuration(800);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stopTips() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        tipsText.setTranslationY(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTips();
    }
}
