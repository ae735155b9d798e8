/*
 * Shows toasts from anywhere in the app through static entry points, all of which end in showToast
 * on the main thread. Short and long variants build text from a string resource, a format string
 * or a CharSequence, then call showSafe. showSafe runs directly on the main thread and otherwise
 * posts to a main handler; the …Async variants always post first. Appearance comes from shared
 * static state: text colour, background colour or drawable, gravity with offsets, and an optional
 * custom view that replaces the text for later toasts while set. Each new toast cancels the one
 * before.
 */
package com.calneno.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.calneno.common.tool.ThreadManager;

import java.lang.ref.WeakReference;

public final class ToastUtils {
    /**
     * Sentinel meaning no override for textColor and backgroundColor; a colour equal to this value
     * is treated as unset.
     */
    public static final int NO_COLOR = 0x12000000;
    /**
     * Main-looper handler used by the …Async methods. They post even when already on the main
     * thread, so the toast appears on a later pass of the loop.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single tracked toast; showToast cancels it before creating the next one, and cancelToast
     * clears it.
     */
    public static Toast currentToast;

    public static int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    public static int xOffset = 0;
    /**
     * The default offset is 64 dp in pixels, rounded by adding 0.5: density 2.75 gives 176.5,
     * which is cast to 176. This reads Utils.getContext, so Utils.init must run before this class
     * is first loaded, or getContext throws.
     */
    public static int yOffset = (int) (64 * Utils.getContext().getResources().getDisplayMetrics().density + 0.5);

    public static int backgroundColor = NO_COLOR;
    /**
     * -1 means no drawable; when a drawable is set, it takes priority over backgroundColor.
     */
    public static int backgroundRes = -1;
    public static int textColor = NO_COLOR;
    /**
     * A view passed to setCustomView is held weakly. If it has been collected, showToast falls
     * back to a plain text toast.
     */
    public static WeakReference<View> customViewRef;
    /**
     * Strong reference to a view inflated by setViewLayoutRes, so that view stays reachable while
     * otherwise only customViewRef points at it.
     */
    private static View layoutView;

    /**
     * Always throws; every member is static.
     */
    public ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    // -------------------------- Short Toast: Short --------------------------
    public static void showShortRes(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showShortFormatRes(@StringRes int resId, Object... args) {
        showFormatRes(resId, Toast.LENGTH_SHORT, args);
    }

    public static void showShort(@NonNull CharSequence text) {
        showSafe(text, Toast.LENGTH_SHORT);
    }

    public static void showShortFormat(String format, Object... args) {
        showFormat(format, Toast.LENGTH_SHORT, args);
    }

    // -------------------------- Long Toast--------------------------
    public static void showLongRes(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_LONG);
    }

    public static void showLongFormatRes(@StringRes int resId, Object... args) {
        showFormatRes(resId, Toast.LENGTH_LONG, args);
    }

    public static void showLong(@NonNull CharSequence text) {
        showSafe(text, Toast.LENGTH_LONG);
    }

    public static void showLongFormat(String format, Object... args) {
        showFormat(format, Toast.LENGTH_LONG, args);
    }

    // ------------------------------------------------------------------------

    // -------------------------- Short Toast: Async --------------------------
    public static void showShortResAsync(@StringRes final int resId) {
        mainHandler.post(() -> showRes(resId, Toast.LENGTH_SHORT));
    }

    public static void showShortFormatResAsync(@StringRes final int resId, final Object... args) {
        mainHandler.post(() -> showFormatRes(resId, Toast.LENGTH_SHORT, args));
    }

    public static void showShortAsync(@NonNull final CharSequence text) {
        mainHandler.post(() -> showSafe(text, Toast.LENGTH_SHORT));
    }

    public static void showShortFormatAsync(final String format, final Object... args) {
        mainHandler.post(() -> showFormat(format, Toast.LENGTH_SHORT, args));
    }

    // -------------------------- Long Toast: Async --------------------------
    public static void showLongResAsync(@StringRes final int resId) {
        mainHandler.post(() -> showRes(resId, Toast.LENGTH_LONG));
    }

    public static void showLongFormatResAsync(@StringRes final int resId, final Object... args) {
        mainHandler.post(() -> showFormatRes(resId, Toast.LENGTH_LONG, args));
    }

    public static void showLongAsync(@NonNull final CharSequence text) {
        mainHandler.post(() -> showSafe(text, Toast.LENGTH_LONG));
    }

    public static void showLongFormatAsync(final String format, final Object... args) {
        mainHandler.post(() -> showFormat(format, Toast.LENGTH_LONG, args));
    }

    // ------------------------------------------------------------------------

    public static void showFormatRes(@StringRes int resId, int duration, Object... args) {
        // The resource text is fetched as a String and formatted with args; if they don't match
        // the format, String.format throws before anything is shown.
        showSafe(String.format(Utils.getContext().getResources().getString(resId), args), duration);
    }

    /**
     * On the main thread this shows at once; otherwise it posts to ThreadManager's main handler,
     * which reaches showToast through show.
     */
    public static void showSafe(final CharSequence text, final int duration) {
        if (ThreadManager.isMainThread()) {
            showToast(text, duration);
        } else {
            ThreadManager.getMainHandler().post(() -> show(text, duration));
        }
    }

