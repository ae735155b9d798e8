/*
 * Animator update listener that hands itself to a callback the first time the animated value drops
 * below a threshold, then ignores further updates.
 */
package com.zentaFen.view;

import android.animation.ValueAnimator;

public class RecyclerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Cleared before each check and set back only by a value at or above the threshold, so after a
     * hand-off nothing here re-enables it.
     */
    public boolean ready = true;
    public final int threshold;
    public final RecyclerCallback callback;

    public RecyclerAnimatorUpdateListener(int threshold, RecyclerCallback callback) {
        this.threshold = threshold;
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (!ready) {
            return;
        }
        ready = false;
        Object value = valueAnimator.getAnimatedValue();
        // The animated value must be a Float; it is compared with the int threshold.
        if (((Float) value ) < threshold) {
            callback.reattach(this);
        }else{
            ready = true;
        }
    }

    public interface RecyclerCallback{
        void reattach(ValueAnimator.AnimatorUpdateListener listener);
    }
}
