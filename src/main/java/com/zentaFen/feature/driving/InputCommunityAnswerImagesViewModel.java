/*
 * Takes up to nine answer images that the user picks and moves each one through import into local
 * files, compression and a multipart upload. It shows the list to the UI as versioned, immutable
 * snapshots. addImages registers the entries and an ImportBatch under stateLock. A single-thread
 * executor then materializes the picked media, the compressor shrinks it, and each readable result
 * is posted to the upload endpoint. Each callback takes stateLock again and checks the batch id,
 * the entry's stage and the upload attempt, so work made stale by removal, reset or retry is
 * dropped and its files are deleted. Per-entry stages and attempts live in
 * CommunityAnswerImageUploadState, while call cancellation, file deletion and snapshot posting run
 * outside the lock.
 */
package com.zentaFen.feature.driving;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.model.UpdateImgNativeInfo;
import com.zentaFen.model.UpdateImgResponseInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.image.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;

import org.apache.cordova.LOG;

/**
 * Its mutable state is shared by the main thread, the worker thread, the compressor callback and
 * HTTP callbacks. The entry points lock stateLock, while helpers such as findEntry,
 * createSnapshot, isRemoved and isBatchCurrent expect the caller to hold it already.
 */
public final class InputCommunityAnswerImagesViewModel extends AndroidViewModel {
    /**
     * Upper bound for entries: addImages trims a pick to the free slots, and createSnapshot turns
     * canAdd off once the bound is reached.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    public static final String LOG_TAG = "CommunityAnswerImages";
    public static final String UPLOAD_PATH = "/group/ask/api/answer_img_upload.php";
    public static final String FILE_PREFIX = "community_answer_";
    /**
     * Seeded with the current time in milliseconds times 1000 and shared by all instances; each id
     * also becomes part of the generated file name.
     */
    public static final AtomicLong idCounter = new AtomicLong(System.currentTimeMillis() * 1000L);

    /**
     * Guards entries, pendingBatch, batchSeq, snapshotVersion, cleared, notice, writes to Entry
     * fields and the uploadState calls made in this class.
     */
    public final Object stateLock = new Object();
    /**
     * Held only in publish, around the version check and postValue, so two threads cannot
     * interleave those two steps.
     */
    public final Object snapshotLock = new Object();
    public final Context context;
    /**
     * One worker thread, so batches are materialized one at a time; onCleared stops it with
     * shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MutableLiveData<Snapshot> snapshots = new MutableLiveData<>();
    /**
     * Shown images in display order; a removed entry leaves this list at once, even while its
     * batch is still in flight.
     */
    public final ArrayList<Entry> entries = new ArrayList<>();
    public final CommunityAnswerImageUploadState uploadState = new CommunityAnswerImageUploadState();

    /**
     * Incremented for each new batch and by each reset; a callback whose batch id no longer
     * matches is treated as stale.
     */
    public long batchSeq;
    /**
     * Version of the newest snapshot created; publish drops any snapshot that carries an older
     * one.
     */
    public long snapshotVersion;
    /**
     * Set only through onCleared; after that no batch is current and nothing is published.
     */
    public boolean cleared;
    /**
     * Batch still being materialized or compressed; while set, addImages answers BUSY and
     * snapshots report busy.
     */
    @Nullable public ImportBatch pendingBatch;
    /**
     * One-shot user message set by the failure paths and read through consumeNotice; removal and
     * reset discard it.
     */
    @Nullable public String notice;

    public InputCommunityAnswerImagesViewModel(@NonNull Application application) {
        super(application);
        context = application.getApplicationContext();
        // setValue must run on the main thread, unlike the postValue used later by publish; this
        // first snapshot has version 1 and no images.
        snapshots.setValue(createSnapshot());
    }

    public void observeSnapshots(@NonNull LifecycleOwner owner, @NonNull Observer<Snapshot> observer) {
        snapshots.observe(owner, observer);
    }

    /**
     * Accepts the non-null uris in order, up to the free slots. For example, with 7 entries and
     * uris [a, null, b, c], only a and b are taken. Returns BUSY while a batch runs or after
     * clearing, LIMIT_REACHED when the list is full, and EMPTY when nothing usable remains.
     */
    @NonNull
    public AddImagesResult addImages(@Nullable List<Uri> uris) {
        ImportBatch batch;
        Snapshot snapshot;
        synchronized (stateLock) {
            if (cleared || pendingBatch != null) {
                return AddImagesResult.BUSY;
            }
            int remainingSlots = MAX_IMAGE_COUNT - entries.size();
            if (remainingSlots <= 0) {
                return AddImagesResult.LIMIT_REACHED;
            }
            ArrayList<Uri> acceptedUris = new ArrayList<>();
            if (uris != null) {
                for (Uri uri : uris) {
                    if (uri == null || acceptedUris.size() >= remainingSlots) {
                        continue;
                    }
                    acceptedUris.add(uri);
                }
            }
            if (acceptedUris.isEmpty()) {
                return AddImagesResult.EMPTY;
            }
            // The pre-increment gives the batch the new sequence number, which isBatchCurrent
            // later compares against batchSeq.
            batch = new ImportBatch(++batchSeq, acceptedUris);
            for (Uri uri : acceptedUris) {
                Entry entry = new Entry(nextNativeId(), uri);
                // Registered in the upload state before any snapshot is built, because
                // createSnapshot maps every listed entry's stage and throws when it has none.
                uploadState.addEntry(entry.nativeInfo.getNativeId());
                batch.entries.add(entry);
                entries.add(entry);
            }
            pendingBatch = batch;
            snapshot = createSnapshot();
        }
        // Published outside the lock, so the placeholders appear before the copy work begins.
        publish(snapshot);
        try {
            // Materializing runs on the worker thread; the entries stay pending until a
            // materialize, compress or failure callback handles them.
            executor.execute(() -> materializeBatch(batch));
        } catch (RejectedExecutionException e) {
            // Rejection follows shutdownNow; the failure path only acts if the batch is still
            // current.
            onMaterializeFailed(batch, e);
            return AddImagesResult.BUSY;
        }
        return AddImagesResult.ACCEPTED;
    }

