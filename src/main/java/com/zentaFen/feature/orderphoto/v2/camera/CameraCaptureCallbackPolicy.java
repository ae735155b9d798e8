/*
 * Pure decision for one capture callback, given the callback's token, the active and timed-out
 * capture tokens and indexes, and whether the label can confirm. It returns an action with the
 * index to use, or -1 when the callback is ignored.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

/**
 * Decides whether a capture callback is accepted for the active capture,
 * accepted for a timed-out capture, or ignored.
 */
final class CameraCaptureCallbackPolicy {
    public enum Action {
        ACCEPT_ACTIVE,
        ACCEPT_TIMED_OUT,
        IGNORE
    }

    public static final class Decision {
        public final Action action;
        public final int index;

        public Decision(Action action, int index) {
            this.action = action;
            this.index = index;
        }
    }

    public CameraCaptureCallbackPolicy() {
    }

    public static Decision decide(long token,
                                  boolean timedOut,
                                  boolean capturingVideo,
                                  long activeToken,
                                  int activeIndex,
                                  long timedOutToken,
                                  int timedOutIndex,
                                  int currentIndex,
                                  boolean labelCanConfirm) {
        // A label that cannot confirm rejects every callback before any token is compared.
        if (!labelCanConfirm) {
            return new Decision(Action.IGNORE, -1);
        }

        if (capturingVideo && token == activeToken) {
            return new Decision(Action.ACCEPT_ACTIVE, activeIndex);
        }

        // A timed-out match also needs the user to still be on the same index. For example,
        // timedOutIndex 3 with currentIndex 4 is ignored.
        if (!capturingVideo && timedOut && token == timedOutToken && currentIndex == timedOutIndex) {
            return new Decision(Action.ACCEPT_TIMED_OUT, timedOutIndex);
        }

        return new Decision(Action.IGNORE, -1);
    }
}
