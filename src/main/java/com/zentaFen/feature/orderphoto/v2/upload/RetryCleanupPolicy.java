/*
 * Cleans up when forced, or when an attempt failed and cannot be retried; a retryable failure
 * keeps state.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

final class RetryCleanupPolicy {

    public RetryCleanupPolicy() {}

    public static boolean shouldCleanup(boolean forceCleanup, boolean failed, boolean retryable) {
        return forceCleanup || (failed && !retryable);
    }
}