    /**
     * Drops the entry from both the list and the upload state, cancels its request outside the
     * lock and deletes the files it owns. A still-pending entry keeps its files, because the batch
     * callbacks check isRemoved and collect them then. Unknown ids are ignored.
     */
    public void removeImage(long id) {
        CleanupPlan cleanup = new CleanupPlan();
        Snapshot snapshot;
        synchronized (stateLock) {
            Entry entry = findEntry(id);
            if (entry == null) {
                return;
            }
            uploadState.removeEntry(id);
            entries.remove(entry);
            if (entry.uploadCall != null) {
                cleanup.calls.add(entry.uploadCall);
                entry.uploadCall = null;
            }
            if (!entry.pending) {
                collectEntryFiles(entry, cleanup);
            }
            // A pending failure message may concern the image just removed, so it is discarded.
            notice = null;
            snapshot = createSnapshot();
        }
        runCleanup(cleanup);
        publish(snapshot);
    }

    /**
     * Behaves exactly like resetImages: cancels and forgets every image and publishes the empty
     * state.
     */
    public void clearImages() {
        resetState(true, false);
    }

    public void resetImages() {
        resetState(true, false);
    }

    public int imageCount() {
        synchronized (stateLock) {
            return entries.size();
        }
    }

    /**
     * Clamped at zero, although addImages never adds more entries than the free slots.
     */
    public int remainingSlots() {
        synchronized (stateLock) {
            return Math.max(0, MAX_IMAGE_COUNT - entries.size());
        }
    }

    public boolean hasPendingBatch() {
        synchronized (stateLock) {
            return pendingBatch != null;
        }
    }

    /**
     * Asks the upload state to judge every listed entry in display order. When the answer is
     * RETRYING, the returned attempts are paired with their entries and started after the lock is
     * released. READY carries the preparation's path string as the message, and every other status
     * carries an empty one.
     */
    @NonNull
    public Submission prepareSubmission() {
        ArrayList<UploadPlan> plans = new ArrayList<>();
        CommunityAnswerImageUploadState.Preparation preparation;
        Snapshot snapshot = null;
        synchronized (stateLock) {
            ArrayList<Long> entryIds = new ArrayList<>(entries.size());
            for (Entry entry : entries) {
                entryIds.add(entry.nativeInfo.getNativeId());
            }
            preparation = uploadState.prepareEntries(entryIds);
            if (preparation.getStatus() == CommunityAnswerImageUploadState.PreparationStatus.RETRYING) {
                for (CommunityAnswerImageUploadState.Attempt attempt : preparation.getAttempts()) {
                    Entry entry = findEntry(attempt.getEntryId());
                    // An attempt whose id is no longer listed gets no upload.
                    if (entry != null) {
                        plans.add(new UploadPlan(entry, attempt));
                    }
                }
                // Only the retry case changes stages here, so only it needs a new snapshot.
                snapshot = createSnapshot();
            }
        }
        if (snapshot != null) {
            publish(snapshot);
        }
        // Requests are built and started outside stateLock; startUpload takes the lock itself only
        // for its short state checks.
        for (UploadPlan plan : plans) {
            startUpload(plan);
        }
        switch (preparation.getStatus()) {
            case READY:
                return Submission.ready(preparation.getPaths());
            case RETRYING:
                return Submission.retrying();
            case BUSY:
                return Submission.busy();
            default:
                return Submission.failed();
        }
    }

    /**
     * Returns each message at most once; later calls return null until a failure sets a new one.
     */
    @Nullable
    public String consumeNotice() {
        synchronized (stateLock) {
            String value = notice;
            notice = null;
            return value;
        }
    }

    /**
     * Marks the model cleared without publishing, cancels running uploads and deletes the files of
     * non-pending entries, then interrupts the worker. Callbacks that arrive later find no current
     * batch and only clean up.
     */
    @Override
    public void onCleared() {
        resetState(false, true);
        executor.shutdownNow();
        super.onCleared();
    }

    /**
     * Runs on the worker thread and turns the picked uris into local image files through
     * PickedMediaFileStore; an IOException or runtime failure sends the whole batch to
     * onMaterializeFailed.
     */
    public final void materializeBatch(@NonNull ImportBatch batch) {
        try {
            onMaterialized(batch, PickedMediaFileStore.materialize(
                    context,
                    batch.uris,
                    PickedMediaFileStore.MediaKind.IMAGE));
        } catch (IOException | RuntimeException e) {
            onMaterializeFailed(batch, e);
        }
    }

