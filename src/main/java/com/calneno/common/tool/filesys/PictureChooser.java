/*
 * Obtains pictures from the camera, the system album or document picker, an album activity
 * supplied by a subclass, or a chooser that offers both picking and capturing, and reports them to
 * a single-picture or multi-picture listener. Each getPicture or getPictures entry stores one
 * listener, clears the other and then requests permission before launching an activity with a
 * source-specific request code. The host must pass results into onActivityResult, which maps
 * chooser results onto the camera, single-album or multi-album path and turns data URIs, ClipData
 * items or "param_data" path strings into URIs. Camera shots go to the file made by mGenerator,
 * are held in mPictureFile and are media-scanned before delivery. Cancellations and permission
 * denials end in cancel, which only notifies the SinglePictureListener2 and MultiPictureListener2
 * extensions.
 */
package com.calneno.common.tool.filesys;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneno.common.R;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.idcardcamera.camera.IDCardCamera;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.view.dialog.MenuDialog;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：照片获取工具
 */

public class PictureChooser implements IFileChooser {
    /**
     * Each source has its own request code so onActivityResult can tell which flow a result
     * belongs to; the chooser code is rewritten into one of the others once its source is known.
     */
    protected static final int ACTION_GET_PIC_FROM_ALBUM = 8257; // 从相册获取照片
    public static final int ACTION_GET_PIC_FROM_CAMERA = 23411; // 本类中处理从相机回调
    public static final int ACTION_GET_PIC_FROM_CUSTOM_CAMERA = 43941;
    protected static final int ACTION_GET_PIC_FROM_CHOOSER = 48781; // 从照片管理器获取照片
    protected static final int ACTION_MULTI_PIC_FROM_ALBUM = 28094; // 多选
    /**
     * The FROM_* values select the source in getPicture and getPictures, and FROM_ALBUM is also
     * passed as the options value that makes the custom album single-select.
     */
    public static final int FROM_CAMERA = 0; // 从照相机获取照片
    public static final int FROM_ALBUM = 1; // 从相册获取照片
    public static final int FROM_ALBUM_CUSTOM = 2; // 从自定义相册获取照片
    public static final int FROM_CHOOSER = 3; // 从照片管理器获取照片
    public static final int FROM_CHOOSER_CUSTOM = 4; // 从照片管理器获取照片(弹出的系统Dialog中加自定义相册选项)
    protected SinglePictureListener mSingleListener;
    protected MultiPictureListener mMultiListener;
    protected Activity mActivity;
    /**
     * Set when a camera shot or chooser is launched and also by album results that carry file
     * paths; findPictureUri looks up the media store entry by this file's name.
     */
    public File mPictureFile;
    /**
     * Under scoped storage the default file is relative, under the DCIM directory name, and the
     * camera branch of onActivityResult later resolves it against the root directory; otherwise it
     * is an absolute path in the app's DCIM directory.
     */
    protected FileGenerator mGenerator = context -> {
        String fileName = ImageUtils.createCameraFileName();
        File f;
        if (AppDirUtils.isScopedStorage())
            f = new File(Environment.DIRECTORY_DCIM, fileName);
        else
            f = new File(AppDirUtils.getAppDir(Environment.DIRECTORY_DCIM), fileName);
        return f;
    };


    // 照片modify id
    public static final int MODIFY_OPTION_PREVIEW = 0x000000001; // 预览照片
    /**
     * Options are bit flags that can be combined; the default is REPICK | REMOVE, which is 2 | 4 =
     * 6, so preview is left out unless asked for.
     */
    public static final int MODIFY_OPTION_REPICK = 0x000000001 << 1; // 重新选择
    public static final int MODIFY_OPTION_REMOVE = 0x000000001 << 2; // 删除
    public static final int MODIFY_OPTION_DEFAULT = MODIFY_OPTION_REPICK | MODIFY_OPTION_REMOVE; // 默认：重新选择、删除
    private boolean mUseCustomCamera;

