/*
 * Wraps a scroll-change listener so it runs only while a popup window still holds a view. On each
 * scroll change it reads that view from the popup through the given reflected field, and it
 * forwards the call to the delegate only when the value is non-null.
 */
package com.calneno.common.util;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

/**
 * 弹窗绑定的 view 为空时，不再执行 OnScrollChangedListener
 */
class PopupScrollGuard implements ViewTreeObserver.OnScrollChangedListener {
    public final ViewTreeObserver.OnScrollChangedListener delegate;
    public final PopupWindow popupWindow;
    public final Field viewField;

    public PopupScrollGuard(Field field, PopupWindow popupWindow, ViewTreeObserver.OnScrollChangedListener listener) {
        this.viewField = field;
        this.popupWindow = popupWindow;
        this.delegate = listener;
    }

    @Override
    public void onScrollChanged() {
        try {
            // Field.get throws IllegalAccessException for an inaccessible field; that case is
            // printed and the delegate is skipped.
            View view = (View) this.viewField.get(this.popupWindow);
            if (view == null) {
                return;
            }

            this.delegate.onScrollChanged();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