    /**
     * Pairs each entry with its local path by index and records the copies this model made as
     * tempPath, so they can be deleted later. Entries still listed move to COMPRESSING and go to
     * the compressor. A stale batch only has its copies deleted.
     */
    public final void onMaterialized(@NonNull ImportBatch batch,
                                     @NonNull PickedMediaFileStore.MaterializeResult result) {
        List<String> paths = result.getPaths();
        List<String> copiedPaths = result.getCopiedPaths();
        // Index pairing needs exactly one path per entry; on a mismatch the copies are deleted and
        // the batch fails.
        if (paths.size() != batch.entries.size()) {
            deleteMediaFiles(copiedPaths);
            onMaterializeFailed(batch, new IOException("Materialized image count mismatch"));
            return;
        }

        // Built before taking the lock, since it only reads entry ids and resolves file locations.
        List<CompressionTarget> targets = buildTargets(batch, paths);
        Set<String> copiedSet = new HashSet<>(copiedPaths);
        CleanupPlan cleanup = new CleanupPlan();
        boolean startCompression = false;
        Snapshot snapshot = null;
        synchronized (stateLock) {
            boolean batchCurrent = isBatchCurrent(batch);
            if (!batchCurrent) {
                // The batch was reset or cleared while copying and its entries are already gone,
                // so only the copies need deleting.
                cleanup.files.addAll(copiedPaths);
            } else {
                for (int i = 0; i < batch.entries.size(); i++) {
                    Entry entry = batch.entries.get(i);
                    CompressionTarget target = targets.get(i);
                    entry.cachePath = target.sourcePath;
                    if (copiedSet.contains(target.sourcePath)) {
                        // Only paths the store copied are owned here; a path that refers to
                        // existing media is never recorded for deletion.
                        entry.tempPath = target.sourcePath;
                    }
                    if (isRemoved(entry)) {
                        // Removed during the copy: its work ends here, and the copy it just
                        // received goes into cleanup.
                        entry.pending = false;
                        collectEntryFiles(entry, cleanup);
                        continue;
                    }

                    uploadState.startCompressing(entry.nativeInfo.getNativeId());
                    entry.nativeInfo.setImgPath(target.sourcePath);
                    entry.fileName = target.fileName;
                    // Planned compression destination; buildOutputs falls back to it when the
                    // compressor reports no destination.
                    entry.absolutePath = target.absolutePath;
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrcPath(target.sourcePath);
                    imageInfo.setName(target.fileName);
                    // readyEntries and imageInfos grow together, so index i in one matches index i
                    // in the other inside buildOutputs.
                    batch.readyEntries.add(entry);
                    batch.imageInfos.add(imageInfo);
                }
                // pendingBatch stays set during compression, which keeps addImages returning BUSY
                // until onCompressed or onCompressFailed clears it.
                startCompression = !batch.imageInfos.isEmpty();
                if (!startCompression) {
                    // Every entry was removed, so the batch ends without compression.
                    pendingBatch = null;
                }
                snapshot = createSnapshot();
            }
        }
        runCleanup(cleanup);
        if (snapshot != null) {
            publish(snapshot);
        }
        if (!startCompression) {
            return;
        }
        try {
            // The completion callback reads each ImageInfo's destination through buildOutputs; a
            // RuntimeException thrown here fails the ready entries instead.
            ImageCompressExecutor.getInstance().compressImages(context, batch.imageInfos, () ->
                    onCompressed(batch));
        } catch (RuntimeException e) {
            onCompressFailed(batch, e);
        }
    }

