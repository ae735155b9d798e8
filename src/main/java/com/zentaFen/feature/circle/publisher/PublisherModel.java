/*
 * Backs an image-post publishing screen: it copies picked image URIs into a per-session import
 * area, records which copied paths it owns, compresses and uploads the images one after another,
 * and then submits the post; it also pages in topics and loads rental-survey tags. State shared
 * across steps lives in publisherInfo (session id, image paths, owned paths), importDirPath and
 * the importing and cancelled flags, with uploadCall guarded by callLock. prepareImportDir must
 * run before importing or uploading so that the session id and directory path exist. Imports and
 * uploads run on the single-thread executor, and import results are posted back through
 * mainHandler. cancelPublish stops the in-flight upload and shuts the executor down, after which
 * executeSafely returns false.
 */
package com.zentaFen.feature.circle.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.feature.circle.publisher.circle.SubmitResult;
import com.zentaFen.feature.circle.publisher.image.UploadImg;
import com.zentaFen.feature.circle.publisher.image.UploadResult;
import com.zentaFen.feature.circle.publisher.rentcar.TagBean;
import com.zentaFen.feature.circle.publisher.submit.SubmitParam;
import com.zentaFen.feature.circle.publisher.topic.TopicBean;
import com.zentaFen.feature.circle.publisher.topic.TopicItem;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.PictureChooser;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.LOG;

