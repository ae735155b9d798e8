/*
 * Shows one toast at a time on the main thread. postToast drops empty text and posts a
 * ToastShowRunnable. Its run cancels any earlier toast, builds a new long toast, can center it,
 * shows it and schedules hideRunnable after HIDE_DELAY_MS. The static fields currentToast, showing
 * and currentMessage are shared by all callers, and the runnables posted to the main thread read
 * and write them. This lets run skip a repeat of a message that is still on screen.
 */
package com.calneno.shortvideo.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.calneno.shortvideo.base.BaseApp;

public class ToastUtil
{
    public static final int DURATION_LONG = Toast.LENGTH_LONG;
    /**
     * Delay after which hideRunnable clears the showing flag and cancels the toast; that flag, not
     * the toast's own duration, decides when the same text may be shown again.
     */
    public static final int HIDE_DELAY_MS = 3000;

    public static Toast currentToast;
    public static boolean showing;
    public static String currentMessage;

    public static final Runnable hideRunnable = () -> {
        setShowing(false);
        if (getCurrentToast() != null)
        {
            getCurrentToast().cancel();
        }
    };

    public static boolean isShowing()
    {
        return showing;
    }

    public static boolean setShowing(boolean showing)
    {
        ToastUtil.showing = showing;
        return showing;
    }

    public static Toast getCurrentToast()
    {
        return currentToast;
    }

    public static Toast setCurrentToast(Toast currentToast)
    {
        ToastUtil.currentToast = currentToast;
        return currentToast;
    }

    public static String getCurrentMessage()
    {
        return currentMessage;
    }

    public static String setCurrentMessage(String currentMessage)
    {
        ToastUtil.currentMessage = currentMessage;
        return currentMessage;
    }

    public static Runnable getHideRunnable()
    {
        return hideRunnable;
    }

    public static void showResToast(@StringRes int resId)
    {
        showToast(BaseApp.application.getString(resId));
    }

    public static void showResToastCentered(@StringRes int resId, boolean centered)
    {
        postToast(BaseApp.application.getString(resId), centered);
    }

    public static void showToast(String text)
    {
        postToast(text, false);
    }

    public static void postToast(String text, boolean centered)
    {
        // TextUtils.isEmpty also covers null, so the runnable's text is never null and run can
        // call text.equals without a check.
        if (TextUtils.isEmpty(text))
        {
            return;
        }
        BaseApp.postToMainThread(new ToastShowRunnable(text, centered));
    }

    public static class ToastShowRunnable implements Runnable
    {
        public String text;
        public boolean centered;

        public ToastShowRunnable(String text, boolean centered)
        {
            this.text = text;
            this.centered = centered;
        }

        public static Toast makeToast(String text)
        {
            setCurrentMessage(text);
            setCurrentToast(Toast.makeText(BaseApp.application, text, DURATION_LONG));
            return getCurrentToast();
        }

        @Override
        public void run()
        {
            // The same text while the flag is set is dropped: a second identical message within
            // HIDE_DELAY_MS of the first does nothing, while different text replaces the visible
            // toast.
            if (text.equals(getCurrentMessage()) && isShowing())
            {
                return;
            }
            if (getCurrentToast() != null)
            {
                getCurrentToast().cancel();
            }
            setShowing(true);
            setCurrentToast(makeToast(text));
            if (centered)
            {
                // Centered toasts sit 50dp above the screen center, with the offset converted to
                // pixels by DensityUtil.
                getCurrentToast().setGravity(Gravity.CENTER, 0,
                    DensityUtil.dpToPx(-50.0F));
            }

            getCurrentToast().show();
            BaseApp.postToMainThreadDelayed(ToastUtil.getHideRunnable(),
                HIDE_DELAY_MS);
        }
    }
}