    public static void showRes(@StringRes final int resId, final int duration) {
        // getText(...).toString() drops any styling spans in the resource string.
        showSafe(Utils.getContext().getResources().getText(resId).toString(), duration);
    }

    public static void showFormat(final String format, final int duration, final Object... args) {
        showSafe(String.format(format, args), duration);
    }

    public static void show(final CharSequence text, final int duration) {
        showToast(text, duration);
    }

    @UiThread
    public static void showToast(final CharSequence text, final int duration) {
        // Cancelling first means rapid calls replace the visible toast instead of queueing behind
        // it.
        cancelToast();

        // A live custom view takes priority and the text is ignored. It stays in force for later
        // toasts until setCustomView(null) or resetConfig is called, or until a weakly held view
        // is collected.
        View customView = customViewRef != null ? customViewRef.get() : null;
        if (customView != null) {
            currentToast = new Toast(Utils.getContext());
            currentToast.setView(customView);
            currentToast.setDuration(duration);
        } else {
            // The colour span covers the whole text; a 5-character text gets a span from 0 to 5.
            if (textColor != NO_COLOR) {
                SpannableString spannableString = new SpannableString(text);
                ForegroundColorSpan span = new ForegroundColorSpan(textColor);
                spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentToast = Toast.makeText(Utils.getContext(), spannableString, duration);
            } else {
                currentToast = Toast.makeText(Utils.getContext(), text, duration);
            }
        }

        // getView can return null for text toasts on newer Android versions, so a background is
        // applied only when a view exists; backgroundRes is checked before backgroundColor.
        View toastView = currentToast.getView();
        if (toastView != null && backgroundRes != -1) {
            toastView.setBackgroundResource(backgroundRes);
        } else if (toastView != null && backgroundColor != NO_COLOR) {
            toastView.setBackgroundColor(backgroundColor);
        }

        currentToast.setGravity(gravity, xOffset, yOffset);
        currentToast.show();
    }

    /**
     * Does nothing when no toast is tracked.
     */
    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    /**
     * Returns the live custom view if one is set, otherwise the current toast's view, which may be
     * null.
     */
    public static View getCurrentView() {
        View customView = customViewRef != null ? customViewRef.get() : null;
        if (customView != null) {
            return customView;
        }
        return currentToast != null ? currentToast.getView() : null;
    }

    /**
     * Restores the same defaults as the field initialisers, including the 64 dp bottom offset, and
     * clears any custom view.
     */
    public static void resetConfig() {
        setTextColor(NO_COLOR);
        setBackgroundColor(NO_COLOR);
        setBackgroundResource(-1);
        setCustomView(null);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) (64 * Utils.getContext().getResources().getDisplayMetrics().density + 0.5));
    }

    public static void setBackgroundColor(@ColorInt int color) {
        backgroundColor = color;
    }

    public static void setBackgroundResource(@DrawableRes int drawableRes) {
        backgroundRes = drawableRes;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    public static void setTextColor(@ColorInt int color) {
        textColor = color;
    }

    /**
     * Inflating with a null parent means the root's XML layout params are not applied. The view is
     * held both strongly in layoutView and weakly in customViewRef, so it stays until replaced.
     */
    public static void setViewLayoutRes(@LayoutRes int layoutRes) {
        LayoutInflater inflater = (LayoutInflater) Utils.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(layoutRes, null);
        layoutView = customView;
        customViewRef = new WeakReference<>(customView);
    }

    /**
     * Clears layoutView, so a view passed here is held only weakly; the caller must keep it
     * reachable, or showToast falls back to text. Passing null removes the custom view.
     */
    public static void setCustomView(View customView) {
        layoutView = null;
        customViewRef = customView == null ? null : new WeakReference<>(customView);
    }

    public static void showShortView(@NonNull View view) {
        setCustomView(view);
        // The empty text is used only if the view has been collected, which then gives an empty
        // text toast.
        showSafe("", Toast.LENGTH_SHORT);
    }

    public static void showShortLayout(@LayoutRes int layoutId) {
        setViewLayoutRes(layoutId);
        showSafe("", Toast.LENGTH_SHORT);
    }

    public static void showShortLayoutAsync(@LayoutRes int layoutId) {
        // Inflation also runs on the main thread, inside the posted task.
        mainHandler.post(() -> {
            setViewLayoutRes(layoutId);
            showSafe("", Toast.LENGTH_SHORT);
        });
    }

    public static void showShortViewAsync(@NonNull View view) {
        mainHandler.post(() -> {
            setCustomView(view);
            showSafe("", Toast.LENGTH_SHORT);
        });
    }

    public static void showLongView(@NonNull View view) {
        setCustomView(view);
        showSafe("", Toast.LENGTH_LONG);
    }

    public static void showLongLayout(@LayoutRes int layoutId) {
        setViewLayoutRes(layoutId);
        showSafe("", Toast.LENGTH_LONG);
    }

    public static void showLongLayoutAsync(@LayoutRes int layoutId) {
        mainHandler.post(() -> {
            setViewLayoutRes(layoutId);
            showSafe("", Toast.LENGTH_LONG);
        });
    }

    public static void showLongViewAsync(@NonNull View view) {
        mainHandler.post(() -> {
            setCustomView(view);
            showSafe("", Toast.LENGTH_LONG);
        });
    }
}
