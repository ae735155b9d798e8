/*
 * Fetches update information for HomeActivity and decides whether to show UpdateDialog.
 * requestUpdateInfo posts a signed request and reports through a Callback; if onUpdateInfo returns
 * false, tryShowCachedUpdate applies the platform, channel and rule checks. checkForceUpdate adds
 * a ForceUpdatePresentation, feeding it the check result and whether the activity is alive and on
 * top. refreshForceUpdate retries a parked result later, and dispatchForceUpdate turns each
 * Delivery into at most one ForceUpdateCallback call. Every dialog goes through showDialog, which
 * reuses one already on screen.
 */
package com.zentaFen.feature.update;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.mine.MineFragment;
import com.zentaFen.network.ApiSignUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.dralabex.DralabexResponse2;
import com.zentaFen.network.xapi.response.dralabex.DralabexResponseCallback;
import com.zentaFen.util.UmengUtils;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.SPUtils;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateManager {

    public static final String TAG = "UpdateManager";
    /**
     * Holds "appVersionName_offeredVersion" for the last normal prompt, so a rule-1 prompt appears
     * once per pair of installed and offered version; forced prompts remove it.
     */
    public static final String LAST_CHECK_VERSION_KEY = "app_update_last_check_version";

    public interface ForceUpdateCallback {
        void onNoForce();
        void onForceShown();
    }

    public final HomeActivity activity;
    public UpdateDialog updateDialog;
    public UpdateInfo updateInfo;
    public Callback callback;

    /**
     * State of the current forced check; checkForceUpdate replaces presentation and clears
     * versionConfig on each call.
     */
    public ForceUpdateCallback forceCallback;
    public ForceUpdatePresentation presentation;
    public UpdateInfo.VersionConfig versionConfig;

    public UpdateManager(HomeActivity activity) {
        this.activity = activity;
    }

    public void requestUpdateInfo(@NonNull Callback callback) {
        this.callback = callback;
        ArrayMap<String, String> params = ApiSignUtils.getParams(false);
        params.put("versionCheck", "1");
        // _sign is computed over the params as they are here, so _no_cache, added afterwards, is
        // not part of the signed set.
        final String _sign = ApiSignUtils.signMap(params);
        params.put("_sign", _sign);
        params.put("_no_cache", "1");
        final String url = NetConfig.getDralabexApiUrl() +
                "/?m=api/v1.15/Zzc/Home/CheckUpdateInfo";

        IOkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build().setCallbackInMainThread(true)
                .execute(new DralabexResponseCallback<UpdateInfo>() {
                    @Override
                    public void onResponse(DralabexResponse2<UpdateInfo> response, int id) {
                        super.onResponse(response, id);
                        // When onUpdateInfo returns false and a normal dialog is shown, onComplete
                        // is not sent here; it comes from the dialog's dismiss listener.
                        if (getNetResponse().hasData()) {
                            UpdateManager.this.updateInfo = getNetResponse().getData().data;
                            if (!UpdateManager.this.callback.onUpdateInfo(UpdateManager.this.updateInfo)) {
                                if (!tryShowCachedUpdate()) {
                                    UpdateManager.this.callback.onComplete();
                                }
                            } else {
                                UpdateManager.this.callback.onComplete();
                            }
                        } else {
                            UpdateManager.this.callback.onFailure();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        UpdateManager.this.callback.onStart();
                    }

                    @Override
                    public void onError(Call call, Exception exception, int id) {
                        super.onError(call, exception, id);
                        // In checkForceUpdate both hooks call onFinalNoForce; the second call
                        // returns NONE if the first delivered, or parks the no-force result again.
                        UpdateManager.this.callback.onFailure();
                        UpdateManager.this.callback.onComplete();
                    }
                });
    }

    public boolean tryShowCachedUpdate() {
        if (updateInfo == null || updateInfo.updateData == null
                || updateInfo.updateData.data == null
                || updateInfo.updateData.data.versionConfig == null) {
            return false;
        }
        UpdateInfo.VersionConfig config = updateInfo.updateData.data.versionConfig;
        if (!"android".equalsIgnoreCase(config.sys_type)) {
            return false;
        }
        final String channel = UmengUtils.getChannel();
        if (TextUtils.isEmpty(channel) || !channel.equalsIgnoreCase(config.app_channel)) {
            return false;
        }
        switch (config.rule) {
            case 1:
                // Rule 1 prompts only while MineFragment is current and top-visible, and only for
                // a new key. Installed 3.0.0 offered 3.1.0 stores "3.0.0_3.1.0", so that pair is
                // not prompted again, while installed 3.0.1 gives a new key.
                if (activity.getCurrentFragment() instanceof MineFragment &&
                        ((MineFragment) activity.getCurrentFragment()).isTopVisible()) {
                    String lastCheck = SPUtils.getString(LAST_CHECK_VERSION_KEY, null);
                    if (!TextUtils.isEmpty(config.app_version)) {
                        String versionCode = AppUtils.getAppVersionName() + "_" + config.app_version;
                        if (!versionCode.equalsIgnoreCase(lastCheck)) {
                            SPUtils.put(LAST_CHECK_VERSION_KEY, versionCode);
                            return showDialog(config);
                        }
                    }
                }
                break;
            case 2:
                // Clearing the key lets a later normal prompt for the same version appear again.
                SPUtils.remove(LAST_CHECK_VERSION_KEY);
                return showDialog(config);
            default:
                break;
        }
        return false;
    }

    public final boolean showDialog(UpdateInfo.VersionConfig config) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // Returns true even when the visible dialog belongs to another config, so repeated checks
        // do not stack dialogs.
        if (updateDialog != null && updateDialog.isShowing()) {
            return true;
        }
        final UpdateDialog dialog = new UpdateDialog(activity, config);
        // The listener is attached before showing; rollback detaches it so a dialog that failed to
        // show cannot later fire completion or back navigation.
        dialog.setOnDismissListener(dialogInterface -> onUpdateDialogDismiss(config, dialogInterface));
        return tryShowPrepared(false, false, new PreparedDialog() {
            @Override
            public void show() {
                // Throwing here sends the failure through tryShowPrepared's rollback instead of
                // showing on a dead activity.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    throw new IllegalStateException("activity unavailable");
                }
                dialog.show();
                updateDialog = dialog;
            }

            @Override
            public void rollback() {
                dialog.setOnDismissListener(null);
                if (updateDialog == dialog) {
                    updateDialog = null;
                }
            }
        });
    }

    public final void onUpdateDialogDismiss(UpdateInfo.VersionConfig config, DialogInterface dialogInterface) {
        // Dismissing a forced prompt leaves the activity through onBackPressed instead of
        // reporting completion.
        if (config.rule == 2) {
            activity.onBackPressed();
            return;
        }
        Callback callback = this.callback;
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** 显示弹窗，显示时抛出运行时异常则回滚并返回 false */
    public static boolean tryShowPrepared(boolean unavailable, boolean alreadyShown, PreparedDialog dialog) {
        // showDialog passes false for both flags, so on that path only a null dialog or a
        // RuntimeException from show gives false.
        if (unavailable) {
            return false;
        }
        if (alreadyShown) {
            return true;
        }
        if (dialog == null) {
            return false;
        }
        try {
            dialog.show();
            return true;
        } catch (RuntimeException e) {
            dialog.rollback();
            return false;
        }
    }

    public void checkForceUpdate(@NonNull ForceUpdateCallback forceCallback) {
        this.forceCallback = forceCallback;
        this.presentation = new ForceUpdatePresentation();
        this.versionConfig = null;
        requestUpdateInfo(new Callback() {
            @Override
            public boolean onUpdateInfo(UpdateInfo info) {
                final UpdateInfo.VersionConfig config = extractVersionConfig(info);
                final String channel = UmengUtils.getChannel();
                if (isForceUpdateChannel(config, channel)) {
                    versionConfig = config;
                    SPUtils.remove(LAST_CHECK_VERSION_KEY);
                    // Off top, no dialog is tried and onCheckFinishedForce parks the result for
                    // refreshForceUpdate.
                    boolean shown = isActivityOnTop() && showDialog(config);
                    dispatchForceUpdate(presentation.onCheckFinishedForce(
                            isActivityAvailable(), isActivityOnTop(), shown));
                    return true;
                }
                dispatchForceUpdate(presentation.onFinalNoForce(
                        isActivityAvailable(), isActivityOnTop()));
                return true;
            }

            @Override
            public void onFailure() {
                dispatchForceUpdate(presentation.onFinalNoForce(
                        isActivityAvailable(), isActivityOnTop()));
            }

            @Override
            public void onComplete() {
                dispatchForceUpdate(presentation.onFinalNoForce(
                        isActivityAvailable(), isActivityOnTop()));
            }
        });
    }

    public void refreshForceUpdate() {
        if (presentation == null) {
            return;
        }
        // Retries the parked force dialog only when on top. isActivityAvailable is passed as
        // canComplete, so a parked no-force result is delivered even while the activity is off
        // top.
        boolean shown = presentation.isPendingForce() && versionConfig != null
                && isActivityOnTop()
                && showDialog(versionConfig);
        dispatchForceUpdate(presentation.onForegroundReady(isActivityAvailable(), shown));
    }

    public static boolean isForceUpdateChannel(UpdateInfo.VersionConfig config, String channel) {
        // Same platform and channel checks as tryShowCachedUpdate plus rule 2; an empty local
        // channel never matches.
        return config != null
                && "android".equalsIgnoreCase(config.sys_type)
                && !TextUtils.isEmpty(channel)
                && channel.equalsIgnoreCase(config.app_channel)
                && config.rule == 2;
    }

    public final void dispatchForceUpdate(ForceUpdatePresentation.Delivery delivery) {
        // A finishing or destroyed activity gets no callback, though the presentation state has
        // already moved on.
        if (forceCallback == null || delivery == null || delivery == ForceUpdatePresentation.Delivery.NONE
                || !isActivityAvailable()) {
            return;
        }
        if (delivery == ForceUpdatePresentation.Delivery.FORCE_SHOWN) {
            forceCallback.onForceShown();
        } else if (delivery == ForceUpdatePresentation.Delivery.NO_FORCE) {
            forceCallback.onNoForce();
        }
    }

    public static UpdateInfo.VersionConfig extractVersionConfig(UpdateInfo info) {
        if (info == null || info.updateData == null || info.updateData.data == null) {
            return null;
        }
        return info.updateData.data.versionConfig;
    }

    /**
     * Uses the last fetched updateInfo without a request; returns false when it holds no forced
     * config for this platform and channel.
     */
    public final boolean tryShowLocalForce() {
        UpdateInfo.VersionConfig config = extractVersionConfig(updateInfo);
        final String channel = UmengUtils.getChannel();
        if (!isForceUpdateChannel(config, channel)) {
            return false;
        }
        SPUtils.remove(LAST_CHECK_VERSION_KEY);
        return showDialog(config);
    }

    public static boolean isAlive(boolean finishing, boolean destroyed) {
        return !finishing && !destroyed;
    }

    public final boolean isActivityAvailable() {
        return activity != null && isAlive(activity.isFinishing(), activity.isDestroyed());
    }

    public final boolean isActivityOnTop() {
        return isActivityAvailable() && activity.isOnTop();
    }

    /**
     * Every hook defaults to a no-op; the default false from onUpdateInfo selects
     * tryShowCachedUpdate.
     */
    public static abstract class Callback {
        public void onStart() {
        }

        public void onFailure() {
        }

        public void onComplete() {
        }

        public boolean onUpdateInfo(UpdateInfo info) {
            return false;
        }
    }

    /**
     * show signals failure by throwing a RuntimeException, after which tryShowPrepared calls
     * rollback.
     */
    public interface PreparedDialog {
        void rollback();

        void show();
    }
}