    public PictureChooser(Activity activity) {
        mActivity = activity;
    }

    public void goCamera() {
        // The custom camera check sits inside the granted callback, so the custom camera is only
        // opened once the camera permission is granted too.
        ZPermission.create(mActivity).setPermissions(Manifest.permission.CAMERA)
                .setGrantedCallback(
                        permissions -> {
                            if (mUseCustomCamera) {
                                goCustomCamera();
                                return;
                            }
                            try {
                                // The target file is created before launch so that the result
                                // handler knows where the shot was written; if creating the file
                                // or starting the activity throws, a toast is shown and cancel
                                // reports the failure.
                                mPictureFile = mGenerator.generate(mActivity);
                                mActivity.startActivityForResult(IntentUtils.createImageCaptureIntentForFile(mPictureFile),
                                        ACTION_GET_PIC_FROM_CAMERA);
                            } catch (Exception e) {
                                ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
                                cancel();
                            }
                        })
                .setDeniedCallback(
                        (permissions, neverAsk) -> cancel())
                .execute();
    }


    /**
     * 设置文件名生成器
     *
     * @param generator
     * @return
     */
    public PictureChooser setFileGenerator(@NonNull FileGenerator generator) {
        mGenerator = generator;
        return this;
    }

    /**
     * 开启自定义的相机拍照功能
     */
    public void setUseCustomCamera(boolean useCustomCamera) {
        mUseCustomCamera = useCustomCamera;
    }

    /**
     * 是否启用自定义的相机拍照功能
     *
     * @return
     */
    public boolean getUseCustomCamera() {
        return mUseCustomCamera;
    }

    public void goCustomCamera() {
        IDCardCamera.create(mActivity).openCamera(1);
    }

    public interface SinglePictureListener {
        /**
         * 获取照片返回结果
         */
        void onPictureResult(boolean fromCamera, Uri contentUri);
    }

    public interface SinglePictureListener2 extends SinglePictureListener {
        /**
         * 未获取到照片
         */
        void onGetPictureCancel();
    }

    public interface MultiPictureListener {
        /**
         * 获取照片返回结果(多张)
         */
        void onGetPictureSuccess(boolean fromCamera, List<Uri> pictureFileList);
    }

    public interface MultiPictureListener2 extends MultiPictureListener {
        /**
         * 未获取到照片
         */
        void onGetPictureCancel();
    }

    public interface ModifyPictureListener {
        /**
         * 照片修改对话框选项选择回调
         */
        void onModifyOptionSelected(int option, ImageView ivPic);
    }


    /**
     * Supplies the file that a camera capture is written to, and the file may be relative; the
     * name of that file is later used to find the shot in the media store.
     */
    public interface FileGenerator {
        File generate(Context context);
    }

    /**
     * 获取照片
     *
     * @param dialogTitle
     * @param type
     * @param listener
     */
    public void getPicture(String dialogTitle, @Type int type, @Nullable SinglePictureListener listener) {
        // Which listener is non-null decides the delivery path in onActivityResult and
        // deliverResult, so the other one is cleared; a type outside the five FROM_* values stores
        // the listener but starts nothing.
        mSingleListener = listener;
        mMultiListener = null;
        if (PictureChooser.FROM_CAMERA == type) {
            goCamera();
        } else if (PictureChooser.FROM_ALBUM == type) {
            goAlbum(false);
        } else if (PictureChooser.FROM_ALBUM_CUSTOM == type) {
            // In single mode the custom album is always opened single-select, with FROM_ALBUM as
            // options and a max count of 0.
            goAlbum(FROM_ALBUM, 0);
        } else if (PictureChooser.FROM_CHOOSER == type) {
            goChooser(dialogTitle, false);
        } else if (PictureChooser.FROM_CHOOSER_CUSTOM == type) {
            goChooser2(dialogTitle, FROM_ALBUM, 0);
        }
    }

    public void getPicture(@Type int type, @Nullable SinglePictureListener listener) {
        getPicture(null, type, listener);
    }

