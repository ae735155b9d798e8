/*
 * Holds two fixed capture budgets, each a longest-edge limit and a byte limit. budgetFor returns
 * the small budget when asked for it, else the large one.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

/**
 * Capture budgets: a longest-edge limit and a size limit.
 */
final class CameraCaptureMemoryPolicy {

    public static final class Budget {
        public final int maxDimension;
        public final long maxBytes;

        public Budget(int maxDimension, long maxBytes) {
            this.maxDimension = maxDimension;
            this.maxBytes = maxBytes;
        }
    }

    public static final Budget smallBudget = new Budget(2560, 5000000L) ;
    public static final Budget largeBudget = new Budget(3264, 8000000L) ;

    public CameraCaptureMemoryPolicy() {
    }

    public static Budget budgetFor(boolean small) {
        return small ? smallBudget : largeBudget;
    }
}
