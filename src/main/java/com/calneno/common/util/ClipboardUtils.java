package com.calneno.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Copies text to the clipboard and reads it back. Reading is allowed only while the user has
 * left it switched on (the clipboard row of the permission settings screen).
 */
public final class ClipboardUtils {

    public static final String KEY_READ_ENABLED = "clipboard_read_enabled";
    public static final String DEFAULT_COPIED_MESSAGE = "已复制";

    public ClipboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static ClipboardManager getManager() {
        return (ClipboardManager) Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyText(CharSequence text) {
        ClipboardManager manager = getManager();
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /** Copies, then toasts message unless it is empty. */
    public static void copyTextWithMessage(CharSequence text, CharSequence message) {
        copyText(text);
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    public static void copy(CharSequence text, CharSequence message) { copyTextWithMessage(text, message); }

    /** Copies, then toasts the default message when toast is true. */
    public static void copyTextWithOptionalToast(CharSequence text, boolean toast) {
        copyTextWithMessage(text, toast ? DEFAULT_COPIED_MESSAGE : null);
    }

    public static void copyText(CharSequence text, boolean toast) { copyTextWithOptionalToast(text, toast); }

    public static boolean isReadEnabled() {
        return SPUtils.getBoolean(KEY_READ_ENABLED, true);
    }

    public static void setReadEnabled(boolean enabled) {
        SPUtils.putBoolean(KEY_READ_ENABLED, enabled);
    }

    /** The clipboard's text; null when reading is switched off or there is none. */
    public static CharSequence getText() {
        if (!isReadEnabled()) {
            return null;
        }
        ClipboardManager manager = getManager();
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(Utils.getContext());
    }
}
