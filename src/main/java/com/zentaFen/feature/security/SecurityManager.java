/*
 * Runs a multi-step verification and reports it through VerifyInputCallback. startVerify shows a
 * shared progress dialog and asks the server which check applies. No check yields onVerifyInput at
 * once, a graphic captcha opens GraphicCaptchaDialog, and the risk path calls checkRisk, which
 * either reports input directly or opens a SecurityDialog on the server's URL. showSecurityDialog
 * is a separate entry that opens a given URL and reports only to a VerifyUICallback. At most one
 * SecurityDialog is kept in securityDialog, and every network callback returns early once the
 * activity is destroyed.
 */
package com.zentaFen.feature.security;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.feature.account.GraphicCaptchaDialog;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.util.ActivityUtils;

import java.util.Map;

public class SecurityManager {

    public final Activity activity;
    public ZZCProgressDialog progressDialog;
    /**
     * Holds the last opened dialog; both show methods dismiss it first if it is still showing, so
     * only one is on screen.
     */
    public SecurityDialog securityDialog;
    public VerifyInputCallback callback;

    public SecurityManager(@NonNull Activity context) {
        this.activity = context;
    }

    public void setVerifyInputCallback(VerifyInputCallback callback) {
        this.callback = callback;
    }

    /**
     * Second request on the risk path, sent with the switch's risk token. A RISK_LEVEL_NO answer
     * closes progress and reports verifyType 2 at once; any other level, including null, opens the
     * URL dialog, which dismisses progress itself.
     */
    public final void checkRisk(ZZCSecuritySwitch data, final String scene) {
        NetServerApi.getInstance().fetchSecurityInfoSimple(data.getRiskToken(), scene, new NetResponseListener2<ZZCSecurityInfo>() {
            @Override
            public void onStatusCode(int statusCode) {
                if (isActivityDestroyed()) {
                    return;
                }
                notifyVerifyCancel();

            }

            @Override
            public void onSuccess(ZZCSecurityInfo info) {
                if (isActivityDestroyed()) {
                    return;
                }
                // The switch's token replaces whatever the response held, so later onVerifyInput
                // calls report the token that was checked.
                info.setRiskToken(data.getRiskToken());
                if (ZZCSecurityInfo.RISK_LEVEL_NO.equals(info.getRiskLevel())) {
                    dismissProgress();
                    requestVerifyInput(info, scene);
                } else {
                    showSecurityUrl(info, scene);
                }
            }

            @Override
            public void onError(String errorMsg, Throwable e) {
                if (isActivityDestroyed()) {
                    return;
                }
                dismissProgress();
                notifyError(errorMsg);
            }
        });
    }

    /**
     * Fires onVerifyStart and shows progress before fetching the switch; on the risk path progress
     * stays up until checkRisk or its dialog closes it.
     */
    public void startVerify(final String scene) {
        notifyVerifyStart();
        showProgress();
        NetServerApi.getInstance().fetchSecuritySwitch(new NetResponseListener2<ZZCSecuritySwitch>() {
            @Override
            public void onSuccess(ZZCSecuritySwitch data) {
                if (isActivityDestroyed()) {
                    return;
                }
                String switchType = data.getSwitchType();
                // The JAQ type continues to checkRisk. The captcha type sends onVerifyCancel
                // before the captcha opens, so a later onVerifyInput with verifyType 1 follows a
                // cancel. The no-check type reports verifyType 0 with the switch's own token and
                // session id.
                if (ZZCSecuritySwitch.SWITCH_TYPE_JAQ.equals(switchType)) {
                    checkRisk(data, scene);
                } else if (ZZCSecuritySwitch.SWITCH_TYPE_GRAPHIC_CAPTCHA.equals(switchType)) {
                    notifyVerifyCancel();
                    dismissProgress();
                    showGraphicCaptcha(data, scene);
                } else if (ZZCSecuritySwitch.SWITCH_TYPE_NO.equals(switchType)) {
                    dismissProgress();
                    notifyVerifyInput(data.getRiskToken(), data.getSessionId(), scene, 0);
                } else {
                    // Unknown or null switch types reuse the error path: progress closes, then
                    // onVerifyCancel and onError(null) are sent.
                    onError(null, null);
                }
            }

            @Override
            public void onError(String errorMsg, Throwable e) {
                if (isActivityDestroyed()) {
                    return;
                }
                dismissProgress();
                notifyVerifyCancel();
                notifyError(errorMsg);
            }
        });
    }

    public final void notifyVerifyStart() {
        if (callback != null) {
            callback.onVerifyStart();
        }
    }

    public final void notifyVerifyCancel() {
        if (callback != null) {
            callback.onVerifyCancel();
        }
    }

    public final void notifyError(String errorMsg) {
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }
    /**
     * The risk check is always reported as verifyType 2, using the token and session id stored on
     * info.
     */
    public final void requestVerifyInput(ZZCSecurityInfo data, String scene) {
        notifyVerifyInput(data.getRiskToken(), data.getSessionId(), scene, 2);
    }

    // verifyType: 0 without verification, 1 graphic captcha, 2 risk check
    public final void notifyVerifyInput(String token, String sessionId, String scene, int verifyType) {
        if (callback != null) {
            callback.onVerifyInput(token, sessionId, scene, verifyType);
        }
    }

    /**
     * The host is told before the dialog opens. The risk token doubles as the captcha's biz code,
     * and the captcha's session id replaces the switch's in the report.
     */
    public final void showGraphicCaptcha(ZZCSecuritySwitch data, final String scene) {
        if (callback != null) {
            callback.onGraphicCaptchaRequired(data, scene);
        }
        GraphicCaptchaDialog dialog = new GraphicCaptchaDialog(activity);
        dialog.setBizCode(data.getRiskToken()).setCallback((GraphicCaptchaDialog dlg, String sessionID) -> {
            onCaptchaResult(data, scene, dlg, sessionID);
        }).show();
    }

