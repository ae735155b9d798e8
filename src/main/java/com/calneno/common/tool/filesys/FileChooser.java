/*
 * Launches either a document picker or the system video recorder from the held activity and
 * reports what came back as a Uri array to one stored callback. openPickFile and
 * requestVideoCapture each store the callback and start an activity with the same fixed request
 * code. The host activity must forward its onActivityResult here, and that method turns ClipData
 * items, a single data URI or the prepared video output URI into the callback's result. The
 * callback and videoUri are shared between a launch and its result, so starting a new launch
 * replaces whatever was pending.
 */
package com.calneno.common.tool.filesys;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.IntentUtils;

import java.util.List;

/**
 * 描述：文件（照片，视频等）获取工具
 */

public class FileChooser implements IFileChooser {

    public final Activity activity;
    /**
     * Both the picker and the recorder use this one code, and onActivityResult ignores results
     * carrying any other code.
     */
    public final int requestCode = 999;
    public IResultCallback<Uri[]> callback;
    private Uri videoUri;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openPickFile(String mineType, boolean multiMode, IResultCallback<Uri[]> callback) {
        this.callback = callback;
        // Clearing the video URI stops a pick that returns no data from reporting the output file
        // of an earlier video capture.
        this.videoUri = null;
        if (activity == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        Intent intent = IntentUtils.getOpenDocumentIntent(mineType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiMode);
        // When no installed app handles the given MIME type, the type is widened to any type so
        // that a file manager can still open.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else { // 如果某些设备上没有应用响应该mineType,换成*/* 打开文件管理器
            intent.setType("*/*");
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that belong to other request codes, or that arrive when no callback is stored,
        // are left untouched for other handlers.
        if (this.callback == null || requestCode != this.requestCode) return;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onResult(null);
            return;
        }
        if (intent != null) {
            // A multi-select result lists its files in ClipData, so ClipData is checked first;
            // three selected items give a three-element array in the same order.
            if (intent.getClipData() != null) {
                Uri[] uris = new Uri[intent.getClipData().getItemCount()];
                for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                    ClipData.Item item = intent.getClipData().getItemAt(i);
                    uris[i] = item.getUri();
                }
                callback.onResult(uris);
                return;
            } else if (intent.getData() != null) {
                callback.onResult(new Uri[]{intent.getData()});
                return;
            }
        }
        // Without ClipData or a data URI, the caller gets the video output URI if one was set,
        // else a null result.
        callback.onResult(videoUri != null ? new Uri[]{videoUri} : null);
    }

    public void requestVideoCapture(final IResultCallback<Uri[]> callback) {
        this.callback = callback;
        // The camera permission is requested first; a grant starts the recorder and a denial
        // reports a null result.
        ZPermission.create(activity).setPermissions(Manifest.permission.CAMERA)
                .setGrantedCallback(this::startVideoCapture)
                .setDeniedCallback(this::onCameraPermissionDenied)
                .execute();
    }

    private void startVideoCapture(List permissionList) {
        if (activity == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The output URI is kept in the field before launch so that onActivityResult can return it
        // when the recorder sends back no data URI.
        videoUri = FileUtils.getUriForFile(activity, FileUtils.createVideoFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // The recording length is capped through EXTRA_DURATION_LIMIT, which is given in seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        // These flags let the recording app write to and read the output URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    private void onCameraPermissionDenied(List deniedList, boolean never) {
        if (this.callback != null) callback.onResult(null);
    }


}
