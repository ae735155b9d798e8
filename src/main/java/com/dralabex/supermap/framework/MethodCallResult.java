/*
 * Wraps a Flutter method-channel result so that each reply, whether success, error or
 * not-implemented, is posted to the UI thread before reaching the wrapped result. Handlers can
 * then answer from any thread, since Flutter expects channel replies on the main thread.
 */
package com.dralabex.supermap.framework;

import androidx.annotation.Nullable;

import com.dralabex.module.common.thread.UiThread;

import io.flutter.plugin.common.MethodChannel;

class MethodCallResult implements MethodChannel.Result {
    final MethodChannel.Result result;

    public MethodCallResult(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        UiThread.runOnUiThread(() -> result.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        UiThread.runOnUiThread(result::notImplemented);
    }

    @Override
    public void success(@Nullable Object value) {
        UiThread.runOnUiThread(() -> result.success(value));
    }
}
