/*
 * Keeps the text of the last decoded code while holding the activity only weakly; once that
 * activity has been collected, results are ignored, and null or empty results show a toast instead
 * of being stored.
 */
package com.zentaFen.feature.scan;

import android.app.Activity;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.calneno.common.util.ToastUtils;

import java.lang.ref.WeakReference;

public class HandlerScanResult {

    public String scanResult;

    public final WeakReference<Activity> activityRef;

    public HandlerScanResult(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public String getScanResult() {
        return scanResult;
    }

    public void onScanResult(Result result) {
        if (activityRef == null || activityRef.get() == null) return;
        if (result == null || TextUtils.isEmpty(result.getText())) {
            ToastUtils.showShort("扫描失败，请重新再试");
        } else {
            scanResult = result.getText();
        }
    }
}
