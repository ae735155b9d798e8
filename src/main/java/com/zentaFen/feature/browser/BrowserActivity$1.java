/*
 * Starts a three-frame chain on a web view: this runnable invalidates and records the scroll,
 * BrowserActivity$1$1 offsets it on the next animation frame, and BrowserActivity$1$1$1 restores
 * it on the frame after.
 */
package com.zentaFen.feature.browser;

import org.apache.cordova.browser.ui.XSystemWebView;

// Scrolls the web view by one pixel and back to force it to redraw.
class BrowserActivity$1 implements Runnable {
    public final BrowserActivity activity;
    public final XSystemWebView val$webView;

    public BrowserActivity$1(BrowserActivity activity, final XSystemWebView webView) {
        this.activity = activity;
        this.val$webView = webView;
    }

    @Override // java.lang.Runnable
    public void run() {
        final int direction;
        if (val$webView.isAttachedToWindow() && val$webView.isShown()) {
            val$webView.invalidate();
            final int scrollX = val$webView.getScrollX();
            final int scrollY = val$webView.getScrollY();
            // The step goes toward content that exists. At scrollY 0 a step of -1 would go above
            // the top, so it moves down to 1. At scrollY 40 it moves up to 39.
            if (scrollY > 0) {
                direction = -1;
            } else {
                direction = 1;
            }
            this.val$webView.postOnAnimation(new BrowserActivity$1$1(this, scrollX, scrollY, direction));
        }
    }
}
