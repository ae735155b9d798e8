/*
 * Serves web page file inputs in the browser screen. Each request is routed by MIME type to a
 * picture chooser, a video capture or a file picker, and the URIs go back through the WebView's
 * ValueCallback. Pictures are compressed into the app cache, falling back to the source URI when
 * no cache file results. Other picks become file URIs when storage isn't scoped and a real path
 * resolves. Both choosers are created lazily and need the activity's results through
 * onActivityResult. saveState and restoreState carry a waiting album pick across screen
 * re-creation.
 */
package com.zentaFen.feature.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.collection.ArrayMap;

import com.zentaFen.tool.image.PictureChooser;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.tool.filesys.FileChooser;
import com.calneno.common.tool.filesys.IFileChooser;
import com.calneno.common.tool.image.AsyncCompressImageFileTask;
import com.calneno.common.tool.image.AsyncCompressMultiImageFilesTask;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.List;

import org.apache.cordova.browser.ui.XSystemWebView;

public class FileChooserFacade implements IFileChooser {

    /**
     * File kinds picked by getFileType. Video counts as TYPE_VIDEO only when capture was asked
     * for.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FILE = 3;

    /** The picture pick waiting for its result, kept across re-creation: none, or several pictures. */
    public static final int PENDING_NONE = 0;
    public static final int PENDING_MULTI_PICTURES = 1;
    /**
     * The prefix keeps the facade's keys, and the picker state saved under it, apart from other
     * entries in the activity's Bundle.
     */
    private static final String STATE_PREFIX = "file_chooser_facade_";
    private static final String KEY_PENDING_TYPE = STATE_PREFIX + "pending_type";

    private FileChooser fileChooser;
    private PictureChooser pictureChooser;
    /**
     * pickMultiplePictures sets it to PENDING_MULTI_PICTURES; restoreState and release reset it.
     */
    private int pendingType = PENDING_NONE;
    private XSystemWebView webView;
    private BrowserActivity activity;

    private FileChooserFacade() {

    }

    /**
     * The choosers are built on this activity, and the compress callbacks hide its loading view
     * over this WebView.
     */
    public static FileChooserFacade create(BrowserActivity activity, XSystemWebView webView) {
        FileChooserFacade facade = new FileChooserFacade();
        facade.activity = activity;
        facade.webView = webView;

        return facade;
    }