    /**
     * Ends the batch, then handles each ready entry in one of three ways. The result is discarded
     * for a stale batch or a removed entry, the entry fails when there is no readable output, and
     * otherwise the entry switches to the compressed file and begins an upload attempt. Uploads
     * start only after the snapshot is published.
     */
    public final void onCompressed(@NonNull ImportBatch batch) {
        List<CompressionOutput> outputs = buildOutputs(batch);
        CleanupPlan cleanup = new CleanupPlan();
        ArrayList<String> invalidTemps = new ArrayList<>();
        ArrayList<String> activePaths = new ArrayList<>();
        ArrayList<UploadPlan> uploads = new ArrayList<>();
        Snapshot snapshot = null;
        synchronized (stateLock) {
            boolean batchCurrent = isBatchCurrent(batch);
            if (batchCurrent) {
                pendingBatch = null;
            }
            boolean failed = false;
            for (CompressionOutput output : outputs) {
                Entry entry = output.entry;
                String path = output.path;
                // Background work for this entry is over either way, so a later removal deletes
                // its files directly.
                entry.pending = false;
                if (!batchCurrent || isRemoved(entry)) {
                    // Only an output made for this entry is deleted; when the compressor returned
                    // the source itself, changed is false and the file stays.
                    if (output.changed) {
                        cleanup.outputs.add(path);
                    }
                    entry.absolutePath = null;
                    collectEntryFiles(entry, cleanup);
                    continue;
                }
                if (!output.readable) {
                    if (output.changed) {
                        cleanup.outputs.add(path);
                    }
                    entry.absolutePath = null;
                    // failPendingEntry reports whether it changed the entry, and any true answer
                    // raises the batch notice.
                    failed |= uploadState.failPendingEntry(entry.nativeInfo.getNativeId());
                    continue;
                }

                // A new compressed file replaces the copied source, which is no longer needed.
                if (!TextUtils.equals(entry.cachePath, path)) {
                    // Once the entry points at a different file, its copied source is no longer
                    // needed and is queued for deletion.
                    if (!TextUtils.isEmpty(entry.tempPath)) {
                        invalidTemps.add(entry.tempPath);
                        entry.tempPath = null;
                    }
                    if (output.changed) {
                        // Recorded so that a later removal or reset deletes the compressed file.
                        entry.compressedPath = path;
                    }
                }
                entry.absolutePath = null;
                activePaths.add(path);
                entry.nativeInfo.setImgPath(path);
                // The attempt identifies this upload; finish and fail pass it back so the upload
                // state can tell the current upload from an outdated one.
                CommunityAnswerImageUploadState.Attempt attempt = uploadState.beginUploading(
                        entry.nativeInfo.getNativeId(),
                        path);
                uploads.add(new UploadPlan(entry, attempt));
            }
            if (batchCurrent) {
                if (failed) {
                    notice = "部分图片处理失败，请删除后重新选择";
                }
                snapshot = createSnapshot();
            }
        }
        if (!invalidTemps.isEmpty()) {
            // Deletes the replaced copies, skipping any path that is also an active upload file.
            PickedMediaFileStore.deletePathsExcept(context, invalidTemps, activePaths,
                    PickedMediaFileStore.MediaKind.IMAGE);
        }
        runCleanup(cleanup);
        if (snapshot != null) {
            publish(snapshot);
        }
        for (UploadPlan upload : uploads) {
            startUpload(upload);
        }
    }

    /**
     * Follows the same bookkeeping as onCompressed when the compressor throws, except that every
     * still-listed entry fails and any output made for it is deleted. Stale or removed entries
     * have all their files collected.
     */
    public final void onCompressFailed(@NonNull ImportBatch batch, @NonNull Throwable error) {
        List<CompressionOutput> outputs = buildOutputs(batch);
        LOG.e(LOG_TAG, "compress failed", error);
        CleanupPlan cleanup = new CleanupPlan();
        Snapshot snapshot = null;
        synchronized (stateLock) {
            boolean batchCurrent = isBatchCurrent(batch);
            if (batchCurrent) {
                pendingBatch = null;
            }
            boolean failed = false;
            for (CompressionOutput output : outputs) {
                Entry entry = output.entry;
                entry.pending = false;
                if (!batchCurrent || isRemoved(entry)) {
                    if (output.changed) {
                        cleanup.outputs.add(output.path);
                    }
                    entry.absolutePath = null;
                    collectEntryFiles(entry, cleanup);
                    continue;
                }
                if (output.changed) {
                    cleanup.outputs.add(output.path);
                }
                entry.absolutePath = null;
                // The copy stays in tempPath, so removing the failed image later deletes it.
                failed |= uploadState.failPendingEntry(entry.nativeInfo.getNativeId());
            }
            if (batchCurrent) {
                if (failed) {
                    notice = "图片处理失败，请删除后重新选择";
                }
                snapshot = createSnapshot();
            }
        }
        runCleanup(cleanup);
        if (snapshot != null) {
            publish(snapshot);
        }
    }

    /**
     * Acts only on a current batch: its entries stop being pending, and those still listed fail
     * with the import notice. A stale batch is left untouched, and no files are deleted here.
     */
    public final void onMaterializeFailed(@NonNull ImportBatch batch, @NonNull Throwable error) {
        LOG.e(LOG_TAG, "materialize failed", error);
        Snapshot snapshot = null;
        synchronized (stateLock) {
            if (isBatchCurrent(batch)) {
                pendingBatch = null;
                boolean failed = false;
                for (Entry entry : batch.entries) {
                    entry.pending = false;
                    if (!isRemoved(entry)) {
                        failed |= uploadState.failPendingEntry(entry.nativeInfo.getNativeId());
                    }
                }
                if (failed) {
                    notice = "图片导入失败，请删除后重新选择";
                }
                snapshot = createSnapshot();
            }
        }
        if (snapshot != null) {
            publish(snapshot);
        }
    }

