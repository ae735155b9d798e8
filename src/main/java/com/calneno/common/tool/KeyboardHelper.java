package com.calneno.common.tool;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a window's root view and reports when the soft keyboard shows or hides (when more
 * than a quarter of the root's height is covered), until stopListening.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /** The keyboard appeared (with its height in pixels) or went away (height 0). */
    public interface OnKeyboardChangeListener {
        void onKeyboardChange(boolean visible, int height);
    }

    public final View rootView;
    public final OnKeyboardChangeListener listener;
    public boolean keyboardVisible;

    public KeyboardHelper(View rootView, OnKeyboardChangeListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int total = rootView.getRootView().getHeight();
        int covered = total - visible.bottom;
        boolean nowVisible = covered > total / 4;
        if (nowVisible != keyboardVisible) {
            keyboardVisible = nowVisible;
            if (listener != null) {
                listener.onKeyboardChange(nowVisible, nowVisible ? covered : 0);
            }
        }
    }

    public void stopListening() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
