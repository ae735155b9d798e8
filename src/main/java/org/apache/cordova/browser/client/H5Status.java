package org.apache.cordova.browser.client;

/**
 * The page's document.readyState as a code: an error is -1, unknown 0, then loading, interactive
 * and complete in order.
 */
public enum H5Status {
    ERROR(-1, "error"),
    UNKNOWN(0, ""),
    LOADING(1, "loading"),
    INTERACTIVE(2, "interactive"),
    COMPLETE(3, "complete");

    private final int code;
    private final String readyState;

    H5Status(int code, String readyState) {
        this.code = code;
        this.readyState = readyState;
    }

    public int getCode() {
        return code;
    }

    public String getReadyState() {
        return readyState;
    }

    /** The status for a document.readyState value; UNKNOWN for anything else. */
    public static H5Status fromReadyState(String readyState) {
        for (H5Status status : values()) {
            if (status != UNKNOWN && status.readyState.equalsIgnoreCase(readyState == null ? "" : readyState.trim())) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
