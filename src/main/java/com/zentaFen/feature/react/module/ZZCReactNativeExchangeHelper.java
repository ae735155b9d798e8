/*
 * A React Native module exposing several native abilities to JS: data fetches, a base config,
 * routing, a security verification flow and a full-screen loading dialog. fetchData hands the
 * promise to BookApi for the two known sources and resolves code 1000 for empty or unknown ones.
 * verify stores its promise in verifyPromise and opens the SecurityManager dialog with this module
 * as the callback. onSuccess or onError later settles and clears that promise, and a new verify
 * call replaces the stored one. The loading dialog lives in mProgressDialog and is rebuilt when
 * the activity changes; invalidate dismisses it and drops the pending promise.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.R;
import com.zentaFen.feature.react.fetch.BookApi;
import com.zentaFen.feature.react.specs.NativeZZCReactNativeExchangeHelperSpec;
import com.zentaFen.feature.security.SecurityManager;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.react.center.RNUtils;

import javax.annotation.Nonnull;

/**
 * 原生发起请求之外的一些原生能力
 */
@ReactModule(name = "ZZCReactNativeExchangeHelper")
public class ZZCReactNativeExchangeHelper extends NativeZZCReactNativeExchangeHelperSpec implements SecurityManager.VerifyUICallback {

    protected ZZCProgressDialog mProgressDialog;

    public ZZCReactNativeExchangeHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void fetchData(String source, Promise promise) {
        // A null or empty source resolves rather than rejects, so JS has to check the code field
        // of the result.
        if (TextUtils.isEmpty(source)) {
            promise.resolve(BookApi.createResultMap(1000, "source is empty"));
            return;
        }
        // Only "apiStart" and "apiLoad" reach BookApi; BookApi then settles the promise.
        switch (source) {
            case "apiStart":
                BookApi.getInstance().requestStart(promise);
                break;
            case "apiLoad":
                BookApi.getInstance().requestLoading(promise);
                break;
            default:
                promise.resolve(BookApi.createResultMap(1000, "source is not exist"));
                break;
        }
    }

    @Override
    public void getNativeBaseConfig(Promise promise) {
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            WritableMap map = Arguments.createMap();
            // isRelease is always reported as true.
            map.putBoolean("isRelease", true);
            promise.resolve(map);
        });
    }

    @Override
    public void analyticsConfig(ReadableMap reportInfoMap, Promise promise) {
        // Always resolves true and never reads reportInfoMap.
        promise.resolve(true);
    }

    @Override
    public void push(String pushPath) {
        if (TextUtils.isEmpty(pushPath)) {
            return;
        }

        // Without a resolvable activity the path is silently not routed.
        Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
        if (activity == null) {
            return;
        }
        AppUrlUtils.routeAndOpen(activity, pushPath);
    }

    @Override
    public void verify(String finalUrl, Promise startPromise) {
        if (TextUtils.isEmpty(finalUrl)) {
            startPromise.reject("invalid_url", "finalUrl is empty");
            return;
        }

        // 保存 promise 等待验证结果
        verifyPromise = startPromise;

        // The activity check and the dialog run inside runSafely, while the promise has already
        // been stored above.
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
            if (activity == null) {
                // The field is taken and cleared before rejecting, so a later callback cannot
                // settle the same promise a second time.
                Promise pending = verifyPromise;
                verifyPromise = null;
                if (pending != null) {
                    pending.reject("activity_unavailable", "activity is null");
                }
                return;
            }

            // Passing this as the VerifyUICallback means the result comes back through onError or
            // onSuccess below.
            new SecurityManager(activity).showSecurityDialog(finalUrl, this);
        });
    }

    @Override
    public void onError(String message) {
        // An empty or null message is replaced, so onError("") rejects with "verify failed".
        Promise pending = verifyPromise;
        verifyPromise = null;
        if (pending != null) {
            pending.reject("verify_failed", TextUtils.isEmpty(message) ? "verify failed" : message);
        }
    }

    @Override
    public void onSuccess(String sessionId) {
        if (verifyPromise != null) {
            WritableMap result = Arguments.createMap();
            // A null sessionId still resolves, but with code -1, while a value such as "abc" gives
            // code 0; data.sessionId is set either way and msg is always empty.
            result.putInt("code", sessionId == null ? -1 : 0);

            WritableMap data = Arguments.createMap();
            data.putString("sessionId", sessionId);
            result.putMap("data", data);
            result.putString("msg", "");

            verifyPromise.resolve(result);
            // Clearing the field after resolving makes any repeated callback a no-op.
            verifyPromise = null;
        }
    }

    /**
     * The promise of the pending verify call, or null when no verification is waiting.
     */
    private Promise verifyPromise;

    @Override
    public void showFullScreenLoadingView(ReadableMap infoMap) {
        // The tip is read before the UI block; a null map or a missing tips value falls back to
        // the default loading text.
        String tips = RNUtils.isNullMap(infoMap) ? null : RNUtils.getStringValue(infoMap, "tips");
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
            if (activity == null || activity.isFinishing()) return;
            // A dialog owned by another activity is dismissed if it is showing and then replaced
            // by one for the current activity.
            if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != activity) {
                if (isProgressDialogShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = createProgressDialog(activity);
                mProgressDialog.setOwnerActivity(activity);
            }
            // If the dialog is already visible, the call changes neither the message nor the
            // visibility.
            if (!isProgressDialogShowing()) {
                if (TextUtils.isEmpty(tips)) {
                    mProgressDialog.setMessage(activity.getString(R.string.tip_loading_info));
                } else {
                    mProgressDialog.setMessage(tips);
                }
                mProgressDialog.show();
            }
        });
    }

    @Override
    public void removeFullScreenLoadingView() {
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
            if (isProgressDialogShowing()) {
                // With no activity, or one that is finishing, the dismiss is skipped and the
                // dialog stays referenced.
                if (activity == null || activity.isFinishing()) return;
                mProgressDialog.dismiss();
            }
        });
    }

    private ZZCProgressDialog createProgressDialog(Activity activity) {
        return new ZZCProgressDialog(activity);
    }

    /**
     * Null-safe check used by both the show and the remove paths.
     */
    private boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    public void invalidate() {
        RNModuleSupport.runSafelyNoActivity(() -> {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        });

        // Any pending verification promise is dropped unsettled, so a late callback after teardown
        // resolves nothing.
        verifyPromise = null;

        super.invalidate();
    }
}
