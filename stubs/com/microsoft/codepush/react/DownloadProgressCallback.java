/*
 * Stand-in for react-native-code-push's download progress callback (com.microsoft.codepush.react),
 * written from its one caller, RNCenterModule.installBundlePackage.
 */
package com.microsoft.codepush.react;

public interface DownloadProgressCallback {

    void call(DownloadProgress downloadProgress);
}