    public final void onCaptchaResult(ZZCSecuritySwitch data, String scene, GraphicCaptchaDialog d, String sessionID) {
        d.dismiss();
        notifyVerifyInput(data.getRiskToken(), sessionID, scene, 1);
    }

    public final void showSecurityUrl(ZZCSecurityInfo info, String scene) {
        showSecurityUrlDialog(info, scene);
    }

    public final void showSecurityUrlDialog(ZZCSecurityInfo info, final String scene) {
        // Without info or a URL, no dialog opens; progress is dismissed and onError is sent.
        if (info == null || TextUtils.isEmpty(info.fnalUrl)) {
            dismissProgress();
            notifyError(null);
            return;
        }

        // Replacing an open dialog also closes progress.
        if (securityDialog != null && securityDialog.isShowing()) {
            securityDialog.dismiss();
            dismissProgress();
        }
        // When the activity is finishing, no dialog opens and no callback is sent.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A non-empty params map overwrites info's session id before the code is acted on, so
        // success reports the page's csessionid: {sessionID=abc} with CODE_SUCCESS gives
        // onVerifyInput(token, "abc", scene, 2). An empty map keeps the server's session id, and a
        // failure sends onError(null).
        final IActivityCallback dialogCallback = new IActivityCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                if (securityDialog != null && securityDialog.isShowing() && activity != null && !activity.isFinishing()) {
                    securityDialog.dismiss();
                }
                if (params != null && !params.isEmpty()) {
                    String sessionID = params.get("sessionID");
                    info.setSessionId(sessionID);
                }
                switch (code) {
                    case IActivityCallback.CODE_FAILED:
                        notifyError(null);
                        break;
                    case IActivityCallback.CODE_SUCCESS:
                        requestVerifyInput(info, scene);
                        break;
                    default:
                        break;
                }
            }

            // The close button sends nothing to VerifyInputCallback.
            @Override
            public void onCancel() {
            }
        };
        securityDialog = new SecurityDialog(activity, info.fnalUrl, dialogCallback);
        // Progress is dismissed only after the dialog is shown; then the host gets
        // onSecurityUrlRequired.
        securityDialog.show();
        dismissProgress();
        if (callback != null) {
            callback.onSecurityUrlRequired(info, scene);
        }
    }

    /**
     * Shows the page at url directly, with no server calls or VerifyInputCallback events. A
     * failure code or the close button becomes onError(""), and success gives onSuccess only with
     * a non-empty sessionID.
     */
    public void showSecurityDialog(String url, final VerifyUICallback verifyCallback) {
        if (securityDialog != null && securityDialog.isShowing()) {
            securityDialog.dismiss();
            dismissProgress();
        }
        final IActivityCallback callback = new IActivityCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                if (securityDialog != null && securityDialog.isShowing() && activity != null && !activity.isFinishing()) {
                    securityDialog.dismiss();
                }
                switch (code) {
                    case IActivityCallback.CODE_FAILED:
                        if (verifyCallback != null) {
                            verifyCallback.onError("");
                        }
                        break;
                    case IActivityCallback.CODE_SUCCESS:
                        // Success with null or empty params is reported as onError("").
                        if (params != null && !params.isEmpty()) {
                            String sessionID = params.get("sessionID");
                            if(!TextUtils.isEmpty(sessionID)){
                                if (verifyCallback != null) {
                                    verifyCallback.onSuccess(sessionID);
                                }
                            }else{
                                if (verifyCallback != null) {
                                    verifyCallback.onError("");
                                }
                            }
                        } else if (verifyCallback != null) {
                            verifyCallback.onError("");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
                if (verifyCallback != null) {
                    verifyCallback.onError("");
                }
            }
        };
        securityDialog = new SecurityDialog(activity, url, callback);
        securityDialog.show();
        dismissProgress();
    }

    /**
     * Checked at the top of every network callback, which then does nothing.
     */
    public final boolean isActivityDestroyed() {
        return activity.isDestroyed();
    }

    /**
     * Reuses one lazily created dialog and refreshes its message each time; show is skipped when
     * it is already showing or the activity is not alive, so repeated calls do not stack.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        progressDialog.setMessage(activity.getString(R.string.tip_loading_info));

        if (!isProgressShowing() && ActivityUtils.isActivityAlive(activity)) {
            progressDialog.show();
        }
    }

    /**
     * Overridable factory; showProgress calls it only while progressDialog is null.
     */
    public ZZCProgressDialog createProgressDialog() {
        return new ZZCProgressDialog(activity);
    }

    public void dismissProgress() {
        if (isProgressShowing() && ActivityUtils.isActivityAlive(activity)) {
            progressDialog.dismiss();
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Host-side events of startVerify and its follow-up dialogs; onGraphicCaptchaRequired and
     * onSecurityUrlRequired are sent as those dialogs open.
     */
    public interface VerifyInputCallback {

        void onVerifyStart();

        void onVerifyInput(String securityToken, String sessionId, String scene, int verifyType);

        void onGraphicCaptchaRequired(ZZCSecuritySwitch ss, String scene);

        void onSecurityUrlRequired(ZZCSecurityInfo info, String scene);

        void onVerifyCancel();

        void onError(String errorMsg);
    }

    /**
     * Outcome of showSecurityDialog: onSuccess carries a non-empty session id, and a failure or
     * cancel arrives as onError with an empty message.
     */
    public interface VerifyUICallback {

        void onSuccess(String sessionId);

        void onError(String errorMsg);
    }


}
