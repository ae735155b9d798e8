/*
 * Answers web-page queries about the device and the app through execute, which branches on the
 * action name: permission status, feature-switch state, video upload count, installed apps and the
 * system version. Each handled branch builds a PluginResponse, passes its JSON string to success
 * under the same action name, and returns true. Actions that match no branch fall through to
 * BasePlugin.execute. The two installed-app actions share querySEPay. An entry whose name
 * isQuerySEPay accepts is held back and queried asynchronously through UPPayAssistEx, and the
 * reply is then sent from that query's callback instead of from execute. When querySEPay returns
 * false, the caller marks that entry as not installed and sends the reply itself.
 */
package org.apache.cordova.plugin;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.util.AppUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.NotifyUtils;
import com.calneno.common.util.Utils;
import com.calneno.shortvideo.base.VideoSDK;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 用于 AppInfo 相关的方法
 */
public class AppInfoPlugin extends BasePlugin {
    
    /**
     * 查询银联安全支付应用
     * @param action 方法名称
     * @param apps 传进来的参数
     * @param sePayApp apps中 SEPAY 对应的 info
     * @return 开关关闭时返回 false，不发起查询
     */
    private boolean querySEPay(String action, JsonArray apps, JsonObject sePayApp) {
        // A closed switch means no query is started and no callback will ever reply. The false
        // return tells the caller that it must send the response itself.
        if (!AppSwitch.isOpen("20180601002")) {
            return false;
        }

        // Both callbacks write into sePayApp, which is an element of apps, so the array that is
        // sent back carries the query result in place. onResult adds cardNumbers, while onError
        // adds errorCode and errorDesc instead. When apps or sePayApp is null, as on the
        // single-name path of phoneIsExistApp, only a bare boolean is sent: true from onResult and
        // false from onError.
        UPPayAssistEx.getSEPayInfo(Utils.getContext(), new UPQuerySEPayInfoCallback() {
            @Override
            public void onResult(String merchantId, String SEPAType, int cardNumbers, Bundle others) {
                if (apps != null && sePayApp != null) {
                    sePayApp.addProperty("installed", true);
                    sePayApp.addProperty("payType", com.unionpay.uppay.lib.Utils.getPayName(SEPAType));
                    sePayApp.addProperty("seType", SEPAType);
                    sePayApp.addProperty("cardNumbers", cardNumbers);
                    // 返回应用信息
                    success(action, PluginResponse.success(apps).toString());
                } else {
                    // 只返回 安全支付 信息
                    success(action, PluginResponse.success(true).toString());
                }
            }

            @Override
            public void onError(String merchantId, String SEPAType, String errorCode, String others) {
                if (apps != null && sePayApp != null) {
                    sePayApp.addProperty("installed", false);
                    sePayApp.addProperty("payType", com.unionpay.uppay.lib.Utils.getPayName(SEPAType));
                    sePayApp.addProperty("seType", SEPAType);
                    sePayApp.addProperty("errorCode", errorCode);
                    sePayApp.addProperty("errorDesc", others);
                    // 返回应用信息
                    success(action, PluginResponse.success(apps).toString());
                } else {
                    // 只返回 安全支付 信息
                    success(action, PluginResponse.success(false).toString());
                }
            }
        });

        // True means the reply will come later from one of the callbacks above, not from the
        // caller.
        return true;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Replies with status 0, 1 or 2 for one named permission. Camera, Location and Microphone
        // are mapped to Android manifest permission names. Photo and Push reply at once without
        // checking any permission. Any other non-empty name reaches ZPermission.hasPermissions
        // unchanged.
        if (TextUtils.equals(action, "base_getAppPermission")) {
            // permission: Camera/Location/Microphone/Photo/Push
            String permission = args.optString(0);
            if (TextUtils.isEmpty(permission)) {
                success(action, PluginResponse.error("permission 不能为空", null).toString());
                return true;
            }

            switch (permission) {
                case "Camera":
                    permission = Manifest.permission.CAMERA;
                    break;
                case "Location":
                    permission = Manifest.permission.ACCESS_COARSE_LOCATION;
                    break;
                case "Microphone":
                    permission = Manifest.permission.RECORD_AUDIO;
                    break;
                case "Photo":
                    // 相册固定返回已允许
                    success(action, PluginResponse.success(2).toString());
                    return true;
                case "Push":
                    // 根据通知是否开启返回
                    success(action, PluginResponse.success(NotifyUtils.isNotifyEnabled() ? 2 : 1).toString());
                    return true;
            }

            int status;
            // When the permission is missing, the rationale check chooses the status: true gives
            // 0, false gives 1.
            if (ZPermission.hasPermissions(cordova.getActivity(), permission)) {
                // 已有权限
                status = 2;
            } else {
                // 没有权限。未弹过 或 不在弹了，代表可能 永久拒绝权限
                status = ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permission) ? 0 : 1;
            }

            // 0：未允许，1：已拒绝，2：已允许
            success(action, PluginResponse.success(status).toString());
            return true;
        }