    /**
     * Checks only the start of the whole string, so "image/png,video/mp4" counts as an image, and
     * null counts as a file. "video/mp4" with capture off gives TYPE_FILE.
     */
    private int getFileType(String mimeType, boolean captureEnabled) {
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
                return (TYPE_IMAGE);
            } else if (mimeType.startsWith("video/")) {
                if (captureEnabled) {
                    return (TYPE_VIDEO);
                }
            }
        }

        return (TYPE_FILE); // video file is also this type
    }

    /**
     * Single-value variant. Each branch hands over one Uri, or null when nothing came back.
     */
    public void chooseFile(String mimeTypes, boolean captureEnabled, boolean singleFile, ValueCallback<Uri> callback) {
        int fileType = getFileType(mimeTypes, captureEnabled);

        // pick single image
        if (TYPE_IMAGE == fileType) {
            pickSingleImage(callback);
        }

        // single video
        else if (TYPE_VIDEO == fileType) {
            getFileChooser().requestVideoCapture(uris -> deliverFirstVideoUri(callback, uris));
        }

        // pick single file
        else {
            getFileChooser().openPickFile(mimeTypes, singleFile, uris -> deliverFirstPickedUri(callback, uris));
        }
    }

    /**
     * Open File Dialog
     */
    public void chooseFiles(String mimeTypes, boolean captureEnabled, boolean singleFile, ValueCallback<Uri[]> callback) {
        // Same routing as chooseFile, but it hands over arrays. The image branch ignores
        // singleFile and lets the user pick several pictures.
        int fileType = getFileType(mimeTypes, captureEnabled);

        if (TYPE_IMAGE == fileType) {
            pickMultipleImages(callback);
        } else if (TYPE_VIDEO == fileType) {
            getFileChooser().requestVideoCapture(uris -> deliverVideoUris(callback, uris));
        } else {
            getFileChooser().openPickFile(mimeTypes, singleFile, uris -> deliverPickedUris(callback, uris));
        }
    }

    /**
     * 选择多张照片
     */
    private void pickMultipleImages(ValueCallback<Uri[]> callback) {
        // Keys are the original URI strings and values are cache paths named after the pick
        // position and the source file. Each picture is compressed into its cache path.
        getPictureChooser().getPictures(4, 9, 0, new com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener2() {

            @Override
            public void onGetPictureCancel() {
                deliverValue(callback, null);
            }

            @Override
            public void onGetPictureSuccess(boolean isOriginal, List<Uri> chosen) {
                // A null or empty selection counts as a cancel, so the callback still gets null.
                if ((chosen != null) && !chosen.isEmpty()) {
                    ArrayMap<String, String> targetToSource = new ArrayMap<>();
                    for (int i = 0; i < chosen.size(); i++) {
                        Uri origin = chosen.get(i);
                        String path;
                        try {
                            // The path is only used to name the cache file. If the real-path
                            // lookup throws, the URI path is used, and if no path is left, the
                            // last path segment.
                            path = ImageUtils.getRealPathFromUri(Utils.getContext(), origin);
                        } catch (Exception ignored) {
                            path = origin.getPath();
                        }
                        String realName = TextUtils.isEmpty(path) ? origin.getLastPathSegment() : new File(path).getName();
                        // The position prefix keeps picks with the same name apart: a second
                        // "a.jpg" is cached as "1_a.jpg".
                        targetToSource.put(origin.toString(), AppDirUtils.getCacheFile(i + "_" + realName).getAbsolutePath());
                    }

                    AsyncCompressMultiImageFilesTask compressTask = new AsyncCompressMultiImageFilesTask();
                    compressTask.setListener(result -> onPicturesChosen(targetToSource, callback, result));
                    compressTask.compressFiles(targetToSource);
                } else {
                    onGetPictureCancel();
                }
            }

            // Builds the answer from the map, not from the task's result list. Each entry gives
            // its cache file when compression wrote it, else the source URI, so there is one URI
            // per pick.
            private void onPicturesChosen(ArrayMap<String, String> targetToSource, ValueCallback<Uri[]> callback, List uris) {
                activity.hideLoadingView(webView);

                Uri[] wrapper = new Uri[targetToSource.size()];
                for (int i = 0; i < targetToSource.size(); i++) {
                    File file = new File(targetToSource.valueAt(i));
                    if (file.exists()) {
                        wrapper[i] = Uri.fromFile(file);
                    } else {
                        wrapper[i] = Uri.parse(targetToSource.keyAt(i));
                    }
                }

                deliverValue(callback, wrapper);
            }
        });

    }

    /**
     * 选择单张照片
     */
    private void pickSingleImage(ValueCallback<Uri> callback) {
        getPictureChooser().getPicture(2, new com.calneno.common.tool.filesys.PictureChooser.SinglePictureListener2() {
            @Override
            public void onGetPictureCancel() {
                deliverValue(callback, null);
            }

            @Override
            public void onPictureResult(boolean isOriginal, Uri chosenUri) {
                // A null pick counts as a cancel.
                if (chosenUri == null) {
                    onGetPictureCancel();

                    return;
                }

                String path;
                try {
                    path = ImageUtils.getRealPathFromUri(Utils.getContext(), chosenUri);
                } catch (Exception ignored) {
                    path = chosenUri.getPath();
                }
                String realName = TextUtils.isEmpty(path) ? chosenUri.getLastPathSegment() : new File(path).getName();
                // Named by the source file name alone, so a cache file already there under that
                // name is handed back without compressing again.
                File targetFile = AppDirUtils.getCacheFile(realName);
                if (targetFile.exists()) {
                    deliverValue(callback, Uri.fromFile(targetFile));

                    return;
                }

                AsyncCompressImageFileTask compressTask = new AsyncCompressImageFileTask();
                compressTask.setListener(bitmap -> onCompressed(callback, targetFile, chosenUri, bitmap));
                compressTask.compressToFile(chosenUri.toString(), targetFile.getAbsolutePath());
            }

            private void onCompressed(ValueCallback callback, File targetFile, Uri origin, Bitmap bitmap) {
                activity.hideLoadingView(webView);

                // Falls back to the picked URI when compression left no file.
                Uri uri = targetFile.exists() ? Uri.fromFile(targetFile) : origin;
                deliverValue(callback, uri);
            }
        });
    }

    /** Lets the user pick several pictures from the album; the listener gets them. */
    public void pickMultiplePictures(com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener2 listener) {
        // Set before the album opens, so saveState can record the waiting pick if the screen is
        // re-created meanwhile.
        pendingType = PENDING_MULTI_PICTURES;
        setMultiPictureListener(listener);
        getPictureChooser().goAlbum(true);
    }

    /**
     * Goes through getPictureChooser, so it also binds the listener to a chooser rebuilt after
     * restoreState.
     */
    public void setMultiPictureListener(com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener2 listener) {
        getPictureChooser().bindMultiListener(listener);
    }

    /** Keeps a pick that waits for its result, so a re-created screen can take the result. */
    public void saveState(Bundle outState) {
        // Keeps the pick type only while the picker waits. Otherwise it writes PENDING_NONE, so a
        // restored screen expects no result.
        boolean waiting = pictureChooser != null && pictureChooser.isWaitingForPicker();
        outState.putInt(KEY_PENDING_TYPE, waiting ? pendingType : PENDING_NONE);
        if (waiting) {
            pictureChooser.savePickerState(outState, STATE_PREFIX);
        }
    }

    /** The kind of pick saveState kept (PENDING_NONE when none). */
    public static int readPendingType(Bundle savedInstanceState) {
        // Static, so a re-created screen can read from its Bundle whether a multi-picture result
        // is coming before it rebinds a listener. A null Bundle gives PENDING_NONE.
        return savedInstanceState == null ? PENDING_NONE : savedInstanceState.getInt(KEY_PENDING_TYPE, PENDING_NONE);
    }

    public void restoreState(Bundle savedInstanceState) {
        pendingType = readPendingType(savedInstanceState);
        // Builds the picture chooser if needed, so it can receive the result its restored state is
        // waiting for.
        getPictureChooser().restorePickerState(savedInstanceState, STATE_PREFIX);
    }

    /** Drops the choosers and their listeners when the screen goes. */
    public void release() {
        // After this, onActivityResult forwards nothing until a getter builds a new chooser.
        pictureChooser = null;
        fileChooser = null;
        pendingType = PENDING_NONE;
    }

    public PictureChooser getPictureChooser() {
        if (pictureChooser == null) {
            pictureChooser = new PictureChooser(activity);
        }

        return pictureChooser;
    }

    private FileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new FileChooser(activity);
        }

        return fileChooser;
    }

    @Override
    public void openPickFile(String mimeTypes, boolean singleFile, IResultCallback<Uri[]> callback) {
        getFileChooser().openPickFile(mimeTypes, singleFile, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to each chooser that exists; a chooser that was never built is
        // skipped.
        if (pictureChooser != null) {
            pictureChooser.onActivityResult(requestCode, resultCode, data);
        }

        if (fileChooser != null) {
            fileChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Null or empty input gives null, so a cancelled pick reaches the page as null. Under scoped
     * storage the URIs pass unchanged. Otherwise each URI with a real path is replaced in the same
     * array by a file URI, and the others are kept.
     */
    private Uri[] resolveUris(Uri[] uris) {
        if ((uris == null) || (uris.length == 0)) {
            return null;
        }

        if (AppDirUtils.isScopedStorage()) {
            return uris;
        }

        // 能解析出文件路径的 URI 换成文件 URI
        for (int i = 0; i < uris.length; i++) {
            String path;
            try {
                path = ImageUtils.getRealPathFromUri(activity, uris[i]);
            } catch (Exception ignored) {
                path = null;
            }
            if (!TextUtils.isEmpty(path)) {
                uris[i] = Uri.fromFile(new File(path));
            }
        }

        return uris;
    }

    /**
     * Swallows exceptions thrown by the page callback, so they don't spread into the chooser or
     * compression listeners.
     */
    private static <T> void deliverValue(ValueCallback<T> callback, T value) {
        try {
            callback.onReceiveValue(value);
        } catch (Exception e) {
        }
    }

    /**
     * Single-value callbacks get the first resolved URI, or null when there is none.
     */
    private void deliverFirstVideoUri(ValueCallback callback, Uri[] uris) {
        uris = resolveUris(uris);
        deliverValue(callback, ((uris == null) || (uris.length <= 0)) ? null : uris[0]);
    }

    private void deliverFirstPickedUri(ValueCallback callback, Uri[] uris) {
        uris = resolveUris(uris);
        deliverValue(callback, ((uris == null) || (uris.length <= 0)) ? null : uris[0]);
    }

    private void deliverVideoUris(ValueCallback callback, Uri[] uris) {
        deliverValue(callback, resolveUris(uris));
    }

    private void deliverPickedUris(ValueCallback callback, Uri[] uris) {
        deliverValue(callback, resolveUris(uris));
    }
}
