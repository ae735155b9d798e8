package org.apache.cordova.browser.ui;

import android.text.TextUtils;

/**
 * Asks the screen whose hashCode is hash to refresh: a value starting with "javascript:" is run
 * in its page, any other non-empty value reloads the page.
 */
public class BrowserReloadEvent {
    public static final String JS_PREFIX = "javascript:";

    public final String js;
    public final int hash;

    public BrowserReloadEvent(String value, int hash) {
        this.js = value;
        this.hash = hash;
    }

    public boolean shouldLoadJs() {
        return js != null && js.startsWith(JS_PREFIX);
    }

    public boolean shouldReloadPage() {
        return !TextUtils.isEmpty(js) && !shouldLoadJs();
    }
}
