/*
 * Rotates a view half a turn per tap over 500 ms, keeping it disabled until the animation ends or
 * is cancelled. resetAnimation cancels a running rotation and re-enables the view.
 */
package com.zentaFen.feature.homenative.foreign;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class LandmarkSwapAnimator {
    public static final long ANIMATION_DURATION_MS = 500L;

    public static void resetAnimation(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setEnabled(true);
    }

    /**
     * Returns true when a rotation starts or there is no view, and false while one is still
     * running. Angles accumulate, so 0 becomes 180, then 360.
     */
    public static boolean rotateView(final View view) {
        if (view == null) {
            return true;
        }
        if (!view.isEnabled()) {
            return false;
        }
        // Disabled while rotating so repeated taps are ignored.
        view.setEnabled(false);
        view.animate().rotation(addHalfTurn(view.getRotation()))
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        view.setEnabled(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setEnabled(true);
                    }
                }).start();
        return true;
    }

    public static float addHalfTurn(float f) {
        return f + 180.0f;
    }
}
