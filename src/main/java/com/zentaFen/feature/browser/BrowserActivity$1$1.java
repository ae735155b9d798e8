/*
 * Middle step of the redraw nudge: on the next animation frame it shifts the scroll by one pixel
 * in the chosen direction, then posts the step that restores the saved position.
 */
package com.zentaFen.feature.browser;

class BrowserActivity$1$1 implements Runnable {
    public final BrowserActivity$1 outer;
    public final int val$direction;
    public final int val$scrollX;
    public final int val$scrollY;

    public BrowserActivity$1$1(BrowserActivity$1 outer, int scrollX, int scrollY, int direction) {
        this.outer = outer;
        this.val$scrollX = scrollX;
        this.val$scrollY = scrollY;
        this.val$direction = direction;
    }

    @Override // java.lang.Runnable
    public void run() {
        // When the view is detached or hidden, neither the shift nor the restore runs, so no
        // scroll offset is left behind.
        if (outer.val$webView.isAttachedToWindow() && outer.val$webView.isShown()) {
            outer.val$webView.scrollTo(this.val$scrollX, this.val$scrollY + this.val$direction);
            outer.val$webView.postOnAnimation(new BrowserActivity$1$1$1(this));
        }
    }
}