    /**
     * Posts the attempt's file as a multipart request tagged with the entry id, with callbacks
     * delivered off the main thread. The last argument to failUpload says whether a retry may
     * reuse the file: false when the file is unreadable before sending, and otherwise whether it
     * is still readable.
     */
    public final void startUpload(@NonNull UploadPlan plan) {
        Entry entry = plan.entry;
        CommunityAnswerImageUploadState.Attempt attempt = plan.attempt;
        File upload = TextUtils.isEmpty(attempt.getPath()) ? null : new File(attempt.getPath());
        if (!isReadableFile(upload)) {
            // The file cannot be read, so a retry with the same path is not allowed.
            failUpload(entry, attempt, null, new IOException("Upload image is not readable"), false);
            return;
        }

        RequestCall call;
        try {
            call = IOkHttpUtils.post()
                    .url(NetConfig.getBaseUrl() + UPLOAD_PATH)
                    .tag(entry.nativeInfo.getNativeId())
                    .addParams("image_name", upload.getName())
                    .addParams("_p_cookie", "1")
                    .addFile("image", upload.getName(), upload)
                    .build();
            // Callbacks then run on an HTTP thread, which is why each handler takes stateLock
            // again.
            call.setCallbackInMainThread(false);
        } catch (RuntimeException e) {
            failUpload(entry, attempt, null, e, isReadableFile(upload));
            return;
        }

        ResponseCallback<UpdateImgResponseInfo> callback =
                new ResponseCallback<UpdateImgResponseInfo>() {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        LOG.d(LOG_TAG, "upload progress=%s total=%s", progress, total);
                    }

                    @Override
                    public void onError(Call call2, Exception e, int id) {
                        // Network errors allow a retry, since the file was readable when the
                        // request was built.
                        failUpload(entry, attempt, call, e, true);
                    }

                    @Override
                    public void onResponse(Response<UpdateImgResponseInfo> response, int id) {
                        // A response for an attempt that was removed, replaced or already finished
                        // is dropped.
                        if (!isAttemptActive(entry, attempt)) {
                            return;
                        }
                        // validateResponse comes from ResponseCallback; when it returns false, no
                        // state changes here.
                        if (!validateResponse(response, id)) {
                            return;
                        }
                        finishUpload(entry, attempt, call, response.getData());
                    }
                };
        try {
            // The call is built before the state is checked again below, so a call that must not
            // run can still be cancelled.
            call.buildCall(callback);
        } catch (RuntimeException e) {
            failUpload(entry, attempt, null, e, isReadableFile(upload));
            return;
        }

