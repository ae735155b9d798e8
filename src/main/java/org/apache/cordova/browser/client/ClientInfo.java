package org.apache.cordova.browser.client;

/**
 * What a web view's clients know of the current page: its load status (an {@link H5Status}
 * code) and whether the previous page asked to be refreshed when it is shown again.
 */
public class ClientInfo {
    private volatile int webStatus = H5Status.UNKNOWN.getCode();
    private volatile boolean shouldRefreshPreviousPage;

    public int getWebStatus() {
        return webStatus;
    }

    public void setWebStatus(int webStatus) {
        this.webStatus = webStatus;
    }

    public boolean isError() {
        return webStatus == H5Status.ERROR.getCode();
    }

    public boolean isLoading() {
        return webStatus == H5Status.LOADING.getCode();
    }

    /** The page's script can run: the document is interactive or complete. */
    public boolean canInteractive() {
        return webStatus >= H5Status.INTERACTIVE.getCode();
    }

    public boolean isComplete() {
        return webStatus == H5Status.COMPLETE.getCode();
    }

    public boolean shouldRefreshPreviousPage() {
        return shouldRefreshPreviousPage;
    }

    public void setShouldRefreshPreviousPage(boolean shouldRefreshPreviousPage) {
        this.shouldRefreshPreviousPage = shouldRefreshPreviousPage;
    }
}
