/*
 * Chrome client for the app's web view that records console errors, shows JavaScript alerts and
 * confirms as native dialogs, and maps page camera and microphone requests to runtime permissions.
 * Console errors pile up in consoleErrors and are read back through getConsoleErrors or
 * getFilteredConsoleErrors; the latter is gated by URL patterns from the H5 monitor config. Alerts
 * share lastAlertMessage with onAlertDismissed, so a repeat of the same text right after a
 * dismissal is confirmed without another dialog. Permission results come back asynchronously
 * through ZPermission callbacks, which grant or deny the held PermissionRequest.
 */
package com.zentaFen.feature.browser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.zentaFen.R;
import com.zentaFen.monitor.H5Monitor;
import com.zentaFen.monitor.LogJsException;
import com.zentaFen.monitor.MonitorBean;
import com.calneno.common.tool.permission.OnPermissionGrantedCallback;
import com.calneno.common.tool.permission.ZPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.util.AppUrlUtils;

public class ZZCWebChromeClient extends SystemWebChromeClient {

    /**
     * Builds the alert, confirm and permission dialogs, and is passed to the permission checks.
     */
    public final Context context;

    /**
     * Text of the alert that was just dismissed. It is cleared 300 ms after dismissal, so an
     * identical alert inside that window is confirmed without a dialog.
     */
    public String lastAlertMessage;

    /**
     * Each console message at ERROR level is appended here with its type, page URL, message, line
     * number and source id.
     */
    public final ArrayList<HashMap<String, Object>> consoleErrors = new ArrayList<>();

    public ZZCWebChromeClient(Context context, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        this.context = context;
    }

    @NonNull
    public ArrayList<HashMap<String, Object>> getConsoleErrors() {
        return getFilteredConsoleErrors(false);
    }

    public int getRequestedOrientation() {
        return AppUrlUtils.getRequestedOrientation(parentEngine.getUrl());
    }

    /**
     * With false the list is returned as is. With true it is returned only when a current URL and
     * a monitor config exist and the URL fully matches one of the configured regex patterns;
     * otherwise null is returned.
     */
    public ArrayList<HashMap<String, Object>> getFilteredConsoleErrors(boolean filterByUrlMatch) {
        if (!filterByUrlMatch) return consoleErrors;

        String currentPageUrl = parentEngine.getUrl();
        MonitorBean monitorBean = H5Monitor.getInstance().monitorBean;
        boolean noViewUrl = TextUtils.isEmpty(currentPageUrl) || monitorBean == null;
        if (noViewUrl) return null;

        LogJsException logJsException = monitorBean.logJsException;
        List<String> urlList = logJsException == null ? null : logJsException.urlList;
        boolean noConfig = urlList == null || urlList.isEmpty();
        if (noConfig) return null;

        for (String urlPattern : urlList) {
            // String.matches needs the whole URL to match, so a pattern like .*detail.* matches a
            // full URL but detail alone does not.
            if (currentPageUrl.matches(urlPattern)) {
                return consoleErrors;
            }
        }
        return null;
    }

    public final void clearLastAlertMessage() {
        lastAlertMessage = "";
    }

    /**
     * Runs when the alert dialog closes by button, outside touch or back. Confirming here answers
     * the page, and the delayed clear keeps the duplicate-suppression window at 300 ms.
     */
    public final void onAlertDismissed(String message, JsResult result, WebView view, DialogInterface dialog) {
        lastAlertMessage = message;
        result.confirm();
        view.postDelayed(this::clearLastAlertMessage, 300);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
            if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
                HashMap<String, Object> error = new HashMap<>();
                error.put("type", "error");
                error.put("url", parentEngine.getUrl());
                error.put("message", consoleMessage.message());
                error.put("lineNumber", consoleMessage.lineNumber());
                error.put("sourceId", consoleMessage.sourceId());
                consoleErrors.add(error);
            }
        }
        // Errors are recorded before the default handling, which still decides the return value.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (!TextUtils.isEmpty(message)) {
            // The text is the same as the alert just dismissed, so the page is answered at once
            // instead of stacking a second dialog.
            if (TextUtils.equals(lastAlertMessage, message)) {
                result.confirm();

            } else {
                @SuppressWarnings("deprecation") Spanned span = Html.fromHtml(message);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(span);
                // The button only dismisses. The result is confirmed in the dismiss listener, so
                // every way of closing the dialog answers the page.
                builder.setPositiveButton(R.string.btn_known, (dialog, which) -> dialog.dismiss());
                builder.setOnDismissListener(dialog -> onAlertDismissed(message, result, view, dialog));
                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        } else {
            // An empty message shows nothing and cancels. The method still returns true, so the
            // default dialog is not shown.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The dialog is not cancelable, so the page gets its answer from one of the two buttons.
        @SuppressWarnings("deprecation") Spanned span = Html.fromHtml(message);
        new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(span).setCancelable(false)
                .setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
                    result.confirm();
                    dialog.dismiss();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    result.cancel();
                    dialog.dismiss();
                }).create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override public void onPermissionRequest(PermissionRequest request) {
        try {
            final String[] requestedResources = request.getResources();
            // No resources were requested, so there is nothing to grant.
            if (requestedResources == null || requestedResources.length < 1) {
                request.deny();
                return;
            }

            LOG.d("ZZCWebChromeClient", "onPermissionRequest: " + Arrays.toString(requestedResources));

            // Keys are Android permissions and values are the web resources they unlock. Only
            // video and audio capture are mapped; other resources are dropped and never granted.
            ArrayMap<String, String> permissionMap = new ArrayMap<>();
            for (String resource : requestedResources) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    String permission = Manifest.permission.CAMERA;
                    permissionMap.put(permission, resource);

                } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                    String permission = Manifest.permission.RECORD_AUDIO;
                    permissionMap.put(permission, resource);
                }
            }
            // A request made only of unmapped resources leaves nothing to ask for.
            if (permissionMap.isEmpty()) {
                request.deny();
                return;
            }

            ZPermission.create(context).setPermissions(new ArrayList<>(permissionMap.keySet()))
                    .setGrantedCallback(new OnPermissionGrantedCallback() {
                        @Override public void onAllGranted(@NonNull List<String> permissionList) { }
                        // Translates each granted permission back to its resource. For example,
                        // granting only the camera on a camera-plus-microphone request grants just
                        // video capture.
                        @Override public void onGranted(@NonNull List<String> permissionList, boolean isAll) {
                            String[] grantedResources = new String[permissionList.size()];
                            for (int index = 0; index < permissionList.size(); index++) {
                                String grantedPermission = permissionList.get(index);
                                String grantedResource = permissionMap.get(grantedPermission);
                                grantedResources[index] = grantedResource;
                            }
                            request.grant(grantedResources);
                        }
                    }).setDeniedCallback((deniedPermissions, forever) ->
                            denyUngrantedPermissions(permissionMap, request, deniedPermissions, forever)).execute();

        } catch (Exception e) {
            // Any failure while setting up the request denies it, so the page is not left waiting.
            request.deny();
        }
    }

    /**
     * Called when some permission is refused. The request is denied only if none of the mapped
     * permissions is held; a partial grant is left to onGranted.
     */
    public final void denyUngrantedPermissions(
            final ArrayMap<String, String> permissionMap, final PermissionRequest request,
            List<String> deniedPermissions, boolean forever) {
        // 只要还有一个权限已授予，就不拒绝请求
        for (String permission : permissionMap.keySet()) {
            if (ZPermission.hasPermissions(context, new String[]{permission})) {
                return;
            }
        }
        request.deny();
    }
}