    /**
     * 获取照片
     *
     * @param type
     * @param options
     * @param maxCount 自定义相册最大选择数量
     * @param listener
     */
    public void getPictures(int type, int options, int maxCount, @NonNull MultiPictureListener listener) {
        getPictures(null, type, options, maxCount, listener);
    }

    /**
     * 获取照片
     *
     * @param dialogTitle
     * @param type
     * @param options
     * @param maxCount    自定义相册最大选择数量
     * @param listener
     */
    public void getPictures(String dialogTitle, int type, int options, int maxCount, @NonNull MultiPictureListener listener) {
        // Same dispatch as getPicture, except that the caller's options and maxCount reach the
        // custom album and the plain album or chooser is opened multi-select.
        mMultiListener = listener;
        mSingleListener = null;
        if (PictureChooser.FROM_CAMERA == type) {
            goCamera();
        } else if (PictureChooser.FROM_ALBUM == type) {
            goAlbum(true);
        } else if (PictureChooser.FROM_ALBUM_CUSTOM == type) {
            goAlbum(options, maxCount);
        } else if (PictureChooser.FROM_CHOOSER == type) {
            goChooser(dialogTitle, true);
        } else if (PictureChooser.FROM_CHOOSER_CUSTOM == type) {
            goChooser2(dialogTitle, options, maxCount);
        }
    }

    /**
     * 获取照片（通过应用自定义相册获取照片，多选时设置最大可选数量）
     *
     * @param options   自定义相册单选/多选
     * @param maxCount  自定义相册最大选择数量
     * @param listener
     */
    public void getPicturesFromCustomAlbum(int options, int maxCount, boolean cameraTrack, boolean cameraFilter, String pickHintText, String emptyResultText, @NonNull MultiPictureListener listener) {
        mMultiListener = listener;
        mSingleListener = null;
        goAlbum(options, maxCount, cameraTrack, cameraFilter, pickHintText, emptyResultText);
    }


    /**
     * @param ivPic    视图上不加载照片不传
     * @param listener 点击对话框选项回调，用来实现编辑操作并更新视图（ivPic.setImageURI(newPhotoUri)）
     */
    public void modifyPicture(@Nullable final ImageView ivPic, @NonNull final ModifyPictureListener listener) {
        modifyPicture(MODIFY_OPTION_DEFAULT, ivPic, listener);
    }

