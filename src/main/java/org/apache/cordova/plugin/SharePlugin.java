/*
 * Serves four share actions for the web page. share copies the parsed ShareBean onto a ShareInfo
 * and passes it, with the callback context, to UMShareHandler. onScreenshotShared arms a flag so
 * that native code can later report a screenshot share through
 * onScreenshotShared(SharePluginInfo). getScreenshotImage returns the bitmap held by the
 * application's ScreenshotObserver as Base64 JPEG. shareFile downloads a URL into the receipt
 * directory and opens a share intent for the file through a FileProvider. Any other action falls
 * through to BasePlugin.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.share.ShareBean;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.SharePluginInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.tool.image.ScreenshotObserver;
import com.zentaFen.util.AppDirUtils;
import com.calneno.common.util.EncryptUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 分享插件
 */
public class SharePlugin extends BasePlugin {

    /**
     * Set when the page subscribes and never cleared in this class; screenshot results are pushed
     * only while it is true and a listener is still present.
     */
    private boolean shouldScreenshotCallback;

    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "share")) {
            ShareBean bean = GsonUtils.fromJson(data.optString(0), ShareBean.class);
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setShareTitle(bean.title);
            shareInfo.setShareContent(bean.content);
            shareInfo.setShareIcon(bean.img);
            shareInfo.setShareURL(bean.url);
            shareInfo.setSharePlatforms(bean.platforms);
            shareInfo.setDrivingClubUrl(bean.drivingClubUrl);
            shareInfo.setUserName(bean.userName);
            shareInfo.setPath(bean.path);
            shareInfo.actionItems = bean.actionItems;

            new UMShareHandler()
                    .withCordova(cordova, callbackContext)
                    .share(cordova.getActivity(), shareInfo);
            return true;
        }

        if (TextUtils.equals("onScreenshotShared", action)) {
            shouldScreenshotCallback = true;
            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        }

        if (TextUtils.equals(action, "getScreenshotImage")) {
            ScreenshotObserver observer = ZZCApplication.getInstance().getScreenshotObserver();
            if (observer != null) {
                // The bitmap is encoded before recycleBitmap is called, because a recycled bitmap
                // can no longer be read. A null observer or a null encoding falls through to the
                // error response below.
                String imageBase64Str = ImageUtils.bitmapToBase64(observer.getBitmap(), Bitmap.CompressFormat.JPEG);
                observer.recycleBitmap();

                if (imageBase64Str != null) {
                    success(action, PluginResponse.success(imageBase64Str).toString());
                    return true;
                }
            }

            success(action, PluginResponse.error().toString());
            return true;
        }

        if (TextUtils.equals(action, "shareFile")) {
            String fileType = data.optString(0);
            String fileUrl = data.optString(1);
            if (!TextUtils.isEmpty(fileUrl)) {
                String baseName = "file_" + Uri.parse(fileUrl).getLastPathSegment();
                String filename = EncryptUtils.hash(baseName) + "." + fileType;
                String shareFileDir = AppDirUtils.getReceiptDir(cordova.getActivity());
                // fileType comes from the page unhashed, so it could contain separators or ..; a
                // name that resolves outside the receipt directory gets an error response before
                // any download starts.
                if (!isInsideDir(shareFileDir, filename)) {
                    success(action, PluginResponse.error().toString());
                    return true;
                }

                GetBuilder builder = IOkHttpUtils.get().url(fileUrl);
                // A failed download, or a response with no existing file, sends an error response
                // for the same action. A successful download opens the share chooser and sends no
                // further response.
                XOkHttpUtils.getInstance().execute(builder.build().setCallbackInMainThread(false), new FileCallBack(shareFileDir, filename) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        SharePlugin.this.success(action, PluginResponse.error().toString());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if (response == null || !response.exists()) {
                            SharePlugin.this.success(action, PluginResponse.error().toString());
                            return;
                        }
                        // The authority must match a FileProvider declared for this package,
                        // otherwise getUriForFile throws IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(
                                cordova.getActivity(),
                                cordova.getActivity().getPackageName() + ".fileprovider",
                                response);
                        Intent intent = IntentUtils.getShareStreamIntent(uri);
                        cordova.getActivity().startActivity(intent);
                    }
                });
            }
            // Reached as soon as the download is queued, and also when fileUrl is empty. Success
            // here therefore means only that the request was accepted, and a later download error
            // sends a second, error response.
            success(action, PluginResponse.success().toString());
            return true;
        }

        return super.execute(action, data, callbackContext);
    }

    /**
     * Canonical paths resolve ., .. and symlinks before the comparison. Appending the separator
     * stops a sibling such as /x/receipts2 from matching /x/receipts, and an IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called from native code after a screenshot share. state carries getShareStatus() as a number
     * and platform carries the action id, for example {"state":1,"platform":"wechat"}.
     */
    public void onScreenshotShared(SharePluginInfo info) {
        if (!shouldScreenshotCallback || !hasListener("onScreenshotShared")) {
            return;
        }

        JsonObject result = new JsonObject();
        result.addProperty("state", Integer.valueOf(info.getShareStatus()));
        result.addProperty("platform", info.actionId);
        listener("onScreenshotShared", result.toString());
    }
}
