package com.zentaFen.feature.customservice.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The floating window of a video call: it can be dragged over the screen and a tap calls its
 * listener. FloatWindowHelper adds it to a WindowManager and removes it.
 */
public class AVCallFloatView extends FrameLayout {

    public interface onClickListener {
        void onClick();
    }

    private final WindowManager windowManager;
    private final int touchSlop;
    private WindowManager.LayoutParams params;
    private boolean isShowing;
    private onClickListener clickListener;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public AVCallFloatView(Context context, WindowManager windowManager) {
        super(context);
        this.windowManager = windowManager;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setIsShowing(boolean showing) {
        this.isShowing = showing;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setOnClickListener(onClickListener listener) {
        this.clickListener = listener;
    }

    public void dismiss() {
        if (isShowing) {
            FloatWindowHelper.dismiss(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params == null ? 0 : params.x;
                downY = params == null ? 0 : params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && params != null && isShowing) {
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && clickListener != null) {
                    clickListener.onClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
