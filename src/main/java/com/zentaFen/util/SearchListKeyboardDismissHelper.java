package com.zentaFen.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper for search lists: when the user <b>starts dragging</b>
 * a {@link RecyclerView}, dismiss the on-screen keyboard so it stops
 * covering the list.
 *
 * <p>Only the drag (touch-drag) transition triggers the hide; settling and
 * idle transitions are left untouched.
 */
public final class SearchListKeyboardDismissHelper {

    /**
     * Whether the new scroll state is {@link RecyclerView#SCROLL_STATE_DRAGGING}.
     *
     * @param newState the new scroll state reported by the RecyclerView
     * @return {@code true} when the keyboard should be dismissed
     */
    public static boolean isScrollIdle(int newState) {
        // Returns true only for DRAGGING. Idle and settling return false.
        return newState == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    /**
     * Convenience wrapper: attach the keyboard-dismiss behaviour to
     * {@code rv} (looks the input method manager up off the view's
     * Context).
     *
     * @param rv the RecyclerView to watch
     */
    public static void attachKeyboardDismiss(RecyclerView rv) {
        // The returned listener is dropped, so it cannot be removed later. It fires on every new
        // drag.
        addScrollListener(rv, () -> hideKeyboard(rv));
    }

    /**
     * Generic scroll listener: invokes {@code onScrollDragStart} when
     * the RecyclerView reports {@code SCROLL_STATE_DRAGGING}.
     *
     * @param rv                 the RecyclerView to watch
     * @param onScrollDragStart callback run on the drag-start transition
     * @return the attached {@link RecyclerView.OnScrollListener}, or
     *         {@code null} when {@code rv} or {@code onScrollDragStart}
     *         is {@code null}
     */
    public static RecyclerView.OnScrollListener addScrollListener(RecyclerView rv,
                                                                  Runnable onScrollDragStart) {
        // Returns null and attaches nothing when either argument is null.
        if (rv == null || onScrollDragStart == null) return null;
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (isScrollIdle(newState)) {
                    onScrollDragStart.run();
                }
            }
        };
        // Adds to the existing scroll listeners rather than replacing them.
        rv.addOnScrollListener(listener);
        return listener;
    }

    /**
     * Hide the soft keyboard from {@code anchor}'s window.
     *
     * @param anchor a view anchored to the same window as the keyboard
     */
    public static void hideKeyboard(View anchor) {
        // A null view, a null context or a missing input method manager is a silent no-op.
        if (anchor == null || anchor.getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) anchor.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
    }
}
