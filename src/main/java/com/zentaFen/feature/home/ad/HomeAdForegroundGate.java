/*
 * Playing is allowed only while the fragment is resumed and not paused; isActive passes the
 * resumed flag straight through.
 */
package com.zentaFen.feature.home.ad;

public final class HomeAdForegroundGate {

    public static boolean isActive(boolean fragmentResumed) {
        return fragmentResumed;
    }

    public static boolean shouldPlay(boolean fragmentResumed, boolean paused) {
        return isActive(fragmentResumed) && !paused;
    }
}
