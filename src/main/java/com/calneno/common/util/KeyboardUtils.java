/*
 * Shows, hides and toggles the soft keyboard through the InputMethodManager system service,
 * returning quietly when the service is unavailable. Hiding works from a window token, taken from
 * the focused view or from a given view. Showing first makes the EditText focusable and focused.
 * The constructor throws, so all use goes through static calls.
 */
package com.calneno.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * <pre>
 *     desc  : 软键盘相关工具类
 * </pre>
 */
public class KeyboardUtils {

    public KeyboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void printCopyHint() {
        Log.d("tips", "U should copy the following code.");
    }

    /**
     * 隐藏软键盘
     *
     * @param activity Activity
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh View stands in so that a window token can still be read.
        if (view == null) view = new View(activity);
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏软键盘
     *
     * @param view View
     */
    public static void hideKeyboardForView(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     *
     * @param editText 获取到焦点的输入框
     */
    public static void showKeyboard(EditText editText) {
        // The view is made focusable and given focus before showSoftInput, which works on the view
        // that holds input focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Uses the application context, so this can be called without an Activity at hand.
        InputMethodManager imm =
                (InputMethodManager) Utils.getApp().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.showSoftInput(editText, 0);
    }

    /**
     * 切换软键盘显示状态
     */
    public static void toggleKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) Utils.getApp().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