        // The entry may have been removed or retried while the request was being built.
        boolean shouldExecute;
        synchronized (stateLock) {
            // The entry must still be listed, and the attempt must still be its current one in
            // UPLOADING, before the call is stored and executed.
            shouldExecute = !cleared
                    && entries.contains(entry)
                    && uploadState.isCurrentAttempt(entry.nativeInfo.getNativeId(), attempt)
                    && uploadState.getStage(entry.nativeInfo.getNativeId())
                    == CommunityAnswerImageUploadState.Stage.UPLOADING;
            if (shouldExecute) {
                // Stored under the lock, so removeImage and resetState can cancel it.
                entry.uploadCall = call;
            }
        }
        if (!shouldExecute) {
            cancelCall(call);
            return;
        }
        try {
            XOkHttpUtils.getInstance().execute(call, callback);
        } catch (RuntimeException e) {
            // The call is already stored in the entry, so it is cancelled before the attempt
            // fails.
            cancelCall(call);
            failUpload(entry, attempt, call, e, isReadableFile(upload));
        }
    }

    /**
     * Accepts a response only when it carries an image id; otherwise it fails the attempt and
     * allows a retry if the file is still readable. The stored call is cleared only when it is
     * this call, since a newer attempt may already hold the slot.
     */
    public final void finishUpload(@NonNull Entry entry,
                                   @NonNull CommunityAnswerImageUploadState.Attempt attempt,
                                   @NonNull RequestCall call,
                                   @Nullable UpdateImgResponseInfo data) {
        if (data == null || TextUtils.isEmpty(data.getImgId())) {
            failUpload(entry, attempt, call, new IOException("Upload response has no image id"),
                    hasReadableFile(attempt));
            return;
        }
        Snapshot snapshot = null;
        synchronized (stateLock) {
            if (uploadState.completeUpload(entry.nativeInfo.getNativeId(), attempt, data.getImgId())) {
                if (entry.uploadCall == call) {
                    entry.uploadCall = null;
                }
                snapshot = createSnapshot();
            }
        }
        if (snapshot != null) {
            publish(snapshot);
        }
    }

    /**
     * Applies the failure only if the upload state accepts it for this attempt; a rejected failure
     * changes no notice and is not logged. retryAfterRecopy chooses between the retry notice and
     * the unusable-file notice.
     */
    public final void failUpload(@NonNull Entry entry,
                                 @NonNull CommunityAnswerImageUploadState.Attempt attempt,
                                 @Nullable RequestCall call,
                                 @NonNull Throwable error,
                                 boolean retryAfterRecopy) {
        Snapshot snapshot = null;
        synchronized (stateLock) {
            if (uploadState.failAttempt(entry.nativeInfo.getNativeId(), attempt, retryAfterRecopy)) {
                if (call != null && entry.uploadCall == call) {
                    entry.uploadCall = null;
                }
                notice = retryAfterRecopy ? "图片上传失败，点击提交可重试" : "图片上传文件不可用，请删除后重新选择";
                snapshot = createSnapshot();
            }
        }
        if (snapshot != null) {
            LOG.e(LOG_TAG, "upload failed", error);
            publish(snapshot);
        }
    }

    /**
     * Drops every entry, cancels its request and deletes the files of entries no longer pending.
     * Pending entries are left to the batch callbacks, which find the batch stale once batchSeq
     * changes and collect the files then. publish controls whether an empty snapshot is posted,
     * and markCleared makes the reset permanent.
     */
    public final void resetState(boolean publish, boolean markCleared) {
        CleanupPlan cleanup = new CleanupPlan();
        Snapshot snapshot = null;
        synchronized (stateLock) {
            // Invalidates any batch still being imported or compressed.
            batchSeq++;
            if (markCleared) {
                cleared = true;
            }
            // Walked in addition to entries, which no longer holds batch members that the user
            // removed.
            ImportBatch batch = pendingBatch;
            pendingBatch = null;
            if (batch != null) {
                for (Entry entry : batch.entries) {
                    uploadState.removeEntry(entry.nativeInfo.getNativeId());
                }
            }
            for (Entry entry : entries) {
                uploadState.removeEntry(entry.nativeInfo.getNativeId());
            }
            for (Entry entry : entries) {
                if (entry.uploadCall != null) {
                    cleanup.calls.add(entry.uploadCall);
                    entry.uploadCall = null;
                }
                if (!entry.pending) {
                    collectEntryFiles(entry, cleanup);
                }
            }
            entries.clear();
            notice = null;
            // The cleared flag also suppresses this snapshot, so onCleared never publishes.
            if (publish && !cleared) {
                snapshot = createSnapshot();
            }
        }
        runCleanup(cleanup);
        if (snapshot != null) {
            publish(snapshot);
        }
    }

    /**
     * Moves the entry's owned copy into files, which are deleted through PickedMediaFileStore, and
     * its compressed output into outputs, which are deleted directly. Clearing the fields makes a
     * second call add nothing.
     */
    public final void collectEntryFiles(@NonNull Entry entry, @NonNull CleanupPlan cleanup) {
        if (!TextUtils.isEmpty(entry.tempPath)) {
            cleanup.files.add(entry.tempPath);
            entry.tempPath = null;
        }
        if (!TextUtils.isEmpty(entry.compressedPath)) {
            cleanup.outputs.add(entry.compressedPath);
            entry.compressedPath = null;
        }
    }

    public final void deleteMediaFiles(@Nullable List<String> paths) {
        PickedMediaFileStore.deletePaths(context, paths, PickedMediaFileStore.MediaKind.IMAGE);
    }

    /**
     * Runs outside stateLock: cancels the calls, deletes the copies through the store, then
     * deletes each distinct non-empty output path once and ignores the delete result.
     */
    public final void runCleanup(@NonNull CleanupPlan cleanup) {
        for (RequestCall call : cleanup.calls) {
            cancelCall(call);
        }
        deleteMediaFiles(cleanup.files);
        for (String path : new HashSet<>(cleanup.outputs)) {
            if (!TextUtils.isEmpty(path)) {
                new File(path).delete();
            }
        }
    }

    /**
     * All three must hold: the model is not cleared, the batch is the one in flight, and no reset
     * has raised batchSeq since the batch was made. The caller holds stateLock.
     */
    public final boolean isBatchCurrent(@NonNull ImportBatch batch) {
        return !cleared && pendingBatch == batch && batch.id == batchSeq;
    }

    /**
     * The caller holds stateLock.
     */
    public final boolean isRemoved(@NonNull Entry entry) {
        return uploadState.getStage(entry.nativeInfo.getNativeId())
                == CommunityAnswerImageUploadState.Stage.REMOVED;
    }

    public final boolean isAttemptActive(@NonNull Entry entry,
                                         @NonNull CommunityAnswerImageUploadState.Attempt attempt) {
        synchronized (stateLock) {
            return uploadState.isCurrentAttempt(entry.nativeInfo.getNativeId(), attempt)
                    && uploadState.getStage(entry.nativeInfo.getNativeId())
                    == CommunityAnswerImageUploadState.Stage.UPLOADING;
        }
    }

    /**
     * Linear search by native id that returns null when absent; callers hold stateLock.
     */
    @Nullable
    public final Entry findEntry(long id) {
        for (Entry entry : entries) {
            if (entry.nativeInfo.getNativeId() == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Example: snapshot 5 is built on one thread and snapshot 6 on another. If 6 is posted first,
     * 5 then fails the version check and is dropped. postValue hands the value to the main thread,
     * where rapid posts may collapse into the last one.
     */
    public final void publish(@NonNull Snapshot snapshot) {
        synchronized (snapshotLock) {
            // Only the newest snapshot is posted, and nothing after the model is cleared.
            synchronized (stateLock) {
                if (snapshot.getVersion() != snapshotVersion || cleared) {
                    return;
                }
            }
            snapshots.postValue(snapshot);
        }
    }

    /**
     * The caller holds stateLock, except in the constructor. Each call advances snapshotVersion,
     * so only the snapshot from the latest call can be published. canAdd needs no running batch
     * and fewer than nine images, and busy mirrors the running batch. Each path is the entry's
     * current imgPath: the uri string, then the local source, then the compressed file.
     */
    @NonNull
    public final Snapshot createSnapshot() {
        ArrayList<ImageSnapshot> images = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            images.add(new ImageSnapshot(entry.nativeInfo.getNativeId(), entry.nativeInfo.getImgPath(),
                    toUiStage(uploadState.getStage(entry.nativeInfo.getNativeId()))));
        }
        return new Snapshot(++snapshotVersion, images, pendingBatch == null && entries.size() < MAX_IMAGE_COUNT,
                pendingBatch != null);
    }

    /**
     * Every listed entry must have a live stage; null or REMOVED means the list and the upload
     * state disagree, so it throws. Any stage not named below shows as FAILED.
     */
    @NonNull
    public static Stage toUiStage(@Nullable CommunityAnswerImageUploadState.Stage stage) {
        if (stage == null || stage == CommunityAnswerImageUploadState.Stage.REMOVED) {
            throw new IllegalStateException("Missing active upload state");
        }
        switch (stage) {
            case IMPORTING:
                return Stage.IMPORTING;
            case COMPRESSING:
                return Stage.COMPRESSING;
            case UPLOADING:
                return Stage.UPLOADING;
            case UPLOADED:
                return Stage.UPLOADED;
            default:
                return Stage.FAILED;
        }
    }

    /**
     * Pairs entry i with path i and plans the output name and location from the entry id. For
     * example, id 42 with a path ending in ".PNG" gives "community_answer_42.png", resolved
     * through AppDirUtils.getFile. The caller ensures both lists have the same size.
     */
    @NonNull
    public static List<CompressionTarget> buildTargets(@NonNull ImportBatch batch,
                                                       @NonNull List<String> imagePaths) {
        ArrayList<CompressionTarget> targets = new ArrayList<>(batch.entries.size());
        for (int i = 0; i < batch.entries.size(); i++) {
            Entry entry = batch.entries.get(i);
            String imagePath = imagePaths.get(i);
            String name = buildFileName(entry.nativeInfo.getNativeId(), imagePath);
            String destPath = AppDirUtils.getFile(name).getAbsolutePath();
            targets.add(new CompressionTarget(imagePath, name, destPath));
        }
        return Collections.unmodifiableList(targets);
    }

    /**
     * Reads the destination that the compressor wrote into each ImageInfo. With a destination, the
     * output is readable only if that file exists and can be read, and changed marks it as the
     * entry's own generated file. Without one, readable is false, path falls back to the planned
     * absolutePath, and changed is true when that path is set, so the failure path deletes it.
     */
    @NonNull
    public static List<CompressionOutput> buildOutputs(@NonNull ImportBatch batch) {
        ArrayList<CompressionOutput> outputs = new ArrayList<>(batch.readyEntries.size());
        for (int i = 0; i < batch.readyEntries.size(); i++) {
            Entry entry = batch.readyEntries.get(i);
            String destPath = batch.imageInfos.get(i).getDestPath();
            boolean hasDest = !TextUtils.isEmpty(destPath);
            String path = hasDest ? destPath : entry.absolutePath;
            File output = hasDest ? new File(destPath) : null;
            boolean changed = hasDest ? isNameMatch(entry, destPath) : !TextUtils.isEmpty(entry.absolutePath);
            outputs.add(new CompressionOutput(entry, path, hasDest && isReadableFile(output), changed));
        }
        return Collections.unmodifiableList(outputs);
    }

    /**
     * True only for a destination other than the source whose file name equals the generated name.
     * For example, with cachePath "/a/p.jpg" and fileName "community_answer_42.jpg", a destination
     * ".../community_answer_42.jpg" matches, while "/a/p.jpg" does not.
     */
    public static boolean isNameMatch(@NonNull Entry entry, @Nullable String destPath) {
        return !TextUtils.isEmpty(destPath)
                && !TextUtils.equals(entry.cachePath, destPath)
                && !TextUtils.isEmpty(entry.fileName)
                && TextUtils.equals(entry.fileName, new File(destPath).getName());
    }

    public static boolean hasReadableFile(
            @NonNull CommunityAnswerImageUploadState.Attempt attempt) {
        String path = attempt.getPath();
        return isReadableFile(TextUtils.isEmpty(path) ? null : new File(path));
    }

    public static boolean isReadableFile(@Nullable File file) {
        return file != null && file.isFile() && file.canRead();
    }

    /**
     * Only a ".png" ending, in any case, keeps PNG; everything else, including null, gets ".jpg".
     */
    @NonNull
    public static String buildFileName(long id, @Nullable String imagePath) {
        String lower = imagePath == null ? "" : imagePath.toLowerCase();
        String ext = lower.endsWith(".png") ? ".png" : ".jpg";
        return FILE_PREFIX + id + ext;
    }

    /**
     * Atomic, so concurrent callers never receive the same id.
     */
    public static long nextNativeId() {
        return idCounter.incrementAndGet();
    }

    /**
     * Cancellation errors are swallowed, so cleanup goes on with the remaining calls and files.
     */
    public static void cancelCall(@NonNull RequestCall call) {
        try {
            call.cancel();
        } catch (RuntimeException ignored) {
        }
    }

    public enum AddImagesResult {
        ACCEPTED,
        BUSY,
        LIMIT_REACHED,
        EMPTY
    }

    /**
     * Immutable view built by createSnapshot: images is copied into an unmodifiable list, and
     * version orders snapshots for publish.
     */
    public static final class Snapshot {
        public final long version;
        @NonNull public final List<ImageSnapshot> images;
        public final boolean canAdd;
        public final boolean busy;

        public Snapshot(long version,
                        @NonNull List<ImageSnapshot> images,
                        boolean canAdd,
                        boolean busy) {
            this.version = version;
            this.images = Collections.unmodifiableList(new ArrayList<>(images));
            this.canAdd = canAdd;
            this.busy = busy;
        }

        public long getVersion() {
            return version;
        }

        @NonNull
        public List<ImageSnapshot> getImages() {
            return images;
        }

        public boolean getCanAdd() {
            return canAdd;
        }

        public boolean isBusy() {
            return busy;
        }
    }

    public static final class ImageSnapshot {
        public final long id;
        @Nullable public final String path;
        @NonNull public final Stage stage;

        public ImageSnapshot(long id, @Nullable String path, @NonNull Stage stage) {
            this.id = id;
            this.path = path;
            this.stage = stage;
        }

        public long getId() {
            return id;
        }

        @Nullable
        public String getPath() {
            return path;
        }

        @NonNull
        public Stage getStage() {
            return stage;
        }
    }

    public enum Stage {
        IMPORTING,
        COMPRESSING,
        UPLOADING,
        UPLOADED,
        FAILED
    }

    /**
     * Result of prepareSubmission; message holds the path string only for READY and is empty
     * otherwise.
     */
    public static final class Submission {
        public final SubmissionStatus status;
        @NonNull public final String message;

        public Submission(@NonNull SubmissionStatus status, @NonNull String message) {
            this.status = status;
            this.message = message;
        }

        @NonNull
        public static Submission ready(@NonNull String message) {
            return new Submission(SubmissionStatus.READY, message);
        }

        @NonNull
        public static Submission retrying() {
            return new Submission(SubmissionStatus.RETRYING, "");
        }

        @NonNull
        public static Submission busy() {
            return new Submission(SubmissionStatus.BUSY, "");
        }

        @NonNull
        public static Submission failed() {
            return new Submission(SubmissionStatus.FAILED, "");
        }

        @NonNull
        public SubmissionStatus getStatus() {
            return status;
        }

        @NonNull
        public String getMessage() {
            return message;
        }
    }

    public enum SubmissionStatus {
        READY,
        RETRYING,
        BUSY,
        FAILED
    }

    /**
     * Mutable fields are written under stateLock. cachePath is the materialized source, tempPath
     * is a copy this model must delete, compressedPath is its own compressed output, and
     * absolutePath is the planned output while compressing. pending stays true until a batch
     * callback finishes with the entry.
     */
    public static final class Entry {
        @NonNull public final Uri uri;
        @NonNull public final UpdateImgNativeInfo nativeInfo = new UpdateImgNativeInfo();
        @Nullable public RequestCall uploadCall;
        @Nullable public String cachePath;
        @Nullable public String tempPath;
        @Nullable public String compressedPath;
        @Nullable public String absolutePath;
        @Nullable public String fileName;
        public boolean pending = true;

        public Entry(long nativeId, @NonNull Uri uri) {
            this.uri = uri;
            nativeInfo.setNativeId(nativeId);
            // The uri string serves as the shown path until a local file replaces it.
            nativeInfo.setImgPath(uri.toString());
        }
    }

    /**
     * Filled under stateLock and carried out by runCleanup after the lock is released.
     */
    public static final class CleanupPlan {
        public final ArrayList<RequestCall> calls = new ArrayList<>();
        public final ArrayList<String> files = new ArrayList<>();
        public final ArrayList<String> outputs = new ArrayList<>();
    }

    /**
     * uris is a copy of the accepted list and entries matches it by index; readyEntries and
     * imageInfos form the parallel subset sent to the compressor.
     */
    public static final class ImportBatch {
        public final long id;
        @NonNull public final ArrayList<Uri> uris;
        @NonNull public final ArrayList<Entry> entries = new ArrayList<>();
        @NonNull public final ArrayList<Entry> readyEntries = new ArrayList<>();
        @NonNull public final ArrayList<ImageInfo> imageInfos = new ArrayList<>();

        public ImportBatch(long id, @NonNull List<Uri> uris) {
            this.id = id;
            this.uris = new ArrayList<>(uris);
        }
    }

    public static final class CompressionTarget {
        @NonNull public final String sourcePath;
        @NonNull public final String fileName;
        @NonNull public final String absolutePath;

        public CompressionTarget(@NonNull String sourcePath,
                                 @NonNull String fileName,
                                 @NonNull String absolutePath) {
            this.sourcePath = sourcePath;
            this.fileName = fileName;
            this.absolutePath = absolutePath;
        }
    }

    /**
     * changed means path is a file made for this entry that may be deleted; readable means it can
     * be uploaded.
     */
    public static final class CompressionOutput {
        @NonNull public final Entry entry;
        @Nullable public final String path;
        public final boolean readable;
        public final boolean changed;

        public CompressionOutput(@NonNull Entry entry,
                                 @Nullable String path,
                                 boolean readable,
                                 boolean changed) {
            this.entry = entry;
            this.path = path;
            this.readable = readable;
            this.changed = changed;
        }
    }

    /**
     * Pairs an entry with the attempt that startUpload must pass back to the upload state.
     */
    public static final class UploadPlan {
        @NonNull public final Entry entry;
        @NonNull public final CommunityAnswerImageUploadState.Attempt attempt;

        public UploadPlan(@NonNull Entry entry,
                          @NonNull CommunityAnswerImageUploadState.Attempt attempt) {
            this.entry = entry;
            this.attempt = attempt;
        }
    }
}
