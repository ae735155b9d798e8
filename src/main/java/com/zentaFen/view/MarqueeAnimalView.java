package com.zentaFen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayDeque;

/**
 * A marquee: items that the factory creates slide from the right edge across and out to the left,
 * one after another without a gap. Items that have left are kept and reused.
 */
public class MarqueeAnimalView extends FrameLayout {

    public PoolViewFactory factory;
    public final ArrayDeque<View> pool = new ArrayDeque<>();
    public final ArrayDeque<ObjectAnimator> running = new ArrayDeque<>();
    public boolean started;
    private final Runnable nextRunnable = this::next;

    public MarqueeAnimalView(Context context) {
        this(context, null);
    }

    public MarqueeAnimalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
    }

    public void setFactory(PoolViewFactory factory) {
        stop();
        this.factory = factory;
        started = true;
        post(nextRunnable);
    }

    public View obtain() {
        View view = pool.poll();
        if (view == null) {
            view = factory.createView(LayoutInflater.from(getContext()), this);
        }
        factory.setView(view);
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /** Starts the next item; it starts the one after when its tail comes in from the right. */
    public void next() {
        if (!started || factory == null) {
            return;
        }
        final View view = obtain();
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        final int width = getWidth();
        final int itemWidth = Math.max(1, view.getMeasuredWidth());
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, width, -itemWidth);
        animator.setDuration((long) (width + itemWidth) * 3);
        factory.animate(animator, width, itemWidth);
        final long followAt = animator.getDuration() * itemWidth / (width + itemWidth);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animator);
                pool.offer(view);
            }
        });
        running.offer(animator);
        animator.start();
        postDelayed(nextRunnable, Math.max(16, followAt));
    }

    public void stop() {
        started = false;
        removeCallbacks(nextRunnable);
        while (!running.isEmpty()) {
            running.poll().cancel();
        }
        handlerCleanup();
    }

    public void handlerCleanup() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(nextRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
