/*
 * Last step of the redraw nudge: if the web view is still attached, it scrolls back to the saved
 * position and invalidates so the view repaints.
 */
package com.zentaFen.feature.browser;

class BrowserActivity$1$1$1 implements Runnable {
    public final BrowserActivity$1$1 outer;

    public BrowserActivity$1$1$1(BrowserActivity$1$1 outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (outer.outer.val$webView.isAttachedToWindow()) {
            outer.outer.val$webView.scrollTo(outer.val$scrollX, outer.val$scrollY);
            outer.outer.val$webView.invalidate();
        }
    }
}