import retrofit2.Call;
import retrofit2.Response;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PublisherModel extends RxLifeViewModel {

    /**
     * Replaced by takeFirst on each report, so it holds the prefix of images that the last
     * compress-and-upload run reported; removeImage also drops entries from it.
     */
    public List<UploadImg> uploadedImages;
    /**
     * Accumulates across pages: page counts the pages loaded so far, and list grows with each
     * successful page.
     */
    public TopicBean topicData = new TopicBean();
    public MediatorLiveData<List<UploadImg>> imagesLiveData = new MediatorLiveData<>();
    /**
     * Receives the whole list when every image uploads, or only the images before the failing
     * index when one fails.
     */
    public MediatorLiveData<List<UploadImg>> compressedImagesLiveData = new MediatorLiveData<>();
    public MediatorLiveData<SubmitResult> submitResultLiveData = new MediatorLiveData<>();
    public PublisherInfo publisherInfo;
    /**
     * Set by prepareImportDir; it is the Luban output directory and the only place
     * deleteFileIfInImportDir will delete from.
     */
    public String importDirPath;
    public PictureChooser pictureChooser;
    /**
     * Makes cleanupStaleImports run at most once per model instance.
     */
    public boolean cleanedUp;
    /**
     * Set when an import is handed to the executor and cleared on the main thread when its result
     * arrives; pickImages and importUris refuse to start a second import while it is set.
     */
    public volatile boolean importing;
    /**
     * Written by cancelPublish and read from executor and compression callback threads, hence
     * volatile.
     */
    public volatile boolean cancelled;
    @Nullable
    public Call<ZHttpResponse<UploadResult>> uploadCall;
    public final Object callLock = new Object();
    /**
     * One worker thread keeps stale-session cleanup, imports and uploads in submission order; once
     * shutdownNow runs, further submissions are rejected.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Import results are posted here because onImagesImported calls LiveData.setValue, which must
     * run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MediatorLiveData<TopicBean> topicLiveData = new MediatorLiveData<>();
    public MediatorLiveData<TagBean> tagLiveData = new MediatorLiveData<>();
    /**
     * Reuses a single chooser across activity recreation and rebinds it to the new activity, so
     * the picker state it holds survives.
     */
    public final void attachPictureChooser(@NonNull Activity activity) {
        if (pictureChooser == null) {
            pictureChooser = new PictureChooser(activity);
        } else {
            pictureChooser.reattachActivity(activity);
        }
    }

    /**
     * Keeps an existing valid session id so repeated calls reuse the same directory; it only
     * generates a new one when the id is empty or the store rejects it. It computes the path but
     * does not create the directory; startUpload does that.
     */
    public void prepareImportDir() {
        if (publisherInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(publisherInfo.importSessionId)
                || !PickedMediaFileStore.isValidSessionId(publisherInfo.importSessionId)) {
            publisherInfo.importSessionId = PickedMediaFileStore.randomId();
        }
        if (publisherInfo.ownedImportPaths == null) {
            publisherInfo.ownedImportPaths = new java.util.HashSet<>();
        }
        importDirPath = getImportDirPath(Utils.getContext().getFilesDir(), publisherInfo.importSessionId);
    }

    @NonNull
    public static String getImportDirPath(@NonNull File filesDir, @NonNull String sessionId) {
        // For example, a files dir of /x/files and session id s1 give
        // /x/files/SelfDrivingCircle/s1.
        return filesDir.getAbsolutePath() + File.separator + "SelfDrivingCircle" + File.separator + sessionId;
    }

    /**
     * Runs on the main thread. importing is cleared first, so the picker becomes usable again even
     * when the result is thrown away.
     */
    public final void onImagesImported(@NonNull Context appContext, @NonNull String sessionId,
                                  @NonNull List<String> paths, @Nullable ArrayList<UploadImg> uploadImgs) {
        importing = false;
        // If publishing was cancelled, there is no publisherInfo, or the session changed since the
        // copy started, nothing will own these copies, so they are deleted through the store.
        if (cancelled || publisherInfo == null || !TextUtils.equals(sessionId, publisherInfo.importSessionId)) {
            for (String path : paths) {
                PickedMediaFileStore.delete(appContext,
                        PickedMediaFileStore.SessionOwner.PUBLISHER, sessionId, new File(path));
            }
            return;
        }
        if (publisherInfo.ownedImportPaths == null) {
            publisherInfo.ownedImportPaths = new java.util.HashSet<>();
        }
        // Registering the paths as owned is what later allows releaseOwnedImport to delete them
        // when an image is removed.
        publisherInfo.ownedImportPaths.addAll(paths);
        if (publisherInfo.imgs == null) {
            publisherInfo.imgs = new ArrayList<>(paths);
        } else {
            publisherInfo.imgs.addAll(paths);
        }
        // Emits only the newly imported batch, not the full image list; this is null when paths is
        // empty.
        imagesLiveData.setValue(uploadImgs);
    }

    /**
     * Deletes session directories under SelfDrivingCircle that were last modified before
     * cutoffMillis and returns how many were removed. Plain files, the kept session and names the
     * store does not accept as session ids are skipped.
     */
    public static int cleanOldImportDirs(@NonNull File filesDir, @Nullable String keepSessionId,
                                         long cutoffMillis) {
        File parent = new File(filesDir, "SelfDrivingCircle");
        File[] sessionDirs = parent.listFiles();
        if (sessionDirs == null) {
            return 0;
        }
        int deleted = 0;
        for (File sessionDir : sessionDirs) {
            if (!sessionDir.isDirectory()) {
                continue;
            }
            String sessionId = sessionDir.getName();
            if (!TextUtils.isEmpty(keepSessionId) && TextUtils.equals(keepSessionId, sessionId)) {
                continue;
            }
            if (!PickedMediaFileStore.isValidSessionId(sessionId)) {
                continue;
            }
            long lastModified = sessionDir.lastModified();
            // A lastModified of 0 means the time is unknown, so such directories are kept. A
            // directory is counted only when its own delete succeeds.
            if (lastModified > 0L && lastModified < cutoffMillis && deleteRecursively(sessionDir)) {
                deleted++;
            }
        }
        return deleted;
    }

    /**
     * Deletes children depth-first so the directory is empty before its own delete. Failures on
     * children are ignored, but a child left behind makes the final delete of its parent return
     * false.
     */
    public static boolean deleteRecursively(@Nullable File target) {
        if (target == null || !target.exists()) {
            return false;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return target.delete();
    }

    public boolean isCleanedUp() {
        return cleanedUp;
    }

    /**
     * Runs on the executor thread. It copies the URIs into the store for the given session, then
     * builds both the path list and the UploadImg list off the main thread before posting the
     * outcome.
     */
    public final void importPickedUris(Context context, String sessionId, List<Uri> uris) {
        try {
            List<File> imported = PickedMediaFileStore.copyBatch(context, uris,
                    PickedMediaFileStore.MediaKind.IMAGE,
                    PickedMediaFileStore.SessionOwner.PUBLISHER,
                    sessionId,
                    true);
            ArrayList<String> paths = new ArrayList<>();
            for (File file : imported) {
                paths.add(file.getAbsolutePath());
            }
            ArrayList<UploadImg> uploadImgs = toUploadImageList(paths);
            mainHandler.post(() -> onImportSuccess(context, sessionId, paths, uploadImgs));
        } catch (IOException e) {
            // Only IOException from the copy is turned into the failure callback.
            mainHandler.post(this::onImportFailed);
        }
    }

    public boolean isImporting() {
        return importing;
    }

    public final void onImportSuccess(Context appContext, String sessionId, List<String> paths, ArrayList<UploadImg> uploadImgs) {
        onImagesImported(appContext, sessionId, paths, uploadImgs);
    }

    /**
     * Clears importing so the user can pick again; the failure toast is suppressed after a cancel.
     */
    public final void onImportFailed() {
        importing = false;
        if (!cancelled) {
            ToastUtils.showShort("图片导入失败，请重新选择");
        }
    }

    /**
     * Also prepares the session, so the current session id exists before it is captured as the one
     * to keep.
     */
    public void cleanupStaleImports() {
        if (cleanedUp) {
            return;
        }
        prepareImportDir();
        // Seven days back from now, which is 604,800,000 ms before the current time.
        long cutoffMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        // Captured on the calling thread so the background cleanup skips the directory this screen
        // is about to use.
        String keepSessionId = publisherInfo.importSessionId;
        // Queued on the same single-thread executor as imports, so cleanup finishes before any
        // import submitted after it.
        executeSafely(executor, () -> {
            PickedMediaFileStore.cleanupStaleSessions(Utils.getContext(), PickedMediaFileStore.SessionOwner.PUBLISHER,
                    cutoffMillis);
            cleanOldImportDirs(Utils.getContext().getFilesDir(), keepSessionId, cutoffMillis);
        });
        cleanedUp = true;
        // Republishes the images already recorded in publisherInfo; this posts null when there are
        // none.
        imagesLiveData.postValue(toUploadImageList(publisherInfo.imgs));
    }

    /// 加载#话题栏目
    public boolean loadTopicPage() {
        // Returns false without making a request once the last page has been seen; otherwise it
        // requests page + 1 with 10 items per page.
        if (topicData.noMoreData) {
            return false;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", topicData.page + 1);
        jsonObject.addProperty("per_page", 10);
        ApiService.getZjqApi().loadTopicList(jsonObject.toString()).subscribe(new ZResponseDataObserver<TopicBean>(this) {
            @Override
            public void onSuccess(TopicBean data) {
                if (data != null && data.list != null && !data.list.isEmpty()) {
                    // A short page marks the end; for example, 7 items (fewer than 10) set
                    // noMoreData, while 10 items allow another request. A null or empty response
                    // also ends paging.
                    topicData.noMoreData = data.list.size() < 10;
                    topicData.page++;
                    if (topicData.list == null) {
                        topicData.list = new ArrayList<>();
                    }
                    topicData.list.addAll(data.list);
                    // The selected and hot lists are rebuilt only when the first page arrives;
                    // later pages just extend list.
                    if (topicData.page == 1) {
                        topicData.selectTopics = new ArrayList<>();
                        topicData.hotTopics = new ArrayList<>();
                        // initTopic goes first, into the selected or the hot list depending on its
                        // flag.
                        if (topicData.initTopic != null) {
                            if (topicData.initTopic.isSelected) {
                                topicData.selectTopics.add(topicData.initTopic);
                            } else {
                                topicData.hotTopics.add(topicData.initTopic);
                            }
                        }
                        for (int i = 0; i < data.list.size(); i++) {
                            TopicItem item = data.list.get(i);
                            // A server item equal to initTopic takes its selection flag and is not
                            // added again, so it is not listed twice.
                            if (item.equals(topicData.initTopic)) {
                                item.isSelected = topicData.initTopic.isSelected;
                            } else {
                                if (item.isSelected) {
                                    topicData.selectTopics.add(item);
                                } else if (item.isHotTopic()) {
                                    topicData.hotTopics.add(item);
                                }
                            }
                        }
                    }
                } else {
                    topicData.noMoreData = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                topicLiveData.postValue(topicData);
            }
        });
        return true;
    }

    /// 加载#租车调研标签
    public boolean loadRentCarTags() {
        // Posts the tags on success and null on a server error or a failed request, so the
        // observer can tell the two apart.
        ApiService.getZjqApi().loadRenCarSurveyTags().subscribe(new ZResponseDataObserver<TagBean>(this) {
            @Override
            public void showErrorToast(ZHttpResponse<TagBean> r) {
                super.showErrorToast(r);
                tagLiveData.postValue(null);
            }

            @Override
            public void onSuccess(TagBean data) {
                tagLiveData.postValue(data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                tagLiveData.postValue(null);
            }
        });
        return true;
    }

    /**
     * cancelled is set before the call is taken, so uploadImage either sees the flag under the
     * lock and cancels its own call, or has already registered it and has it cancelled here.
     */
    public void cancelPublish() {
        cancelled = true;
        Call<ZHttpResponse<UploadResult>> callToCancel;
        synchronized (callLock) {
            callToCancel = uploadCall;
            uploadCall = null;
        }
        if (callToCancel != null) {
            // Cancelled outside the lock, so the upload thread's finally block is not held up
            // waiting for callLock.
            callToCancel.cancel();
        }
        // Interrupts running work and makes later executeSafely calls return false; an executor
        // that has been shut down cannot be restarted, so later imports on this model are
        // rejected.
        executor.shutdownNow();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pictureChooser != null) {
            pictureChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pickImages(Activity activity, int pickSize, int currentSize) {
        if (importing) {
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        // Starts no picker when no slots remain, that is, when remainingCount is zero or negative.
        int remaining = StandardPhotoPicker.remainingCount(pickSize, currentSize);
        if (remaining <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            return;
        }
        // The session must exist before the picker opens, because importUris reads its id.
        prepareImportDir();
        attachPictureChooser(activity);
        pictureChooser.getPicturesFromCustomAlbum(pickSize, currentSize, true, false, null, null,
                (ok, medias) -> onPickerResult(activity, ok, medias));
    }

    /**
     * The picker's raw list is handed on as URIs; the isOriginal flag is not used.
     */
    public final void onPickerResult(Activity activity, boolean isOriginal, List uris) {
        importUris(activity, uris);
    }

    public final void importUris(@NonNull Activity activity, List<Uri> uris) {
        // A null or empty selection, or one that arrives while another import runs, is dropped.
        if (uris == null || uris.isEmpty() || importing) {
            return;
        }
        importing = true;
        prepareImportDir();
        // An import without a session id cannot be attributed to a session, so it fails right away
        // and importing is cleared.
        if (publisherInfo == null || TextUtils.isEmpty(publisherInfo.importSessionId)) {
            importing = false;
            ToastUtils.showShort("图片导入失败，请重新选择");
            return;
        }
        Context appContext = activity.getApplicationContext();
        String sessionId = publisherInfo.importSessionId;
        // Copied because the executor reads the list later, after the caller may have changed it.
        ArrayList<Uri> uriCopy = new ArrayList<>(uris);
        if (!executeSafely(executor, () -> importUrisAsync(appContext, sessionId, uriCopy))) {
            // A rejected task would never clear the flag, so it is cleared here to allow another
            // try.
            importing = false;
        }
    }

    public final void importUrisAsync(Context appContext, String sessionId, ArrayList<Uri> uriCopy) {
        importPickedUris(appContext, sessionId, uriCopy);
    }

    /**
     * Turns RejectedExecutionException, for example after shutdownNow, into a false result instead
     * of a crash.
     */
    public static boolean executeSafely(@NonNull Executor executor, @NonNull Runnable runnable) {
        try {
            executor.execute(runnable);
            return true;
        } catch (RejectedExecutionException ignored) {
            return false;
        }
    }

    @NonNull
    public static List<UploadImg> toUploadImages(@Nullable List items) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<UploadImg> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof UploadImg) {
                result.add((UploadImg) item);
            } else if (i != items.size() - 1 || !(item instanceof String)) {
                return new ArrayList<>();
            }
        }
        return result;
    }

    /**
     * Adds images not already present by sourcePath, keeps the placeholder last, then normalises
     * the list. Example with maxSize 3: target [A, B, ""] and input [B, C, D] skip B, insert C
     * before "", and stop at D with the count at 3. Removing the Strings leaves [A, B, C], which
     * is full, so no placeholder is added back.
     */
    public static void mergeImagesWithLimit(@NonNull List target, @Nullable List<UploadImg> imageList, int maxSize) {
        if (target == null
                || imageList == null
                || imageList.isEmpty()
                || maxSize <= 0) {
            return;
        }

        Set<String> existingPaths = new LinkedHashSet<>();
        for (Object item : target) {
            if (item instanceof UploadImg) {
                String sourcePath = ((UploadImg) item).sourcePath;
                if (!TextUtils.isEmpty(sourcePath)) {
                    existingPaths.add(sourcePath);
                }
            }
        }

        // Counts distinct non-empty source paths, so images without a path are not counted; the
        // trim below still bounds the total size.
        int imageCount = existingPaths.size();
        for (UploadImg image : imageList) {
            if (image == null
                    || TextUtils.isEmpty(image.sourcePath)
                    || existingPaths.contains(image.sourcePath)) {
                continue;
            }
            if (imageCount >= maxSize) {
                break;
            }

            int insertPosition = target.size();
            // Inserting before a trailing String keeps the add-photo placeholder at the end.
            if (insertPosition > 0 && target.get(insertPosition - 1) instanceof String) {
                insertPosition--;
            }
            target.add(insertPosition, image);
            existingPaths.add(image.sourcePath);
            imageCount++;
        }

        for (int i = target.size() - 1; i >= 0; i--) {
            if (target.get(i) instanceof String) {
                target.remove(i);
            }
        }
        // Trims from the end after the placeholders are removed, so only images are dropped.
        while (target.size() > maxSize) {
            target.remove(target.size() - 1);
        }
        if (target.size() < maxSize) {
            target.add("");
        }
    }

    /**
     * Removes the item by equals, then clears it from the recorded paths and the uploaded list and
     * deletes its owned import and its compressed copy.
     */
    public boolean removeImage(TalentSupportAdapter adapter, UploadImg img) {
        List items = adapter.getItems();
        boolean removed = items.remove(img);
        if (removed) {
            if (publisherInfo.imgs != null) {
                publisherInfo.imgs.remove(img.sourcePath);
            }
            if (uploadedImages != null) {
                uploadedImages.remove(img);
            }
            releaseOwnedImport(Utils.getContext(), img.sourcePath);
            deleteCompressedFile(img);
            // Adds a placeholder back if the list is now empty or ends with an image, that is, if
            // it was full; [A, B, C] minus B becomes [A, C, ""].
            int size = items.size() - 1;
            if (size < 0 || items.get(size) instanceof UploadImg) {
                items.add("");
            }
            adapter.notifyDataSetChanged();
        }
        return removed;
    }

    /**
     * The listener is bound before state is restored, so a result restored from the bundle is
     * routed to onMultiPickerResult. The key prefix must match the one savePickerState uses.
     */
    public void restorePickerState(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null || activity == null) {
            return;
        }
        attachPictureChooser(activity);
        bindPickerListener(activity);
        pictureChooser.restorePickerState(savedInstanceState, "publisher_picker_");
    }

    @Deprecated
    public void restoreLegacyPickerState(Bundle savedInstanceState) {
        if (pictureChooser == null) {
            return;
        }
        pictureChooser.restorePickerState(savedInstanceState, "publisher_picker_");
    }

    public void savePickerState(Bundle b) {
        if (pictureChooser == null) {
            return;
        }
        pictureChooser.savePickerState(b, "publisher_picker_");
    }

    /**
     * The observer gets one of three outcomes: a result carrying errorMessage for a server error,
     * null for a failed request, or the server result tagged with fromType.
     */
    public void submitPublish(SubmitParam param) {
        ApiService.getZjqApi()
                .submitPublisher("/note/v1/note", GsonUtils.toJson(param))
                .subscribe(new ZResponseDataObserver<SubmitResult>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<SubmitResult> r) {
                        super.showErrorToast(r);
                        SubmitResult res = new SubmitResult();
                        res.errorMessage = r.message;
                        submitResultLiveData.postValue(res);
                    }

                    @Override
                    public void onSuccess(SubmitResult data) {
                        data.fromType = param.fromType; // 可以在这里设置fromType
                        submitResultLiveData.postValue(data);
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        submitResultLiveData.postValue(null);
                    }
                });
    }

    /// 压缩并上传图片
    public final void compressAndUpload(final Activity activity, final List<UploadImg> images, final int count, final int index) {
        if (cancelled) {
            return;
        }
        if (index >= count) {
            // All count images are done, so the full list is reported.
            compressedImagesLiveData.postValue(takeFirst(images, count));
            return;
        }
        final UploadImg img = images.get(index);
        if (img.isUploaded()) {
            compressAndUpload(activity, images, count, index + 1);
            return;
        }
        // Captured before compressing, so a compressed file left from an earlier attempt can be
        // deleted once the new one exists.
        final String previousPath = img.getUploadPath();
        Luban.with(activity).load(img.sourcePath).ignoreBy(2048).setTargetDir(importDirPath).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                // Nothing will upload a file compressed after cancellation, so it is removed at
                // once.
                if (cancelled) {
                    deleteFileViaModel(PublisherModel.this, file.getAbsolutePath());
                    return;
                }

                //压缩成功后调用，返回压缩后的图片文件
                LOG.d("自驾圈发帖", "压缩成功 \n 原路径：" + img.sourcePath + "\n 新路径：" + file.getPath());
                // The previous file is deleted only if it is neither the source image nor the file
                // just produced; deleteFileViaModel further limits deletion to the import
                // directory.
                if (!TextUtils.isEmpty(previousPath)
                        && !TextUtils.equals(previousPath, img.sourcePath)
                        && !TextUtils.equals(previousPath, file.getAbsolutePath())) {
                    deleteFileViaModel(PublisherModel.this, previousPath);
                }
                img.setUploadPath(file.getAbsolutePath());

                // If the executor has shut down, the upload will never run, so the freshly
                // compressed file is deleted.
                if (!executeSafely(getExecutor(PublisherModel.this), () -> uploadAfterCompress(img, activity, images, count, index))) {
                    deleteFileViaModel(PublisherModel.this, file.getAbsolutePath());
                }
            }

            public final void retryUpload(UploadImg img, Activity activity, List<UploadImg> images, int count, int index) {
                uploadImageViaModel(PublisherModel.this, img, activity, images, count, index);
            }

            public final void uploadAfterCompress(UploadImg img, Activity activity, List<UploadImg> images, int count, int index) {
                uploadImageViaModel(PublisherModel.this, img, activity, images, count, index);
            }

            @Override
            public void onError(Throwable e) {
                if (cancelled) {
                    return;
                }
                LOG.d("自驾圈发帖 ", "压缩失败");
                img.setUploadPath(null);
                if (!executeSafely(getExecutor(PublisherModel.this), () -> retryUpload(img, activity, images, count, index))) {
                    return;
                }
            }
        }).launch();
    }

    /**
     * Returns false if the list holds anything other than images and a trailing placeholder, or if
     * the import directory cannot be determined or created. A true result only means the chain has
     * started, not that it has finished.
     */
    public boolean startUpload(Activity activity, @NonNull List images) {
        List<UploadImg> uploadImages = toUploadImages(images);
        if (uploadImages.isEmpty()) {
            return false;
        }
        prepareImportDir();
        if (TextUtils.isEmpty(importDirPath)) {
            return false;
        }
        File importDir = new File(importDirPath);
        if (!importDir.exists() && !importDir.mkdirs()) {
            return false;
        }
        // When every image already has an upload result, the list is reported without compressing
        // anything.
        if (allUploaded(uploadImages)) {
            compressedImagesLiveData.postValue(takeFirst(uploadImages, uploadImages.size()));
        } else {
            compressAndUpload(activity, uploadImages, uploadImages.size(), 0);
        }
        return true;
    }

    /**
     * An empty list counts as not uploaded.
     */
    public final boolean allUploaded(List<UploadImg> images) {
        for (UploadImg image : images) {
            if (!image.isUploaded()) {
                return false;
            }
        }
        return !images.isEmpty();
    }



    public final void bindPickerListener(@NonNull Activity activity) {
        // Requires pictureChooser to be set, so callers attach it first.
        pictureChooser.bindMultiListener((ok, medias) -> onMultiPickerResult(activity, ok, medias));
    }

    public final void onMultiPickerResult(Activity activity, boolean isOriginal, List uris) {
        importUris(activity, uris);
    }

    /**
     * Runs on the executor thread and executes the request synchronously. The cancelled flag is
     * rechecked under callLock before the call is registered, which pairs with cancelPublish.
     */
    public final void uploadImage(UploadImg img, Activity activity, List<UploadImg> images, int count, int index) {
        if (cancelled) {
            return;
        }
        Call<ZHttpResponse<UploadResult>> call = null;
        Response<ZHttpResponse<UploadResult>> response = null;
        try {
            String currentPath = img.getCompressPath();
            if (cancelled) {
                return;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("image", currentPath);
            call = ApiService.getZjqApi().uploadImage("/note/v1/image", jsonObject.toString());
            synchronized (callLock) {
                if (cancelled) {
                    call.cancel();
                    return;
                }
                uploadCall = call;
            }
            response = call.execute();
            if (cancelled || call.isCanceled()) {
                return;
            }
            ZHttpResponse<UploadResult> body = response.body();
            // A response with no picture URL counts as a failure: only the images before this one
            // are reported; a failure at index 2 posts images 0 and 1.
            if (body == null || body.getData() == null || TextUtils.isEmpty(body.getData().pic)) {
                compressedImagesLiveData.postValue(takeFirst(images, index));
                return;
            }
            img.uploadResult = body.getData();
            // The recursion continues with the next image on this same thread.
            compressAndUpload(activity, images, count, index + 1);
        } catch (Exception e) {
            // An exception raised because the call was cancelled ends the chain silently.
            if (call != null && call.isCanceled()) {
                return;
            }
            e.printStackTrace();
            if (!cancelled) {
                compressedImagesLiveData.postValue(takeFirst(images, index));
            }
        } finally {
            synchronized (callLock) {
                // Clears the field only if it still holds this call, so a newer call or a null
                // left by cancelPublish is not overwritten.
                if (uploadCall == call) {
                    uploadCall = null;
                }
            }
            closeResponseBody(response);
        }
    }

    /**
     * Copies the first count items (count must not exceed the list size) and, as a side effect,
     * records them as uploadedImages.
     */
    public final List<UploadImg> takeFirst(List<UploadImg> images, int count) {
        List<UploadImg> result = new ArrayList<UploadImg>();
        for (int i = 0; i < count; i++) {
            result.add(images.get(i));
        }
        uploadedImages = result;
        return result;
    }

    /**
     * Returns null rather than an empty list for null or empty input, and callers pass that null
     * on to LiveData.
     */
    public final ArrayList<UploadImg> toUploadImageList(List<String> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }
        ArrayList<UploadImg> uploadImgs = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            String path = images.get(i);
            UploadImg img = new UploadImg();
            img.sourcePath = path;
            uploadImgs.add(img);
        }
        return uploadImgs;
    }

    /** 彻底删除本轮压缩目录 */
    public final void deleteImportDir() {
        // Removes only direct children and then the directory; File.delete fails on a non-empty
        // directory, so it stays if any child could not be removed.
        if (TextUtils.isEmpty(importDirPath)) {
            return;
        }
        File dir = new File(importDirPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    /** 删除压缩后的文件 */
    public final void deleteCompressedFile(UploadImg img) {
        String compressedPath = img.getUploadPath();
        // Skipped when there is no compressed copy or the copy is the source itself, so the source
        // image is never deleted here.
        if (TextUtils.isEmpty(compressedPath) || TextUtils.equals(compressedPath, img.sourcePath)) {
            return;
        }
        deleteFileIfInImportDir(compressedPath);
        // Clearing the path means the next upload attempt compresses again.
        img.setUploadPath(null);
    }

    public final void deleteFileIfInImportDir(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(importDirPath)) {
            return;
        }
        try {
            // Canonical paths resolve .. segments and symbolic links before the prefix check.
            File file = new File(path).getCanonicalFile();
            String dirPath = new File(importDirPath).getCanonicalFile().getPath();
            // The trailing separator keeps a sibling such as session s12 from matching directory
            // s1.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            if (file.getPath().startsWith(prefix) && file.isFile()) {
                file.delete();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    public final void releaseOwnedImport(Context context, String sourcePath) {
        // Acts only on paths this session imported; anything else is left alone.
        if (TextUtils.isEmpty(sourcePath) || publisherInfo == null || publisherInfo.ownedImportPaths == null) {
            return;
        }
        // Removing from the set doubles as the ownership check, so a path is deleted once at most.
        if (!publisherInfo.ownedImportPaths.remove(sourcePath)) {
            return;
        }
        PickedMediaFileStore.delete(context, PickedMediaFileStore.SessionOwner.PUBLISHER,
                publisherInfo.importSessionId, new File(sourcePath));
    }

    /**
     * Discards the store session, deletes the compression directory and forgets owned paths; the
     * session id itself is kept.
     */
    public void clearImportSession(Context context) {
        if (publisherInfo == null || TextUtils.isEmpty(publisherInfo.importSessionId)) {
            return;
        }
        PickedMediaFileStore.discardSession(context, PickedMediaFileStore.SessionOwner.PUBLISHER,
                publisherInfo.importSessionId);
        deleteImportDir();
        if (publisherInfo.ownedImportPaths != null) {
            publisherInfo.ownedImportPaths.clear();
        }
    }

    /**
     * Closes only the error body, and any exception while closing is ignored.
     */
    public final void closeResponseBody(Response<?> response) {
        if (response == null) {
            return;
        }
        okhttp3.ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                body.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * These static helpers give the compression callbacks access to the model's executor, file
     * deletion and upload through an explicit model reference.
     */
    public static ExecutorService getExecutor(PublisherModel model) {
        return model.executor;
    }

    public static boolean isCancelled(PublisherModel model) {
        return model.cancelled;
    }

    public static void deleteFileViaModel(PublisherModel model, String path) {
        model.deleteFileIfInImportDir(path);
    }

    public static void uploadImageViaModel(PublisherModel model,
                                    UploadImg img,
                                    Activity activity,
                                    List<UploadImg> images,
                                    int count,
                                    int index) {
        model.uploadImage(img, activity, images, count, index);
    }

}
