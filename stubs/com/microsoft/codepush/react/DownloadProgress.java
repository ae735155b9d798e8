/*
 * Stand-in for react-native-code-push's download progress value (com.microsoft.codepush.react),
 * handed to a DownloadProgressCallback while CodePushUpdateManager downloads a package.
 */
package com.microsoft.codepush.react;

public class DownloadProgress {

    public final long totalBytes;
    public final long receivedBytes;

    public DownloadProgress(long totalBytes, long receivedBytes) {
        this.totalBytes = totalBytes;
        this.receivedBytes = receivedBytes;
    }
}
