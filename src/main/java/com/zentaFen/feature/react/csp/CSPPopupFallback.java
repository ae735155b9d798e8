/*
 * Declares one operation, show, that returns a boolean to its caller.
 */
package com.zentaFen.feature.react.csp;

public interface CSPPopupFallback {
    boolean show();
}