        // An unknown switch id is not reported as an error. It still goes out through
        // PluginResponse.success, with status -1 and a message held in the nested result object. A
        // known id gives 1 when open and 0 when closed.
        if (TextUtils.equals(action, "base_getSwitchState")) {
            String switchId = args.optString(0);

            if (TextUtils.isEmpty(switchId)) {
                success(action, PluginResponse.error("switchId 不能为空", null).toString());
            } else {
                PluginResponse<Object> result = new PluginResponse<>();

                if (AppSwitch.exists(switchId)) {
                    int status = AppSwitch.isOpen(switchId) ? 1 : 0;
                    result.setStatus(status);
                    result.setMessage(status == 1 ? "开" : "关");
                } else {
                    result.setStatus(-1);
                    result.setMessage("没有对应的开关");
                }

                success(action, PluginResponse.success(null, result).toString());
            }

            return true;
        }

        /**
         * 获取我的视频状态消息
         */
        if (TextUtils.equals(action, "getMyVideoStatus")) {
            // Sends whatever refreshUploadCount(false) returns as the response data.
            success(action, PluginResponse.success(com.calneno.shortvideo.base.VideoSDK.getInstance().refreshUploadCount(false)).toString());
            return true;
        }

        // Argument 0 must be a JSON object string with an apps array. Each element is an object
        // with appName and an optional androidPkg. Elements gain an installed property in place,
        // and the same array is returned. A non-object argument, or one without apps, gets a plain
        // error. An empty apps array gets the 空参 error.
        if (TextUtils.equals(action, "base_queryAppsInstalled")) {
            JsonElement jsonElement = JsonParser.parseString(args.optString(0));

            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has("apps")) {
                    JsonArray apps = jsonObject.getAsJsonArray("apps");
                    // 安全支付对应的应用信息
                    JsonObject sePayApp = null;

                    if (apps != null && apps.size() > 0) {
                        for (int i = 0; i < apps.size(); i++) {
                            // getAsJsonObject throws IllegalStateException for an element that is
                            // not a JSON object, which ends the whole call.
                            JsonObject appJO = apps.get(i).getAsJsonObject();
                            JsonElement jsAppName = appJO.get("appName");

                            String appName = "";
                            if (jsAppName != null && jsAppName.isJsonPrimitive()) {
                                appName = jsAppName.getAsString();
                            }

                            JsonElement jsAndroidPkg = appJO.get("androidPkg");
                            String pkg = "";
                            if (jsAndroidPkg != null && jsAndroidPkg.isJsonPrimitive()) {
                                pkg = jsAndroidPkg.getAsString();
                            }
                            
                            // Only one SE pay entry is kept. If several names match, the last one
                            // wins, and earlier matched entries never get an installed property.
                            if (com.unionpay.uppay.lib.Utils.isQuerySEPay(appName)) {
                                sePayApp = appJO;
                            } else {
                                // When both values are set, the package name is what
                                // AppUtils.isAppInstalled checks. For example, appName X with
                                // androidPkg p checks p. A package given with an empty appName is
                                // reported as not installed without any check.
                                if (!TextUtils.isEmpty(appName)) {
                                    if (!TextUtils.isEmpty(pkg)) {
                                        appName = pkg;
                                    }

                                    appJO.addProperty("installed", AppUtils.isAppInstalled(appName));
                                } else {
                                    appJO.addProperty("installed", false);
                                }
                            }
                        }

                        // 是否进行了异步请求
                        if (sePayApp != null) {
                            // 返回应用信息
                            if (!querySEPay(action, apps, sePayApp)) {
                                // The switch is closed, so no async reply will come: the entry is
                                // marked not installed and the array is sent from here.
                                sePayApp.addProperty("installed", false);
                                success(action, PluginResponse.success(apps).toString());
                            }
                        } else {
                            success(action, PluginResponse.success(apps).toString());
                        }
                    } else {
                        success(action, PluginResponse.error("空参", null).toString());
                    }
                } else {
                    success(action, PluginResponse.error().toString());
                }
            } else {
                success(action, PluginResponse.error().toString());
            }

            return true;
        }

        // Accepts either an appNames array of strings or a single appName string. getAsJsonArray
        // returns null when appNames is absent, and that case, like an empty array, goes to the
        // single-name branch. Unlike base_queryAppsInstalled, the reply objects are built fresh,
        // holding only appName and installed.
        if (TextUtils.equals(action, "phoneIsExistApp")) {
            JsonElement jsonElement = JsonParser.parseString(args.optString(0));

            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has("appNames") || jsonObject.has("appName")) {
                    JsonArray jsonArray = jsonObject.getAsJsonArray("appNames");

                    // 安全支付对应的应用信息
                    JsonObject sePayApp = null;

                    if (jsonArray != null && jsonArray.size() > 0) {
                        JsonArray apps = new JsonArray();

                        for (int i = 0; i < jsonArray.size(); i++) {
                            String appName = jsonArray.get(i).getAsString();

                            JsonObject appJO = new JsonObject();
                            appJO.addProperty("appName", appName);
                            apps.add(appJO);

                            if (com.unionpay.uppay.lib.Utils.isQuerySEPay(appName)) {
                                sePayApp = appJO;
                            } else {
                                // An empty name is reported as not installed without calling
                                // isAppInstalled.
                                appJO.addProperty("installed", !TextUtils.isEmpty(appName) &&
                                        AppUtils.isAppInstalled(appName));
                            }
                        }

                        // 是否进行了异步请求
                        if (sePayApp != null) {
                            // 返回应用信息
                            if (!querySEPay(action, apps, sePayApp)) {
                                sePayApp.addProperty("installed", false);
                                success(action, PluginResponse.success(apps).toString());
                            }
                        } else {
                            success(action, PluginResponse.success(apps).toString());
                        }
                    } else {
                        // On this path the reply is a bare boolean rather than an array of
                        // objects. An appNames key with no elements and no appName key leads to
                        // the 空参 error.
                        String name = jsonObject.has("appName") ? jsonObject.get("appName").getAsString() : "";

                        if (TextUtils.isEmpty(name)) {
                            success(action, PluginResponse.error("空参", null).toString());
                        } else {
                            // For an SE pay name, querySEPay gets nulls, so its callback sends
                            // only true or false. When the switch is closed, false is sent from
                            // here instead.
                            if (com.unionpay.uppay.lib.Utils.isQuerySEPay(name)) {
                                // 只返回 安全支付 信息
                                if (!querySEPay(action, null, null)) {
                                    success(action, PluginResponse.success(false).toString());
                                }
                            } else {
                                success(action, PluginResponse.success(AppUtils.isAppInstalled(name)).toString());
                            }
                        }
                    }
                } else {
                    success(action, PluginResponse.error().toString());
                }
            } else {
                success(action, PluginResponse.error().toString());
            }
            return true;
        }

        if (TextUtils.equals(action, "getSystemVersion")) {
            // The release string is prefixed with Android and a space.
            success(action, PluginResponse.success("Android " + Build.VERSION.RELEASE).toString());
            return true;
        }

        return super.execute(action, args, callbackContext);
    }
}
