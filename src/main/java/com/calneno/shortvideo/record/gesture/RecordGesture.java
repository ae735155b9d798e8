/*
 * Turns raw touch events into left or right swipe callbacks and tap callbacks. Every MotionEvent
 * must go to handleTouch, which passes each one to a GestureDetector that calls back onDown,
 * onScroll and onSingleTapUp on this same object. onDown stores the start X and clears the
 * direction, and onScroll sets a horizontal direction once the motion spans more in X than in Y.
 * On ACTION_UP, handleTouch compares the release X with the start X against a 50-pixel threshold,
 * then resets the state.
 */
package com.calneno.shortvideo.record.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class RecordGesture extends GestureDetector.SimpleOnGestureListener {

    /**
     * Least raw-X distance, in pixels, between down and up for handleTouch to report a swipe.
     */
    public final float swipeThreshold = 50.f;
    public GestureDetector detector;
    public float downX = 0;

    public enum ScrollDirection {
        INVALID(-1),
        HORIZONTAL_LEFT(1),
        HORIZONTAL_RIGHT(2);
        /**
         * Compared only against INVALID's value of -1.
         */
        int value;
        ScrollDirection(int in) {
            this.value = in;
        }
    }
    public ScrollDirection direction = ScrollDirection.INVALID;

    public RecordGestureEvent gestureListener;


    public interface RecordGestureEvent {
        void onSwipe(boolean isToLeftSwipe);
        void onTap();
    }

    public RecordGesture(Context context){
       detector = new GestureDetector(context, this) ;
    }

    public void handleTouch(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
                // A swipe needs a direction already set by onScroll, but which side it goes to
                // comes from release X minus down X. For example, down at 100 and up at 180 gives
                // 80 > 50, so onSwipe(false); up at 30 gives 70 > 50, so onSwipe(true); a move of
                // 40 fires nothing.
                if (direction.value != ScrollDirection.INVALID.value) {
                    if ((event.getRawX() - downX) > swipeThreshold) {
                        if (gestureListener != null) {
                            gestureListener.onSwipe(false);
                        }
                    } else if ((downX - event.getRawX()) > swipeThreshold) {
                        if (gestureListener != null) {
                            gestureListener.onSwipe(true);
                        }
                    }
                }
                // The reset runs on every ACTION_UP, swipe or not, and before the detector sees
                // the UP, so onSingleTapUp later finds downX already 0.
                resetState(true);
                break;
        }

        // The detector is fed after the UP handling, so onDown for a new gesture and onSingleTapUp
        // for this one both run inside this call.
        detector.onTouchEvent(event);
    }

    public final void resetState(boolean resetDirection) {
        downX = 0;
        if (resetDirection) {
            direction = ScrollDirection.INVALID;
        }
    }

    public final void updateDirection(float x0, float x1) {
        // x0 greater than x1 means the finger moved toward smaller X, which counts as left.
        direction = (x0 > x1) ? ScrollDirection.HORIZONTAL_LEFT : ScrollDirection.HORIZONTAL_RIGHT;
    }

    @Override
    public boolean onDown(@NonNull MotionEvent e) {
        // Each new gesture starts with no direction and with the raw down X, which onScroll and
        // the ACTION_UP branch both read later.
        direction = ScrollDirection.INVALID;
        downX = e.getRawX();
        return true;
    }

    /*
    竖向滑动 scroll 或者fling事件，目前不监听
     */
    @Override
    public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
        // The direction is set once per gesture, by the first scroll whose X span from the down
        // event beats its Y span. Later scrolls cannot change it, and a mostly vertical drag
        // leaves it INVALID.
        if (direction.value == ScrollDirection.INVALID.value) {
            if(Math.abs(e1.getRawX() - e2.getRawX()) > Math.abs(e1.getRawY() - e2.getRawY())){
                updateDirection(e1.getRawX(), e2.getRawX());
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapUp(@NonNull MotionEvent e) {
        // Clears downX but keeps the direction; on the UP path handleTouch has already reset both.
        resetState(false);

        if (gestureListener != null) {
            gestureListener.onTap();
        }
        return super.onSingleTapUp(e);
    }

    public void setGestureListener(RecordGestureEvent listener) {
        this.gestureListener = listener;
    }

}
