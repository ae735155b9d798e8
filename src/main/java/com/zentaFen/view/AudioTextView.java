/*
 * Lets a press-and-hold text control report its gesture to an OnAudioTouchListener: the press,
 * moves inside or outside the view's bounds, and release inside or outside. lockTouch stops these
 * callbacks mid-gesture; with keepListener the lock lifts on the next up or cancel, otherwise it
 * stays until setTouchListener is called again. Every event is still passed to the base class, so
 * normal click handling keeps working.
 */
package com.zentaFen.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class AudioTextView extends AppCompatTextView {

    public OnAudioTouchListener touchListener;
    /**
     * True while callbacks are suppressed; only setTouchListener resets it.
     */
    public boolean touchLocked;
    /**
     * When true, the lock clears itself at the end of the current gesture.
     */
    public boolean keepListener;

    public AudioTextView(Context context) {
        super(context);
        setClickable(true);
    }

    public AudioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public AudioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    /**
     * Also clears any lock, which is how the self-unlock in onTouchEvent works: it re-sets the
     * same listener.
     */
    public void setTouchListener(OnAudioTouchListener listener) {
        this.touchListener = listener;
        this.touchLocked = false;
        this.keepListener = false;
    }

    public void lockTouch(boolean keepListener) {
        this.touchLocked = true;
        this.keepListener = keepListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            if (!touchLocked) {
                // Raw screen coordinates are used because isPointInside compares them against
                // getLocationOnScreen, not view-local positions.
                boolean inside = isPointInside(this, new Point((int) event.getRawX(), (int) event.getRawY()));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down only reports the start; the break leads to the shared super call at
                        // the end.
                        touchListener.onTouchStart(this);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (inside) {
                            touchListener.onMoveInside(this);
                        } else {
                            touchListener.onMoveOutside(this);
                        }
                        return super.onTouchEvent(event);
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Cancel is treated like up: the outcome depends only on where the last
                        // pointer position lies.
                        if (inside) {
                            touchListener.onTouchStop(this);
                        } else {
                            touchListener.onTouchCancel(this);
                        }
                        return super.onTouchEvent(event);
                    default:
                        return super.onTouchEvent(event);
                }
            } else {
                if (keepListener) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            //解除锁定，恢复监听
                            setTouchListener(touchListener);
                            break;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当前触屏坐标点是否在指定的view内部
     *
     * @param v 目标view
     * @param p 屏幕坐标点
     * @return 是否在view内部
     */
    public static boolean isPointInside(View v, Point p) {
        if (v == null) {
            p.getClass();
        }
        // Bounds are inclusive on all edges and use the measured size, so a view at screen x 100
        // with width 50 accepts x from 100 through 150.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        return p.x >= left && p.x <= right && p.y >= top && p.y <= bottom;
    }

    public interface OnAudioTouchListener {

        /**
         * 按下时
         *
         * @param view 按下的按钮
         */
        void onTouchStart(View view);

        /**
         * 按钮移动到内部时
         *
         * @param view 按下的按钮
         */
        void onMoveInside(View view);

        /**
         * 按钮移动到外部时
         *
         * @param view 按下的按钮
         */
        void onMoveOutside(View view);

        /**
         * 抬起或取消时触点仍在View内部
         *
         * @param view 按下的按钮
         */
        void onTouchStop(View view);

        /**
         * 抬起或取消时触点已在View外部
         *
         * @param view 按下的按钮
         */
        void onTouchCancel(View view);
    }
}