    /**
     * @param ivPic    视图上不加载照片不传
     * @param listener 点击对话框选项回调，用来实现编辑操作并更新视图（ivPic.setImageURI(newPhotoUri)）
     */
    public void modifyPicture(int options, @Nullable final ImageView ivPic, @NonNull final ModifyPictureListener listener) {
        // The titles and ids lists are filled in step, so a clicked index maps back to its flag;
        // with the default options the titles are reselect and delete, the ids are [2, 4], and
        // tapping index 1 reports 4.
        ArrayList<String> titles = new ArrayList<>();
        final ArrayList<Integer> ids = new ArrayList<>();
        if ((options & MODIFY_OPTION_PREVIEW) == MODIFY_OPTION_PREVIEW) {
            titles.add("预览照片");
            ids.add(MODIFY_OPTION_PREVIEW);
        }
        if ((options & MODIFY_OPTION_REPICK) == MODIFY_OPTION_REPICK) {
            titles.add("重新选择");
            ids.add(MODIFY_OPTION_REPICK);
        }
        if ((options & MODIFY_OPTION_REMOVE) == MODIFY_OPTION_REMOVE) {
            titles.add("删除");
            ids.add(MODIFY_OPTION_REMOVE);
        }
        new MenuDialog(mActivity).setMenuTitles(titles)
                .setOnItemClickListener(new MenuDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MenuDialog dialog, int which) {
                        int index = which;
                        listener.onModifyOptionSelected(ids.get(index), ivPic);
                    }
                }).show();
    }

    /**
     * 请求相册权限，获取照片
     *
     * @param isMulti 是否多选
     */
    public void goAlbum(boolean isMulti) {
        // Image permissions are requested first; a grant opens the picker and a denial goes to
        // cancel.
        ZPermission.create(mActivity).requestImagePermissions()
                .setGrantedCallback(permissions -> onAlbumPermissionGranted(isMulti, permissions))
                .setDeniedCallback((permissions, neverAsk) -> onAlbumPermissionDenied(permissions, neverAsk))
                .execute();
    }

    private void onAlbumPermissionGranted(boolean isMulti, List<String> permissions) {
        try {
            // The request code records single or multi mode so that onActivityResult reads the
            // result in the matching way.
            int action = isMulti ? ACTION_MULTI_PIC_FROM_ALBUM : ACTION_GET_PIC_FROM_ALBUM;
            Intent intent;
            if (isMulti) {
                intent = IntentUtils.getOpenDocumentIntent("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                intent = IntentUtils.getPickImageIntent();
            }
            mActivity.startActivityForResult(intent, action);
        } catch (Exception e) {
            ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
            cancel();
        }
    }

    private void onAlbumPermissionDenied(List<String> deniedList, boolean never) {
        cancel();
    }

    /**
     * 请求相册权限，通过应用自定义相册获取照片
     */
    public void goAlbum(int options, int maxCount) {
        ZPermission.create(mActivity).requestImagePermissions()
                .setGrantedCallback(permissions -> onCustomAlbumPermissionGranted(options, maxCount, permissions))
                .setDeniedCallback((permissions, neverAsk) -> onCustomAlbumPermissionDenied(permissions, neverAsk))
                .execute();
    }

    private void onCustomAlbumPermissionGranted(int options, int maxCount, List<String> permissions) {
        Intent intent;
        // The base getCustomAlbumIntent returns null, so this path throws unless a subclass
        // overrides it; this call passes no camera button, no filtering and no hint texts.
        intent = getCustomAlbumIntent(mActivity, options, maxCount, false, false, null, null);
        if (intent == null)
            throw new UnsupportedOperationException("Please override the method getCustomAlbumIntent() and return a not null Activity Intent");
        try {
            // Only options equal to FROM_ALBUM (1) is treated as single-select, and any other
            // value is handled as a multi-select result.
            int action = options == FROM_ALBUM ? ACTION_GET_PIC_FROM_ALBUM : ACTION_MULTI_PIC_FROM_ALBUM;
            mActivity.startActivityForResult(intent, action);
        } catch (Exception e) {
            ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
            cancel();
        }
    }

    private void onCustomAlbumPermissionDenied(List<String> deniedList, boolean never) {
        cancel();
    }

    /**
     * 请求相册权限，通过应用自定义相册获取照片
     *
     * @param options        相册选择类型（单选/多选）
     * @param maxCount       最大可选数量（仅多选时有效）
     * @param cameraTrack    是否带相机按钮
     * @param cameraFilter   是否过滤重复的相机照片
     * @param pickHintText   选择照片时的提示语（仅多选时有效）
     * @param emptyResultText 没有照片时的提示语
     */
    public void goAlbum(int options, int maxCount, boolean cameraTrack, boolean cameraFilter, String pickHintText, String emptyResultText) {
        ZPermission.create(mActivity).requestImagePermissions()
                .setGrantedCallback(permissions -> onFullAlbumPermissionGranted(options, maxCount, cameraTrack, cameraFilter, pickHintText, emptyResultText, permissions))
                .setDeniedCallback((permissions, neverAsk) -> onFullAlbumPermissionDenied(permissions, neverAsk))
                .execute();
    }

    private void onFullAlbumPermissionGranted(int options, int maxCount, boolean cameraTrack, boolean cameraFilter, String pickHintText, String emptyResultText, List<String> permissions) {
        Intent intent;
        // Same as the shorter custom-album grant handler, but the caller's camera, filter and hint
        // settings are passed to the subclass intent.
        intent = getCustomAlbumIntent(mActivity, options, maxCount, cameraTrack, cameraFilter, pickHintText, emptyResultText);
        if (intent == null)
            throw new UnsupportedOperationException("Please override the method getCustomAlbumIntent() and return a not null Activity Intent");
        try {
            int action = options == FROM_ALBUM ? ACTION_GET_PIC_FROM_ALBUM : ACTION_MULTI_PIC_FROM_ALBUM;
            mActivity.startActivityForResult(intent, action);
        } catch (Exception e) {
            ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
            cancel();
        }
    }

    private void onFullAlbumPermissionDenied(List<String> deniedList, boolean never) {
        cancel();
    }

    /**
     * Hook for subclasses to return the intent of their album activity; that activity is expected
     * to return the chosen paths or URIs as a "param_data" string array.
     */
    public Intent getCustomAlbumIntent(Context context, int options, int maxCount, boolean cameraTrack, boolean cameraFilter, String pickHintText, String emptyResultText) {
        return null;
    }

    public void goChooser2(String dialogTitle, int options, int maxCount) {
        MenuDialog dialog = new MenuDialog(mActivity);
        dialog.setHeaderTitle(dialogTitle);
        dialog.setMenuTitles(mActivity.getResources().getStringArray(R.array.pick_image_options))
                .setOnItemClickListener((menuDialog, which) -> onPickOptionSelected(options, maxCount, menuDialog, which));
        // Dismissing the menu without a choice counts as a cancellation.
        dialog.setOnCancelListener(dialogInterface -> onDialogCancel(dialogInterface));
        dialog.show();
    }

    private void onPickOptionSelected(int options, int maxCount, MenuDialog dialog, int which) {
        // Index 1 of the pick_image_options menu opens the custom album, and every other index
        // starts the camera.
        if (which == 1) {
            goAlbum(options, maxCount);
        } else {
            goCamera();
        }
    }

    private void onDialogCancel(DialogInterface dialog) {
        cancel();
    }

    public void goChooser(String dialogTitle, boolean isMulti) {
        // The chooser includes a capture intent, so the camera permission is needed even when the
        // user ends up picking from the album.
        ZPermission.create(mActivity).setPermissions(Manifest.permission.CAMERA)
                .setGrantedCallback(permissions -> onChooserPermissionGranted(isMulti, dialogTitle, permissions))
                .setDeniedCallback((permissions, neverAsk) -> onChooserPermissionDenied(permissions, neverAsk))
                .execute();
    }

    private void onChooserPermissionDenied(List<String> deniedList, boolean never) {
        cancel();
    }

    private void onChooserPermissionGranted(boolean isMulti, String dialogTitle, List<String> permissions) {
        try {
            // The capture file is created up front, and the camera intent is attached as an extra
            // initial intent beside the image document picker.
            mPictureFile = mGenerator.generate(mActivity);
            Intent takePhotoIntent = IntentUtils.createImageCaptureIntentForFile(mPictureFile);
            Intent target;
            target = IntentUtils.getOpenDocumentIntent("image/*");
            if (isMulti) {
                target.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            Intent intent = Intent.createChooser(target, dialogTitle);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{
                    takePhotoIntent
            });
            mActivity.startActivityForResult(intent, ACTION_GET_PIC_FROM_CHOOSER);
        } catch (Exception e) {
            ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
            cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        // A cancelled result goes to cancel whatever the request code was, before any data is
        // read.
        if (resultCode == Activity.RESULT_CANCELED) {
            cancel();
            return;
        }
        if (requestCode == ACTION_GET_PIC_FROM_CHOOSER) {
            boolean fromCamera = false;
            uri = data == null ? null : data.getData();
            // 判断结果是否来自相机拍照
            Uri pictureUri = findPictureUri();
            if (pictureUri != null) {
                if (uri != null) {
                    long cameraUriId = ContentUris.parseId(pictureUri);
                    fromCamera = uri.toString().endsWith(String.valueOf(cameraUriId));
                } else {
                    fromCamera = true;
                }
            }
            if (fromCamera) {
                requestCode = ACTION_GET_PIC_FROM_CAMERA;
            } else {
                // Results that are not from the camera are re-routed by shape: ClipData means a
                // multi-select result, anything else a single one.
                if (data != null && data.getClipData() != null) {
                    requestCode = ACTION_MULTI_PIC_FROM_ALBUM;
                } else {
                    requestCode = ACTION_GET_PIC_FROM_ALBUM;
                }
            }
        }
        // For a single album result, a data URI is delivered as is and its real path, when found,
        // is kept in mPictureFile; without a data URI the first "param_data" entry is used, where
        // only a content URI becomes the result and file paths just set mPictureFile, leaving the
        // delivered URI null.
        if (requestCode == ACTION_GET_PIC_FROM_ALBUM) {
            uri = null;
            if (data != null) {
                uri = data.getData();
                if (uri != null) {
                    String real = ImageUtils.getRealPathFromUri(mActivity, uri);
                    if (!TextUtils.isEmpty(real)) {
                        mPictureFile = new File(real);
                    }
                }
                // 通过自定义相册获取照片
                else {
                    String[] paths = data.getStringArrayExtra("param_data");
                    if (paths != null && paths.length > 0) {
                        String value = paths[0];
                        try {
                            Uri parsedUri = Uri.parse(value);
                            String scheme = parsedUri.getScheme();
                            if ("content".equalsIgnoreCase(scheme)) {
                                uri = parsedUri;
                            } else {
                                if ("file".equalsIgnoreCase(scheme)) {
                                    mPictureFile = new File(parsedUri.getPath());
                                } else {
                                    mPictureFile = new File(value);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Delivered with fromCamera false, and the URI may be null when nothing usable came
            // back.
            deliverResult(false, uri);
        } else if (requestCode == ACTION_MULTI_PIC_FROM_ALBUM) {
            // The list stays null when neither ClipData, a data URI nor a non-empty "param_data"
            // array is present.
            ArrayList<Uri> pictureFileList = null;
            if (data != null) {
                if (data.getClipData() != null) {
                    pictureFileList = new ArrayList<>();
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        pictureFileList.add(item.getUri());
                    }
                } else if (data.getData() != null) {
                    pictureFileList = new ArrayList<>();
                    pictureFileList.add(data.getData());
                }
                // 通过自定义相册获取照片
                else {
                    // For custom album paths, content URIs are kept as they are; file URIs and
                    // bare paths set mPictureFile and are swapped for their media store URI when
                    // one is found, else the parsed URI is added. An entry that fails to parse is
                    // skipped.
                    String[] paths = data.getStringArrayExtra("param_data");
                    if (paths != null && paths.length > 0) {
                        pictureFileList = new ArrayList<>();
                        for (int i = 0; i < paths.length; i++) {
                            String value = paths[i];
                            try {
                                Uri parsedUri = Uri.parse(value);
                                String scheme = parsedUri.getScheme();
                                if ("content".equalsIgnoreCase(scheme)) {
                                    pictureFileList.add(parsedUri);
                                } else {
                                    if ("file".equalsIgnoreCase(scheme)) {
                                        mPictureFile = new File(parsedUri.getPath());
                                    } else {
                                        mPictureFile = new File(value);
                                    }
                                    Uri pictureUri = findPictureUri();
                                    if (pictureUri != null) {
                                        pictureFileList.add(pictureUri);
                                    } else {
                                        pictureFileList.add(parsedUri);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            // The multi listener gets the whole list, which may be null; a single listener gets
            // the first entry, or null for a missing or empty list.
            if (mMultiListener != null) {
                mMultiListener.onGetPictureSuccess(false, pictureFileList);
            } else if (mSingleListener != null) {
                mSingleListener.onPictureResult(false, pictureFileList == null || pictureFileList.isEmpty() ? null : pictureFileList.get(0));
            }
        } else if (requestCode == ACTION_GET_PIC_FROM_CAMERA) {
            // A relative capture path such as DCIM/x.jpg, produced by the scoped-storage
            // generator, is resolved against the app root directory before scanning.
            String path = mPictureFile.getPath();
            // 相对路径时补全为完整路径
            if (path.charAt(0) != File.separatorChar) {
                path = new File(AppDirUtils.getRootDir(), path).getPath();
            }
            String finalPath = path;
            // The shot is media-scanned first so that the listener gets the content URI given by
            // the scan, and the result is handed over on the UI thread through runOnUiThread.
            MediaScannerConnection.scanFile(Utils.getContext(), new String[]{finalPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, final Uri scanedUri) {
                            mActivity.runOnUiThread(() -> onPictureScanned(scanedUri));
                        }

                        public void onPictureScanned(Uri scanedUri) {
                            notifyPictureResult(PictureChooser.this, true, scanedUri);
                        }
                    });
        } else if (requestCode == ACTION_GET_PIC_FROM_CUSTOM_CAMERA) {
            // Only a multi listener is notified here, and only when the list is non-empty; content
            // and file URIs are kept, bare paths are wrapped with Uri.fromFile, and entries that
            // fail to parse are skipped.
            ArrayList<String> paths = data.getStringArrayListExtra("param_data");
            if (mMultiListener != null) {
                if (paths != null && paths.size() > 0) {
                    ArrayList<Uri> pictureFileList = new ArrayList<>();
                    for (int i = 0; i < paths.size(); i++) {
                        String value = paths.get(i);
                        try {
                            Uri parsedUri = Uri.parse(value);
                            String scheme = parsedUri.getScheme();
                            if ("content".equalsIgnoreCase(scheme)) {
                                pictureFileList.add(parsedUri);
                            } else if ("file".equalsIgnoreCase(scheme)) {
                                pictureFileList.add(parsedUri);
                            } else {
                                pictureFileList.add(Uri.fromFile(new File(value)));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    mMultiListener.onGetPictureSuccess(true, pictureFileList);
                }
            }
        }
    }

    /**
     * 处理照片返回结果
     *
     * @param fromCamera
     * @param contentUri
     */
    private void deliverResult(boolean fromCamera, Uri contentUri) {
        // A single listener takes priority; a multi listener gets the URI wrapped in a one-element
        // list, which may hold null, and is always passed true for fromCamera whatever value came
        // in.
        if (mSingleListener != null) {
            mSingleListener.onPictureResult(fromCamera, contentUri);
        } else if (mMultiListener != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(contentUri);
            mMultiListener.onGetPictureSuccess(true, uris);
        }

    }

    /**
     * 获取照片返回结果
     *
     * @param instance
     * @param fromCamera
     * @param contentUri
     */
    public static void notifyPictureResult(PictureChooser instance, boolean fromCamera, Uri contentUri) {
        // Static entry point that lets the anonymous scan callback reach the private deliverResult
        // of the given instance.
        instance.deliverResult(fromCamera, contentUri);
    }

    // 根据照片文件名获取照片地址
    public Uri findPictureUri() {
        // Returns null when no picture file is set; otherwise the media store is searched by the
        // file's display name only, not by its full path.
        Uri r = null;
        if (mPictureFile != null)
            r = ImageUtils.getImageUriByDisplayName(mPictureFile.getName());
        return r;
    }

    public void cancel() {
        // Plain SinglePictureListener and MultiPictureListener implementations get no signal when
        // a pick is cancelled or fails.
        if (mSingleListener != null && mSingleListener instanceof SinglePictureListener2) {
            SinglePictureListener2 listener2 = (SinglePictureListener2) mSingleListener;
            listener2.onGetPictureCancel();
        }
        if (mMultiListener != null && mMultiListener instanceof MultiPictureListener2) {
            MultiPictureListener2 listener2 = (MultiPictureListener2) mMultiListener;
            listener2.onGetPictureCancel();
        }
    }

    /**
     * Marks the type parameter of getPicture; with source retention it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @Override
    public void openPickFile(String mineType, boolean multiMode, IResultCallback<Uri[]> callback) {

    }
}
