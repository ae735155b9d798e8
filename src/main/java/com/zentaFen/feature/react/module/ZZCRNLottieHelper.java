/*
 * A React Native module that shows or closes a Lottie animation dialog at JS's request. toLottie
 * reads lottieInfo from the map and uses Gson to convert it into an RNLottieBean. Inside
 * RNModuleSupport.runSafely it shows a new dialog when showType is "show" and closes the current
 * one for any other value, including null. Showing requires isRentalPageResumed to report true and
 * a live activity, and any earlier dialog is closed first. invalidate closes and drops the dialog
 * when the module is torn down.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.zentaFen.feature.homenative.dialog.RNLottieDialog;
import com.zentaFen.feature.react.ICRReactActivity;
import com.zentaFen.feature.react.bean.RNLottieBean;
import com.zentaFen.feature.react.specs.NativeZZCRNLottieHelperSpec;
import com.zentaFen.util.LogUtils;
import com.calneno.react.center.RNUtils;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Lottie
 */
@ReactModule(name = "ZZCRNLottieHelper")
public class ZZCRNLottieHelper extends NativeZZCRNLottieHelperSpec {

    /**
     * The most recently shown dialog; null before the first show and after invalidate.
     */
    private RNLottieDialog rnLottieDialog;

    public ZZCRNLottieHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void toLottie(ReadableMap infoMap) {
        if (RNUtils.isNullMap(infoMap)) {
            return;
        }

        try {
            ReadableMap readableMap = RNUtils.getMapValue(infoMap, "lottieInfo");
            // A missing lottieInfo entry returns silently, with no show and no close.
            if (readableMap == null) {
                return;
            }
            JSONObject jsonObject = RNUtils.toJsonObject(readableMap);
            // String.valueOf turns a null object into the text "null", which Gson parses to null;
            // the check inside the block covers that case.
            RNLottieBean lottieBean = new Gson().fromJson(String.valueOf(jsonObject), RNLottieBean.class);
            RNModuleSupport.runSafely(getCurrentActivity(), () -> {
                if (lottieBean == null) {
                    return;
                }
                // 显示弹框
                if (TextUtils.equals(lottieBean.showType, "show")) {
                    // Show requests are dropped unless isRentalPageResumed reports true.
                    if (!ICRReactActivity.isRentalPageResumed()) {
                        return;
                    }
                    Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
                    if (activity == null) {
                        return;
                    }
                    // Android cannot attach a dialog window to a finishing or destroyed activity,
                    // so the request stops here.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // Closing the previous dialog first means a second "show" replaces the
                    // animation instead of stacking another one on top.
                    if (rnLottieDialog != null) {
                        rnLottieDialog.close();
                        rnLottieDialog = null;
                    }
                    rnLottieDialog = new RNLottieDialog(activity);
                    rnLottieDialog.setLottieBean(lottieBean);
                    rnLottieDialog.show();
                } else {
                    // 关闭弹框
                    if (rnLottieDialog != null) {
                        // The field keeps the closed dialog, and a later show closes it again
                        // before replacing it.
                        rnLottieDialog.close();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.errorWithThrowable("ZZCRNLottieHelper: Failed to show lottie animation", e);
        }
    }

    @Override
    public void invalidate() {
        // Closing and releasing the dialog here keeps it from outliving the module.
        RNModuleSupport.runSafelyNoActivity(() -> {
            if (rnLottieDialog != null) {
                rnLottieDialog.close();
                rnLottieDialog = null;
            }
        });

        super.invalidate();
    }
}
