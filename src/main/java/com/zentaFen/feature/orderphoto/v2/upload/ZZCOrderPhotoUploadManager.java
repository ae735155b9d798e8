/*
 * Runs the upload of one order's photos and videos: it takes photos in, gets or checks their
 * upload tokens with the server, admits the batch with the remote task manager, then starts the
 * photos one at a time and follows their task updates until the batch reaches 100%.
 * uploadSinglePhoto, uploadPhotos and uploadLabels either open a new batch or queue photos behind
 * the running one, and processWaitingQueue later drains that queue into the next batch. Batch
 * state lives in maps and lists guarded by stateLock. batchId is a generation counter that every
 * async callback compares, so results from a replaced batch are dropped. Leases count pending
 * async work so that runAfterLeases can defer cleanup until it all ends. Import acks are written
 * to the transaction store, and acks that fail to persist are queued and replayed.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.model.UploadPhotoToken;
import com.zentaFen.feature.orderphoto.model.UploadPhotoTokenData;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoImportTxnStore;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.util.LogUtils;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.framework.concurrent.Task;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.Utils;
import com.calneno.order.photo.aidl.IOrderPhotoUploadManager;
import com.calneno.order.photo.database.OrderPhotoUploadTablesIdFactory;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;
import com.calneno.shortvideo.utils.ToastUtil;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.LOG;
import org.json.JSONObject;

/**
 * 订单照片上传管理器
 * 负责上传队列管理、Token管理、进度计算和上传结果处理
 */
public class ZZCOrderPhotoUploadManager {
    public static final String LOG_TAG = "OrderPhotoUploadManager";
    public static final String NEED_TOKEN_PREFIX = "NEED_TOKEN_";

    /**
     * Only photos whose own orderId equals this value get a stable upload id in
     * buildStableUploadId. Every task built by createTaskInfo carries it.
     */
    public final String orderId;
    public final ZZCOrderPhotoProgressCalculator progressCalculator;
    /**
     * Holds photos submitted while a batch is busy, or left over from an earlier one.
     * processWaitingQueue moves all of them into one new batch, and resetBatch empties the queue.
     */
    public final CopyOnWriteArrayList<UploadPhoto> waitingQueue = new CopyOnWriteArrayList<>();
    /**
     * Photos of the current batch, keyed by the stable upload id, which buildStableUploadId makes
     * equal to the photo's group key. onTaskInfoUpdated, getUploadTypeText and getFileSizeText
     * find photos here by the task's mRecordId.
     */
    public final ConcurrentMap<String, UploadPhoto> uploadingPhotos = new ConcurrentHashMap<>();
    /**
     * Keeps the keys of uploadingPhotos in registration order, because the concurrent map has
     * none. nextPendingPhoto, collectActivePhotos and firstQueuedPhoto walk this list, so it sets
     * the order of uploads.
     */
    public final CopyOnWriteArrayList<String> orderedPhotoIds = new CopyOnWriteArrayList<>();
    /**
     * Guards batchId, activePhotoId and changes to the queue and maps that must be seen together.
     * Callbacks take it to check that their captured batch is still current before they change
     * state.
     */
    public final Object stateLock = new Object();

    // ========== Token相关 ==========
    public final ConcurrentMap<String, UploadPhoto> tokenPhotos = new ConcurrentHashMap<>();
    /**
     * Photos that need a fresh token from the server, keyed by upload id. Entries leave once
     * requestTokens assigns a complete token, or when markPhotoFailed runs.
     */
    public final ConcurrentMap<String, UploadPhoto> needTokenPhotos = new ConcurrentHashMap<>();

    /**
     * Generation number of the current batch. resetBatch increments it. Callbacks compare it
     * against the value they captured, so work for a discarded batch does nothing.
     */
    public long batchId;
    /**
     * Set by startUploadSession and startBatch. Cleared by checkBatchCompletion once the batch
     * reaches 100%, and by resetBatch. While it is set, new submissions go to waitingQueue.
     */
    public final java.util.concurrent.atomic.AtomicBoolean isUploading = new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * The manager that the next start, token request or restart uses. resetBatch sets it to null,
     * so processWaitingQueue copies it before resetting.
     */
    public IOrderPhotoUploadManager remoteManager;
    public final Object leaseCountLock = new Object();
    public final Object uploadLeaseLock = new Object();
    public final Object waitingLeaseLock = new Object();
    /**
     * Mirrors whether uploadLease is held. acquireUploadLease sets it and releaseUploadLease
     * clears it.
     */
    public final java.util.concurrent.atomic.AtomicBoolean uploadLeaseActive =
            new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * Group keys that passed batch admission in onBatchAdmitted. tryStartNext starts only photos
     * listed here and fails any other token-ready photo it reaches.
     */
    public final java.util.Set<String> handledPhotoIds = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Acks whose durable write failed. replayAcks retries them through persistAckResult.
     */
    public final OrderPhotoImportAckQueue ackQueue = new OrderPhotoImportAckQueue();
    /**
     * Number of open leases, guarded by leaseCountLock. releaseLease stops it from going below
     * zero.
     */
    public int leaseCount;
    /**
     * At most one upload lease, held from the start of a batch until admission ends or the batch
     * is reset.
     */
    public DurableHandoffLease uploadLease;
    /**
     * At most one lease covers the whole waiting queue, however many photos it holds, so deferred
     * cleanup waits for queued photos.
     */
    public DurableHandoffLease waitingLease;
    /**
     * Cleanup deferred by runAfterLeases. releaseLease posts it to the main thread when the lease
     * count drops to zero.
     */
    public Runnable pendingCleanup;
    /**
     * Group key of the photo being uploaded now, or null. It is volatile so reads outside
     * stateLock see the latest value.
     */
    public volatile String activePhotoId;

    public OnUploadStateListener listener;

    /**
     * Builds the video key as orderId_categoryId_actionId_labelId_importTime, or null when any
     * part is empty. For example "O1","c","a","l","1700" gives "O1_c_a_l_1700".
     */
    public static String buildVideoUploadKey(OrderPhotoVideoTxnStore.Txn txn, UploadPhoto videoPhoto) {
        if (txn == null || videoPhoto == null || TextUtils.isEmpty(txn.orderId)
                || TextUtils.isEmpty(videoPhoto.categoryId)
                || TextUtils.isEmpty(videoPhoto.actionId)
                || TextUtils.isEmpty(videoPhoto.labelId)
                || TextUtils.isEmpty(txn.importTime)) {
            return null;
        }
        long creationTime;
        try {
            creationTime = Long.parseLong(txn.importTime);
        } catch (NumberFormatException e) {
            return null;
        }
        // The round trip rejects import times that parse to a number but are not written in
        // canonical form. For example "0123" parses to 123, but "123" does not equal "0123", so
        // the result is null. Values of zero or less are also refused.
        if (creationTime <= 0 || !Long.toString(creationTime).equals(txn.importTime)) {
            return null;
        }
        return txn.orderId + "_" + videoPhoto.categoryId + "_" + videoPhoto.actionId
                + "_" + videoPhoto.labelId + "_" + creationTime;
    }

    /**
     * Joins the snapshot's orderId, userId, albumName and source with the given photo upload id,
     * using underscores. Java string concatenation writes a null snapshot field as the text
     * "null".
     */
    public static String buildPhotoUploadKey(OrderPhotoImportTxnStore.CurrentPhotoSnapshot snapshot,
                                      String photoUploadId) {
        if (snapshot == null || TextUtils.isEmpty(photoUploadId)) {
            return null;
        }
        return snapshot.orderId + "_" + snapshot.userId + "_" + snapshot.albumName
                + "_" + snapshot.source + "_" + photoUploadId;
    }

    public static String stripFileScheme(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    /**
     * Looks for the extras entry whose value rebuilds into photoUploadId through
     * buildPhotoUploadKey. It returns the photo path stored under that same entry key. The first
     * match wins, and no match, or any missing part of the txn, gives null.
     */
    public static String lookupTxnValue(OrderPhotoImportTxnStore.Txn txn, String photoUploadId) {
        if (txn == null || txn.snapshot == null || txn.extras == null || txn.photoPaths == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : txn.extras.entrySet()) {
            if (TextUtils.equals(photoUploadId, buildPhotoUploadKey(txn.snapshot, entry.getValue()))) {
                return txn.photoPaths.get(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Turns saved task records into admission snapshots of record id, path and upload id. A null
     * list gives null and null entries are skipped, so the result can be shorter than the input.
     */
    public static java.util.List<OrderPhotoUploadAdmissionPolicy.Snapshot> toAdmissionSnapshots(
            java.util.List<OrderPhotoUploadTaskInfo> saved) {
        if (saved == null) {
            return null;
        }
        java.util.ArrayList<OrderPhotoUploadAdmissionPolicy.Snapshot> result =
                new java.util.ArrayList<>(saved.size());
        for (OrderPhotoUploadTaskInfo info : saved) {
            if (info != null) {
                result.add(new OrderPhotoUploadAdmissionPolicy.Snapshot(
                        info.mRecordId, info.mPhotoPath, info.mPhotoUploadId));
            }
        }
        return result;
    }

    /**
     * Callbacks through which the manager reports batch, photo, progress and ack changes. The
     * notify helpers read the listener into a local before each call.
     */
    public interface OnUploadStateListener {
        void onStateChanged();

        /**
         * Receives the batch percentage from progressCalculator.calculateMapPercent, or 0 when
         * startBatch begins.
         */
        void onProgress(int progress);

        void onReset();

        /**
         * Called once per startBatch with the first registered photo, whatever its status.
         */
        void onPhotoStarted(UploadPhoto photo);

        void onPhotosChanged(List<UploadPhoto> photos);
        
        /**
         * 检查是否已销毁
         */
        boolean isDestroyed();

        /**
         * 照片级上传任务已由底层任务系统确认时回调。
         */
        void onPhotoStateChanged(UploadPhoto photo);

        /** 当前批次上传完成时回调。 */
        void onBatchFinished();

        /**
         * Called only for acks whose photoId is still a key of uploadingPhotos in the current
         * batch.
         */
        void onAckResult(UploadPhoto photo, OrderPhotoImportTxnStore.DurableAckResult result);
    }

    public ZZCOrderPhotoUploadManager(String orderId, ZZCOrderPhotoProgressCalculator progressCalculator) {
        this.orderId = orderId;
        this.progressCalculator = progressCalculator;
    }

    public void setListener(OnUploadStateListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Each call adds one to leaseCount and returns a new lease. The caller owns it and must close
     * it on every path, including scheduling failures. Otherwise deferred cleanup never runs.
     */
    public DurableHandoffLease acquireLease() {
        synchronized (leaseCountLock) {
            leaseCount++;
        }
        return new DurableHandoffLease();
    }

    /**
     * Runs the cleanup on the main thread at once when no lease is open. Otherwise it is stored
     * until the last lease closes. If a cleanup is already waiting, the two are chained: with
     * leaseCount 1, cleanups A then B become one runnable that posts A and then B.
     */
    public void runAfterLeases(Runnable cleanup) {
        if (cleanup == null) {
            return;
        }
        Runnable runNow = null;
        synchronized (leaseCountLock) {
            if (leaseCount == 0) {
                runNow = cleanup;
            } else if (pendingCleanup == null) {
                pendingCleanup = cleanup;
            } else {
                final Runnable old = pendingCleanup;
                final Runnable next = cleanup;
                pendingCleanup = () -> {
                    postToMain(old);
                    postToMain(next);
                };
            }
        }
        // Posting happens outside the lock. postToMain ignores null, so a deferred cleanup is not
        // posted here.
        postToMain(runNow);
    }

    /**
     * Each lease is closed at most once. The compareAndSet guard lets a finally block and a catch
     * block both call close without releasing the count twice.
     */
    public final class DurableHandoffLease implements AutoCloseable {
        public final AtomicBoolean closed = new AtomicBoolean(false);

        @Override
        public void close() {
            if (closed.compareAndSet(false, true)) {
                releaseLease();
            }
        }
    }

    /**
     * Ignores calls when the count is already zero, so it never goes negative. The call that
     * brings it to zero takes the pending cleanup and clears it under the lock, so only one caller
     * runs it.
     */
    public final void releaseLease() {
        Runnable runCleanup = null;
        synchronized (leaseCountLock) {
            if (leaseCount <= 0) {
                return;
            }
            leaseCount--;
            if (leaseCount == 0) {
                runCleanup = pendingCleanup;
                pendingCleanup = null;
            }
        }
        postToMain(runCleanup);
    }

    /**
     * Creates a main-looper Handler for each post. runPending wraps the call, so a failing cleanup
     * is logged and does not throw on the main thread.
     */
    public final void postToMain(Runnable value) {
        if (value != null) {
            new Handler(Looper.getMainLooper()).post(() -> runPending(value));
        }
    }

    private static void runPending(Runnable value) {
        try {
            value.run();
        } catch (RuntimeException e) {
            LOG.e(LOG_TAG, "pending durable handoff cleanup failed", e);
        }
    }

    /**
     * When offline, the photo is marked failed and the listener is told at once. Otherwise one of
     * three branches runs under stateLock: join a stranded queue and drain it, queue behind a
     * running upload, or open a new batch with this single photo.
     */
    public void uploadSinglePhoto(UploadPhoto photo, IOrderPhotoUploadManager manager) {
        if (photo == null) {
            return;
        }
        if (!NetworkUtils.isConnected()) {
            // 网络断开，直接标记为失败
            ToastUtil.showResToast(R.string.network_no_connected);
            LOG.d(LOG_TAG, "网络断开，照片直接标记为失败: " + photo.getGroupKey());
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
            OnUploadStateListener l = listener;
            if (l != null && !l.isDestroyed()) {
                l.onStateChanged();
            }
            return;
        }

        // Branch choices are recorded as flags because the follow-up calls take stateLock
        // themselves and call out to the listener and the network. They run after the synchronized
        // block.
        final UploadPhoto queued = photo;
        boolean shouldRunWaiting;
        boolean shouldStartBatch;
        boolean shouldNotifyFailure;
        synchronized (stateLock) {
            // The queue holds photos but nothing is uploading, so an earlier restart left them
            // behind. The photo joins them, and processWaitingQueue starts them all as one batch.
            // The manager is only replaced when non-null, because processWaitingQueue fails every
            // drained photo if remoteManager is null.
            if (!waitingQueue.isEmpty() && !isUploading.get()) {
                // The waiting lease is taken before the photo is queued, so any cleanup waits
                // until the queue has been drained or dropped.
                ensureWaitingLease();
                waitingQueue.add(queued);
                if (manager != null) {
                    remoteManager = manager;
                }
                shouldRunWaiting = true;
                shouldStartBatch = false;
                shouldNotifyFailure = false;
            } else if (isUploading.get()) {
                ensureWaitingLease();
                waitingQueue.add(queued);
                LOG.d(LOG_TAG, "正在上传中，照片加入等待队列 (队列大小: " + waitingQueue.size() + ")");
                shouldRunWaiting = false;
                shouldStartBatch = false;
                shouldNotifyFailure = false;
            } else {
                LOG.d(LOG_TAG, "开始上传单张照片: " + queued.getGroupKey());
                // resetBatch opens a new generation and clears the finished batch before this
                // photo is registered.
                resetBatch();
                shouldRunWaiting = false;
                // A false result means the photo was rejected and already marked failed. The
                // listener is told after the lock is released.
                boolean registered = registerPhoto(queued);
                if (registered) {
                    startUploadSession(manager);
                    shouldStartBatch = true;
                    shouldNotifyFailure = false;
                } else {
                    shouldStartBatch = false;
                    shouldNotifyFailure = true;
                }
            }
        }

        // Each call takes stateLock itself and may trigger network work and listener calls, so it
        // runs outside the synchronized block.
        if (shouldRunWaiting) {
            processWaitingQueue();
        } else if (shouldStartBatch) {
            startBatch(manager);
        }

        if (shouldNotifyFailure) {
            notifyStateChanged();
        }
    }

    /**
     * Works like uploadSinglePhoto for a list. A list of exactly one is handed to
     * uploadSinglePhoto, which checks connectivity again. Offline, every non-null photo is marked
     * failed.
     */
    public void uploadPhotos(List<UploadPhoto> photos, IOrderPhotoUploadManager manager) {
        if (photos == null || photos.isEmpty()) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
            // 网络断开，直接标记所有照片为失败
            ToastUtil.showResToast(R.string.network_no_connected);
            LOG.d(LOG_TAG, "网络断开，" + photos.size() + " 张照片直接标记为失败");
            for (UploadPhoto photo : photos) {
                if (photo != null) {
                    photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                }
            }
            OnUploadStateListener l = listener;
            if (l != null && !l.isDestroyed()) {
                l.onStateChanged();
            }
            return;
        }

        if (photos.size() == 1) {
            uploadSinglePhoto(photos.get(0), manager);
            return;
        }

        boolean shouldRunWaiting;
        boolean shouldStartBatch;
        boolean shouldNotifyFailure;
        synchronized (stateLock) {
            if (!waitingQueue.isEmpty() && !isUploading.get()) {
                ensureWaitingLease();
                // The whole list is appended, null entries included. registerPhoto later turns
                // nulls into a false result.
                waitingQueue.addAll(photos);
                if (manager != null) {
                    remoteManager = manager;
                }
                shouldRunWaiting = true;
                shouldStartBatch = false;
                shouldNotifyFailure = false;
            } else if (isUploading.get()) {
                ensureWaitingLease();
                waitingQueue.addAll(photos);
                LOG.d(LOG_TAG, "正在上传中，" + photos.size() + " 张照片加入等待队列 (队列大小: " + waitingQueue.size() + ")");
                shouldRunWaiting = false;
                shouldStartBatch = false;
                shouldNotifyFailure = false;
            } else {
                LOG.d(LOG_TAG, "开始上传 " + photos.size() + " 张照片");
                resetBatch();
                shouldRunWaiting = false;
                shouldStartBatch = false;
                shouldNotifyFailure = false;
                // Every photo is tried. Rejected ones are already marked failed, and any rejection
                // triggers one state notification after the lock.
                for (UploadPhoto photo : photos) {
                    if (!registerPhoto(photo)) {
                        shouldNotifyFailure = true;
                    }
                }
                // A session starts only if at least one photo registered. When all were rejected
                // the batch stays idle.
                if (!uploadingPhotos.isEmpty()) {
                    startUploadSession(manager);
                    shouldStartBatch = true;
                }
            }
        }

        if (shouldRunWaiting) {
            processWaitingQueue();
        } else if (shouldStartBatch) {
            startBatch(manager);
        }

        if (shouldNotifyFailure) {
            notifyStateChanged();
        }
    }

    /**
     * Always opens a new batch. resetBatch drops any running batch and the waiting queue first.
     * Photos already successful, or with STATUS_ADD or STATUS_PLACEHOLDER status, are skipped, so
     * a partly done label set resumes with the rest.
     */
    public void uploadLabels(List<Label> labels, IOrderPhotoUploadManager manager) {
        if (labels == null || labels.isEmpty()) {
            return;
        }
        boolean shouldStartBatch = false;
        boolean shouldNotifyFailure = false;
        synchronized (stateLock) {
            resetBatch();
            for (Label label : labels) {
                if (label == null || label.photos == null) {
                    continue;
                }
                for (UploadPhoto photo : label.photos) {
                    if (photo == null) {
                        continue;
                    }
                    int status = photo.status;
                    // 已成功或已跳过的照片不再重新上传
                    if (status != OrderPhotoUploadTaskState.STATE_SUCCESS && status != UploadPhoto.STATUS_ADD && status != UploadPhoto.STATUS_PLACEHOLDER && !registerPhoto(photo)) {
                        shouldNotifyFailure = true;
                    }
                }
            }
            if (uploadingPhotos.isEmpty()) {
                LOG.d(LOG_TAG, "No photos to upload");
            } else {
                startUploadSession(manager);
                shouldStartBatch = true;
            }
        }
        if (shouldStartBatch) {
            startBatch(manager);
        }
        if (shouldNotifyFailure) {
            notifyStateChanged();
        }
    }

    /**
     * 处理等待队列中的照片
     * 当前正在上传完成后，自动处理等待队列中的所有照片
     */
    public final void processWaitingQueue() {
        List<UploadPhoto> toStart;
        DurableHandoffLease lease;
        IOrderPhotoUploadManager manager;
        boolean started = false;
        synchronized (stateLock) {
            if (waitingQueue.isEmpty()) {
                LOG.d(LOG_TAG, "processWaitingQueue: 等待队列为空，无需处理");
                return;
            }
            if (isUploading.get()) {
                LOG.d(LOG_TAG, "processWaitingQueue: 检测到 mIsUploading=true，跳过处理等待队列");
                return;
            }

            toStart = new ArrayList<>(waitingQueue);
            waitingQueue.clear();
            // The waiting lease is taken before resetBatch. resetBatch releases any waiting lease
            // it finds, so the other order would close this lease before the drained photos have
            // started.
            lease = takeWaitingLease();
            // Copied before resetBatch, which sets remoteManager to null.
            manager = remoteManager;
            LOG.d(LOG_TAG, "processWaitingQueue: 准备处理等待队列，共 " + toStart.size() + " 个任务");
            resetBatch();
            if (manager != null) {
                for (UploadPhoto photo : toStart) {
                    // Rejections need no extra handling here, because registerPhoto has already
                    // marked those photos failed.
                    registerPhoto(photo);
                }
                if (!uploadingPhotos.isEmpty()) {
                    startUploadSession(manager);
                    started = true;
                }
            }
        }

        try {
            if (started) {
                startBatch(manager);
            } else {
                // Reached when no manager is known or no drained photo could be registered. Every
                // drained photo that is not already successful is failed.
                failPhotos(toStart);
                if (manager == null) {
                    LOG.e(LOG_TAG, "processWaitingQueue: remoteManager is null");
                }
            }
        } catch (RuntimeException e) {
            synchronized (stateLock) {
                resetBatch();
            }
            failPhotos(toStart);
            LOG.e(LOG_TAG, "processWaitingQueue: restart failed", e);
        } finally {
            // The lease closes after the drained photos are started or failed, on every path.
            if (lease != null) {
                lease.close();
            }
        }
    }

    /**
     * Restores state after a restart in this order: the pending video handoff, then queued acks,
     * then the import transaction for this order. Photos the transaction still expects an ack for
     * are matched against tasks the remote manager has saved, and each match is written as an ack.
     */
    public void recoverPendingImports(IOrderPhotoUploadManager manager) {
        if (manager == null) {
            return;
        }
        remoteManager = manager;
        recoverPendingVideoHandoff(manager);
        replayAcks();
        OrderPhotoImportTxnStore.Txn txn;
        try {
            txn = OrderPhotoImportTxnStore.loadTxnForOrder(Utils.getContext(), orderId);
        } catch (RuntimeException e) {
            LOG.e(LOG_TAG, "load pending import txn failed", e);
            return;
        }
        // Only transactions with state 2, a snapshot and a non-empty required-ack list are
        // recovered. Anything else has nothing pending here.
        if (txn == null || txn.state != 2
                || txn.snapshot == null || txn.requiredAcks == null || txn.requiredAcks.isEmpty()) {
            return;
        }
        // Pending ids are the required acks minus the acked ones, skipping empty ids. For example,
        // required {a,b,c} with acked {b} leaves [a,c].
        java.util.HashSet<String> handled = txn.ackedIds == null
                ? new java.util.HashSet<>() : new java.util.HashSet<>(txn.ackedIds);
        java.util.ArrayList<String> pending = new java.util.ArrayList<>();
        for (String id : txn.requiredAcks) {
            if (!TextUtils.isEmpty(id) && !handled.contains(id)) {
                pending.add(id);
            }
        }
        if (pending.isEmpty()) {
            return;
        }
        // The lease keeps deferred cleanup waiting until the background query and its callback
        // finish. It is closed in the callback's finally block, or at once if scheduling throws.
        final DurableHandoffLease lease = acquireLease();
        try {
            Task.builderOf(new Task<java.util.List<OrderPhotoImportAckQueue.Ack>>() {
                @Override
                public java.util.List<OrderPhotoImportAckQueue.Ack> doInBackground() {
                    java.util.ArrayList<OrderPhotoImportAckQueue.Ack> result = new java.util.ArrayList<>();
                    try {
                        // Saved tasks are queried with the snapshot's userId, albumName and source
                        // as the filter arguments. A pending id counts only when matchSnapshot
                        // returns MATCHED against the path found by lookupTxnValue.
                        java.util.List<OrderPhotoUploadTaskInfo> saved = manager.queryTasksByFilter(
                                txn.orderId, txn.snapshot.userId, txn.snapshot.albumName,
                                txn.snapshot.source);
                        java.util.List<OrderPhotoUploadAdmissionPolicy.Snapshot> snapshots =
                                toAdmissionSnapshots(saved);
                        for (String id : pending) {
                            if (OrderPhotoUploadAdmissionPolicy.matchSnapshot(
                                    id, lookupTxnValue(txn, id), null, snapshots)
                                    == OrderPhotoUploadAdmissionPolicy.Match.MATCHED) {
                                result.add(new OrderPhotoImportAckQueue.Ack(
                                        txn.orderId, txn.ownerToken, id));
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(LOG_TAG, "recover pending import txn failed", e);
                    }
                    return result;
                }
            }).setResultCallback((IResultCallback<java.util.List<OrderPhotoImportAckQueue.Ack>>) matches -> {
                try {
                    if (matches != null) {
                        for (OrderPhotoImportAckQueue.Ack ack : matches) {
                            notifyAckResult(ack, persistAckResult(ack));
                        }
                    }
                    // Replaying after the new acks also retries any that just failed to persist.
                    replayAcks();
                } finally {
                    lease.close();
                }
            }).build().schedule();
        } catch (RuntimeException e) {
            lease.close();
            LOG.e(LOG_TAG, "schedule pending import recovery failed", e);
        }
    }

    /**
     * Finishes a video import that was handed off before a restart. It acts only when the stored
     * txn is at stage "handoff", has emitted the handoff, and has an import id, photo JSON and
     * output path. A background query checks whether the remote manager already saved a task for
     * that output.
     */
    public final void recoverPendingVideoHandoff(IOrderPhotoUploadManager manager) {
        OrderPhotoVideoTxnStore.Persistence storage =
                OrderPhotoVideoTxnStore.createPersistence(Utils.getContext());
        final OrderPhotoVideoTxnStore.Txn txn =
                OrderPhotoVideoTxnStore.findTxn(storage, orderId);
        if (txn == null || !"handoff".equals(txn.stage)
                || !txn.handoffEmitted || TextUtils.isEmpty(txn.importTxnId)
                || TextUtils.isEmpty(txn.pendingPhotoJson) || TextUtils.isEmpty(txn.outputPath)) {
            return;
        }
        final UploadPhoto videoPhoto;
        try {
            // pendingPhotoJson is parsed as the JSON of an UploadPhoto.
            videoPhoto = GsonUtils.fromJson(txn.pendingPhotoJson, UploadPhoto.class);
        } catch (RuntimeException e) {
            LOG.e(LOG_TAG, "parse pending video handoff failed", e);
            return;
        }
        // Without a valid key there is nothing to match, for example when the import time is not
        // canonical.
        final String videoUploadKey = buildVideoUploadKey(txn, videoPhoto);
        if (videoPhoto == null || TextUtils.isEmpty(videoUploadKey)) {
            return;
        }
        final DurableHandoffLease lease = acquireLease();
        try {
            Task.builderOf(new Task<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    try {
                        // The filter uses the video photo's category, action and label. The match
                        // uses the key and the output path without its file scheme.
                        java.util.List<OrderPhotoUploadTaskInfo> saved = manager.queryTasksByFilter(
                                txn.orderId, videoPhoto.categoryId, videoPhoto.actionId,
                                videoPhoto.labelId);
                        return OrderPhotoUploadAdmissionPolicy.matchSnapshot(
                                videoUploadKey, stripFileScheme(txn.outputPath),
                                null, toAdmissionSnapshots(saved))
                                == OrderPhotoUploadAdmissionPolicy.Match.MATCHED;
                    } catch (Exception e) {
                        LOG.e(LOG_TAG, "recover pending video handoff failed", e);
                        return Boolean.FALSE;
                    }
                }
            }).setResultCallback((IResultCallback<Boolean>) matched -> {
                try {
                    // The handoff is consumed only on a definite match. A false result or a failed
                    // query leaves it in place for the next recovery.
                    if (Boolean.TRUE.equals(matched)) {
                        OrderPhotoVideoTxnStore.consumeHandoff(
                                storage, txn.orderId, txn.importTxnId);
                    }
                } finally {
                    lease.close();
                }
            }).build().schedule();
        } catch (RuntimeException e) {
            lease.close();
            LOG.e(LOG_TAG, "schedule pending video handoff recovery failed", e);
        }
    }

    /**
     * Writes an ack for a photo that passed admission. A video with an import txn id first
     * consumes its video handoff, then every photo gets an ack made from its orderId, importTxnId
     * and group key.
     */
    public final void recordImportAck(UploadPhoto photo) {
        if (photo == null) {
            return;
        }
        if (photo.isVideo() && !TextUtils.isEmpty(photo.importTxnId)) {
            OrderPhotoVideoTxnStore.Persistence storage =
                    OrderPhotoVideoTxnStore.createPersistence(Utils.getContext());
            OrderPhotoVideoTxnStore.consumeHandoff(storage, photo.orderId, photo.importTxnId);
        }
        OrderPhotoImportAckQueue.Ack ack = new OrderPhotoImportAckQueue.Ack(
                photo.orderId, photo.importTxnId, photo.getGroupKey());
        notifyAckResult(ack, persistAckResult(ack));
    }

    /**
     * Writes one ack through the import txn store and keeps ackQueue in line with the result.
     * Incomplete acks are REJECTED without touching the store. An exception is treated as
     * PERSIST_FAILED, so the ack is queued for replay and never lost to a throw.
     */
    public final OrderPhotoImportTxnStore.DurableAckResult persistAckResult(OrderPhotoImportAckQueue.Ack ack) {
        if (ack == null || TextUtils.isEmpty(ack.ownerId) || TextUtils.isEmpty(ack.batchId)
                || TextUtils.isEmpty(ack.photoId)) {
            return OrderPhotoImportTxnStore.DurableAckResult.REJECTED;
        }
        OrderPhotoImportTxnStore.DurableAckResult result;
        try {
            result = OrderPhotoImportTxnStore.acknowledgeDurably(
                    Utils.getContext(), ack.ownerId, ack.batchId, ack.photoId);
        } catch (RuntimeException e) {
            result = OrderPhotoImportTxnStore.DurableAckResult.PERSIST_FAILED;
        }
        if (result == OrderPhotoImportTxnStore.DurableAckResult.PERSIST_FAILED) {
            ackQueue.add(ack);
        } else if (result == OrderPhotoImportTxnStore.DurableAckResult.COMPLETE_PERSISTED) {
            ackQueue.removeMatching(ack.ownerId, ack.batchId);
        } else if (result == OrderPhotoImportTxnStore.DurableAckResult.PENDING_PERSISTED) {
            ackQueue.remove(ack);
        } else {
            recoverStoredAck(ack);
        }
        return result;
    }

    /**
     * Each queued ack is written again. persistAckResult removes it on success or keeps it queued
     * after another persist failure, and the listener hears each outcome.
     */
    public final void replayAcks() {
        for (OrderPhotoImportAckQueue.Ack ack : ackQueue.snapshot()) {
            notifyAckResult(ack, persistAckResult(ack));
        }
    }

    /**
     * A read failure is ignored, so the acks stay queued for the next replay.
     */
    public final void recoverStoredAck(OrderPhotoImportAckQueue.Ack ack) {
        try {
            if (OrderPhotoImportTxnStore.getConsumedTxnIds(Utils.getContext()).contains(ack.batchId)) {
                ackQueue.removeMatching(ack.ownerId, ack.batchId);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The ack's photoId is looked up in the current batch. Acks for photos that are not there, or
     * a missing or destroyed listener, produce no callback.
     */
    public final void notifyAckResult(OrderPhotoImportAckQueue.Ack ack,
                                 OrderPhotoImportTxnStore.DurableAckResult result) {
        UploadPhoto photo = ack == null ? null : uploadingPhotos.get(ack.photoId);
        OnUploadStateListener l = listener;
        if (photo != null && l != null && !l.isDestroyed()) {
            l.onAckResult(photo, result);
        }
    }

    /**
     * Creates the single waiting lease on first use. Later calls while it exists do nothing.
     */
    public final void ensureWaitingLease() {
        synchronized (waitingLeaseLock) {
            if (waitingLease == null) {
                waitingLease = acquireLease();
            }
        }
    }

    /**
     * Hands the lease to the caller, who then owns it and must close it. The field is cleared so
     * no one else closes it too.
     */
    public final DurableHandoffLease takeWaitingLease() {
        synchronized (waitingLeaseLock) {
            DurableHandoffLease value = waitingLease;
            waitingLease = null;
            return value;
        }
    }

    public final void releaseWaitingLease() {
        DurableHandoffLease value = takeWaitingLease();
        if (value != null) {
            value.close();
        }
    }

    /**
     * Marks the batch busy and takes the upload lease. It runs under stateLock before startBatch,
     * which sets the same state again without effect.
     */
    public final void startUploadSession(IOrderPhotoUploadManager manager) {
        isUploading.set(true);
        remoteManager = manager;
        acquireUploadLease();
    }

    /**
     * At most one upload lease exists, so repeated calls from startUploadSession and startBatch do
     * not stack leases.
     */
    public final void acquireUploadLease() {
        synchronized (uploadLeaseLock) {
            if (uploadLease == null) {
                uploadLease = acquireLease();
            }
        }
        uploadLeaseActive.set(true);
    }

    /**
     * The field is cleared under the lock before closing, so two callers cannot close the same
     * lease.
     */
    public final void releaseUploadLease() {
        DurableHandoffLease value;
        synchronized (uploadLeaseLock) {
            value = uploadLease;
            uploadLease = null;
        }
        uploadLeaseActive.set(false);
        if (value != null) {
            value.close();
        }
    }

    /**
     * Admits the batch in the background. Every photo that is not finished goes through
     * reconcileTask, and the accepted and rejected groups return to onBatchAdmitted together with
     * the batch id captured here. Without a manager, only the upload lease is released.
     */
    public final void enqueueBatch(IOrderPhotoUploadManager manager) {
        if (manager == null) {
            releaseUploadLease();
            return;
        }
        remoteManager = manager;
        // The batch id and the photo list are captured before scheduling, so the callback can tell
        // whether the batch was replaced meanwhile.
        long expectedBatch = currentBatchId();
        java.util.List<UploadPhoto> photos = collectActivePhotos();
        try {
            Task.builderOf(new Task<OrderPhotoUploadBatchAdmissionCoordinator.Result<UploadPhoto>>() {
                @Override
                public OrderPhotoUploadBatchAdmissionCoordinator.Result<UploadPhoto> doInBackground() {
                    return OrderPhotoUploadBatchAdmissionCoordinator.partition(
                            photos, photo -> reconcileTask(photo, manager));
                }
            }).setResultCallback((IResultCallback<OrderPhotoUploadBatchAdmissionCoordinator.Result<UploadPhoto>>)
                    result -> onBatchAdmitted(expectedBatch, photos, manager, result)).build().schedule();
        } catch (RuntimeException e) {
            // If scheduling throws, the captured photos fail only when their batch is still
            // current. A replaced batch's photos are left alone.
            if (isCurrentBatch(expectedBatch)) {
                for (UploadPhoto photo : photos) {
                    markPhotoFailed(photo);
                }
                notifyStateChanged();
                checkBatchCompletion(expectedBatch);
            }
            releaseUploadLease();
            LOG.e(LOG_TAG, "durablyEnqueueBatch failed", e);
        }
    }

    /**
     * Pause and cancel count as finished along with success and fail. A photo in any of these
     * states is never started again and adds to progress only once.
     */
    public final boolean isTerminalStatus(int status) {
        // 任务已结束的状态码
        return status == OrderPhotoUploadTaskState.STATE_SUCCESS
                || status == OrderPhotoUploadTaskState.STATE_PAUSE
                || status == OrderPhotoUploadTaskState.STATE_CANCEL
                || status == OrderPhotoUploadTaskState.STATE_FAIL;
    }

    /**
     * Ready means the server marked the token valid and token, policy, signature and upload URL
     * are all non-empty.
     */
    public final boolean isTokenReady(UploadPhoto photo) {
        return photo != null && photo.isValidToken && hasFullTokenFields(photo);
    }

    /**
     * True while the photo still waits in needTokenPhotos for a token response.
     */
    public final boolean isNeedingToken(UploadPhoto photo) {
        return photo != null && needTokenPhotos.containsKey(photo.getGroupKey());
    }

    /**
     * Adds a photo to the current batch under its stable upload id. It returns false for null, for
     * photos without a valid id, and for duplicates. A different object with the same id is
     * rejected and marked failed, while the same object submitted twice is only logged.
     */
    public final boolean registerPhoto(UploadPhoto photo) {
        if (photo == null) {
            return false;
        }
        String uploadId = buildStableUploadId(photo);
        if (TextUtils.isEmpty(uploadId)) {
            rejectPhoto(photo, "invalid stable uploadId");
            return false;
        }
        if (uploadingPhotos.containsKey(uploadId)) {
            UploadPhoto existing = uploadingPhotos.get(uploadId);
            if (existing != photo) {
                rejectPhoto(photo, "duplicate uploadId: " + uploadId);
            } else {
                LOG.e(LOG_TAG, "Duplicate upload object ignored: " + uploadId);
            }
            return false;
        }
        uploadingPhotos.put(uploadId, photo);
        if (!orderedPhotoIds.contains(uploadId)) {
            orderedPhotoIds.add(uploadId);
        }
        // Finished photos and add or placeholder entries keep their status. All others restart as
        // waiting with zero progress.
        if (photo.status != OrderPhotoUploadTaskState.STATE_SUCCESS
                && photo.status != UploadPhoto.STATUS_ADD
                && photo.status != UploadPhoto.STATUS_PLACEHOLDER) {
            photo.status = OrderPhotoUploadTaskState.STATE_WAITING;
            photo.progress = 0;
        }

        if (TextUtils.isEmpty(photo.token)) {
            needTokenPhotos.put(uploadId, photo);
        } else {
            // putIfAbsent makes the first photo the owner of a token. For example, if two distinct
            // photos carry token "T", the first goes to tokenPhotos and the second loses its token
            // and waits for a fresh one.
            UploadPhoto oldTokenPhoto = tokenPhotos.putIfAbsent(photo.token, photo);
            if (oldTokenPhoto != null && oldTokenPhoto != photo) {
                LOG.e(LOG_TAG, "Duplicate old token; request a fresh token for: " + uploadId);
                photo.token = null;
                photo.isValidToken = false;
                needTokenPhotos.put(uploadId, photo);
            }
        }
        return true;
    }

    /**
     * Marks the photo failed without touching the progress counter. It is used only before a photo
     * enters the batch.
     */
    public final void rejectPhoto(UploadPhoto photo, String reason) {
        photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
        photo.progress = 0;
        LOG.e(LOG_TAG, "Reject upload before queue insertion: " + reason);
    }

    public final long currentBatchId() {
        synchronized (stateLock) {
            return batchId;
        }
    }

    public final boolean isCurrentBatch(long expectedBatch) {
        synchronized (stateLock) {
            return batchId == expectedBatch;
        }
    }

    /**
     * Gives the manager only while the batch is still current. Otherwise null, which makes
     * tryStartNext return false at once.
     */
    public final IOrderPhotoUploadManager managerIfCurrentBatch(long expectedBatch) {
        synchronized (stateLock) {
            return batchId == expectedBatch ? remoteManager : null;
        }
    }

    /**
     * Handles the admission result on the callback thread. Accepted photos become startable and
     * get an import ack, rejected ones fail, then the next photo is started or completion is
     * checked.
     */
    public final void onBatchAdmitted(long expectedBatch,
                                 java.util.List<UploadPhoto> expectedPhotos,
                                 IOrderPhotoUploadManager manager,
                                 OrderPhotoUploadBatchAdmissionCoordinator.Result<UploadPhoto> result) {
        try {
        // Results for an earlier batch are dropped; resetBatch already released that batch's lease.
        if (!isCurrentBatch(expectedBatch)) {
            return;
        }
        // A null result counts as admission failure for every photo captured when admission was
        // scheduled.
        if (result == null) {
            for (UploadPhoto photo : expectedPhotos) {
                markPhotoFailed(photo);
            }
            notifyStateChanged();
            checkCurrentBatch();
            return;
        }
        for (UploadPhoto photo : result.accepted) {
            handledPhotoIds.add(photo.getGroupKey());
            recordImportAck(photo);
        }
        for (UploadPhoto photo : result.rejected) {
            markPhotoFailed(photo);
        }
        replayAcks();
        notifyStateChanged();
        // Starting needs at least one accepted photo. A true result means a photo is running or
        // the batch was replaced, so completion is not checked here.
        if (!result.accepted.isEmpty() && tryStartNext(manager, expectedBatch)) {
            return;
        }
        checkBatchCompletion(expectedBatch);
        } finally {
            synchronized (stateLock) {
                if (batchId == expectedBatch) {
                    releaseUploadLease();
                }
            }
        }
    }

    /**
     * Starts the next admitted photo if none is uploading. True means the caller has nothing more
     * to do: the batch was replaced, a photo is running, or one was just started. False means a
     * token is still pending, or no photo was left, in which case completion has already been
     * checked.
     */
    public final boolean tryStartNext(IOrderPhotoUploadManager manager, long expectedBatch) {
        if (manager == null) {
            return false;
        }
        UploadPhoto next;
        synchronized (stateLock) {
            if (batchId != expectedBatch || !isUploading.get()) {
                return true;
            }
            remoteManager = manager;
            // A recorded active photo that is still uploading blocks a new start. A stale id is
            // cleared.
            if (!TextUtils.isEmpty(activePhotoId)) {
                UploadPhoto activePhoto = uploadingPhotos.get(activePhotoId);
                if (activePhoto != null && activePhoto.status == OrderPhotoUploadTaskState.STATE_UPLOADING) {
                    return true;
                }
                activePhotoId = null;
            }
            // This covers a photo marked uploading without being recorded as active. It is adopted
            // as active instead of starting a second one.
            for (String photoId : orderedPhotoIds) {
                UploadPhoto photo = uploadingPhotos.get(photoId);
                if (photo != null && photo.status == OrderPhotoUploadTaskState.STATE_UPLOADING) {
                    activePhotoId = photoId;
                    return true;
                }
            }
            // Each photo that cannot start is failed, so it becomes terminal and nextPendingPhoto
            // skips it after that. The loop therefore ends. A photo still waiting for a token
            // stops the loop with false, so the caller can wait for it.
            while (true) {
                next = nextPendingPhoto();
                if (next == null) {
                    break;
                }
                if (!isTokenReady(next)) {
                    if (isNeedingToken(next)) {
                        return false;
                    }
                    markPhotoFailed(next);
                    continue;
                }
                // Only admitted photos are started. A token-ready photo that admission did not
                // accept is failed.
                if (handledPhotoIds.contains(next.getGroupKey())) {
                    break;
                }
                markPhotoFailed(next);
            }
            if (next != null) {
                // Active id and uploading status are set under the lock, so a parallel call sees
                // the photo as running and does not start another.
                activePhotoId = next.getGroupKey();
                next.status = OrderPhotoUploadTaskState.STATE_UPLOADING;
                next.progress = 0;
            }
        }
        // No photo can start, so this may be the end of the batch. The completion check runs
        // outside the lock.
        if (next == null) {
            checkBatchCompletion(expectedBatch);
            return false;
        }
        // The lock was released above, so a reset in between is detected here before any upload
        // starts.
        if (!isCurrentBatch(expectedBatch)) {
            return true;
        }
        notifyStateChanged();
        uploadPhoto(next, manager, expectedBatch);
        return true;
    }

    public final boolean tryStartNextInCurrentBatch(IOrderPhotoUploadManager manager) {
        return tryStartNext(manager, currentBatchId());
    }

    /**
     * Returns, in registration order, the photos that still need work: not finished and not add or
     * placeholder entries. Waiting and uploading photos are included.
     */
    public final java.util.List<UploadPhoto> collectActivePhotos() {
        java.util.ArrayList<UploadPhoto> result = new java.util.ArrayList<>();
        for (String photoId : orderedPhotoIds) {
            UploadPhoto photo = uploadingPhotos.get(photoId);
            if (photo != null && !isTerminalStatus(photo.status)
                    && photo.status != UploadPhoto.STATUS_ADD
                    && photo.status != UploadPhoto.STATUS_PLACEHOLDER) {
                result.add(photo);
            }
        }
        return result;
    }

    /**
     * The first registered photo, whatever its status. startBatch reports it through
     * onPhotoStarted.
     */
    public final UploadPhoto firstQueuedPhoto() {
        for (String photoId : orderedPhotoIds) {
            UploadPhoto photo = uploadingPhotos.get(photoId);
            if (photo != null) {
                return photo;
            }
        }
        return null;
    }

    /**
     * The first photo in registration order that is neither uploading, finished, nor an add or
     * placeholder entry. Null when none is left.
     */
    public final UploadPhoto nextPendingPhoto() {
        for (String photoId : orderedPhotoIds) {
            UploadPhoto photo = uploadingPhotos.get(photoId);
            if (photo == null) {
                continue;
            }
            if (photo.status == OrderPhotoUploadTaskState.STATE_UPLOADING
                    || isTerminalStatus(photo.status)) {
                continue;
            }
            if (photo.status == UploadPhoto.STATUS_ADD
                    || photo.status == UploadPhoto.STATUS_PLACEHOLDER) {
                continue;
            }
            return photo;
        }
        return null;
    }

    public final void checkCurrentBatch() {
        long expectedBatch = currentBatchId();
        checkBatchCompletion(expectedBatch);
    }

    /**
     * Marks a photo failed. Progress goes up only when the photo was not already finished, so a
     * photo failed twice counts once. It also leaves both token maps, so token steps no longer
     * touch it.
     */
    public final void markPhotoFailed(UploadPhoto photo) {
        if (photo == null) {
            return;
        }
        synchronized (stateLock) {
            if (!isTerminalStatus(photo.status)) {
                progressCalculator.incrementProgress();
            }
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
            photo.progress = 0;
            needTokenPhotos.remove(photo.getGroupKey());
            if (!TextUtils.isEmpty(photo.token)) {
                tokenPhotos.remove(photo.token);
            }
        }
    }

    public int getUploadingCount() {
        return uploadingPhotos.size();
    }

    public int getWaitingCount() {
        return waitingQueue.size();
    }

    public boolean isUploadingNow() {
        return isUploading.get();
    }

    /**
     * Each notify helper reads listener into a local first, so clearListener on another thread
     * between the check and the call cannot cause a null call. Unlike the offline paths, these
     * helpers do not check isDestroyed.
     */
    public final void notifyPhotoStarted(UploadPhoto photo) {
        OnUploadStateListener l = listener;
        if (l != null && photo != null) {
            l.onPhotoStarted(photo);
        }
    }

    public final void notifyStateChanged() {
        OnUploadStateListener l = listener;
        if (l != null) {
            l.onStateChanged();
        }
    }

    public final void notifyProgress(int progress) {
        OnUploadStateListener l = listener;
        if (l != null) {
            l.onProgress(progress);
        }
    }

    public final void notifyPhotosUpdated(List<UploadPhoto> updatedPhotos) {
        OnUploadStateListener l = listener;
        if (l != null) {
            l.onPhotosChanged(updatedPhotos);
        }
    }

    public final void notifyPhotoStateChanged(UploadPhoto photo) {
        OnUploadStateListener l = listener;
        if (l != null && photo != null) {
            l.onPhotoStateChanged(photo);
        }
    }

    public final void notifyBatchFinished() {
        OnUploadStateListener l = listener;
        if (l != null) {
            l.onBatchFinished();
        }
    }

    /**
     * Starts a new generation. Both leases are released, batchId is incremented so callbacks of
     * the old batch are ignored, and all queues, maps, progress and the remembered manager are
     * cleared.
     */
    public void resetBatch() {
        synchronized (stateLock) {
            releaseUploadLease();
            releaseWaitingLease();
            batchId++;
            progressCalculator.resetProgress();
            isUploading.set(false);
            waitingQueue.clear();
            uploadingPhotos.clear();
            orderedPhotoIds.clear();
            tokenPhotos.clear();
            needTokenPhotos.clear();
            handledPhotoIds.clear();
            activePhotoId = null;
            remoteManager = null;
        }
    }

    /**
     * Fails every photo that has not succeeded and notifies once. Unlike markPhotoFailed it does
     * not change the progress counter or the token maps.
     */
    public final void failPhotos(List<UploadPhoto> photos) {
        if (photos != null) {
            for (UploadPhoto photo : photos) {
                if (photo != null && photo.status != OrderPhotoUploadTaskState.STATE_SUCCESS) {
                    photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                    photo.progress = 0;
                }
            }
        }
        notifyStateChanged();
    }

    /**
     * Moves a registered batch into its token phase. Tokens already present are checked first.
     * Otherwise missing tokens are requested, and if neither is needed the batch goes straight to
     * admission. An empty batch returns before anything is marked busy.
     */
    public final void startBatch(IOrderPhotoUploadManager manager) {
        if (uploadingPhotos.isEmpty()) {
            LOG.d(LOG_TAG, "No photos to upload");
            return;
        }
        isUploading.set(true);
        remoteManager = manager;
        acquireUploadLease();
        notifyProgress(0);
        notifyPhotoStarted(firstQueuedPhoto());

        if (!tokenPhotos.isEmpty()) {
            validatePendingTokens(manager);
        } else {
            // 检查是否需要申请Token
            if (!needTokenPhotos.isEmpty()) {
                startNeedTokenUploads(manager);
            } else {
                enqueueBatch(manager);
            }
        }
    }

    /**
     * Checks existing tokens with the server, with at most one request for images and one for
     * videos. A shared countdown makes only the last finishing request continue: onVideoTokensDone
     * moves incomplete photos to the need-token set and then requests tokens for them.
     */
    public final void validatePendingTokens(IOrderPhotoUploadManager manager) {
        Map<String, String> imageTokens = new HashMap<>();
        Map<String, String> videoTokens = new HashMap<>();
        for (ConcurrentMap.Entry<String, UploadPhoto> entry : tokenPhotos.entrySet()) {
            String token = entry.getKey();
            UploadPhoto photo = entry.getValue();
            if (photo.isVideo()) {
                videoTokens.put(token, photo.getGroupKey());
            } else {
                imageTokens.put(token, photo.getGroupKey());
            }
        }
        // One request per media kind that has tokens. For example, three image tokens and no
        // videos give taskCount 1.
        int taskCount = (imageTokens.isEmpty() ? 0 : 1) + (videoTokens.isEmpty() ? 0 : 1);
        if (taskCount <= 0) {
            startNeedTokenUploads(manager);
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(taskCount);
        Runnable onDone = () -> onVideoTokensDone(remaining, manager);
        if (!imageTokens.isEmpty()) {
            // Only the token strings, the key set, are sent for checking.
            validateImageTokens(imageTokens.keySet(), manager, onDone);
        }
        if (!videoTokens.isEmpty()) {
            validateVideoTokens(videoTokens.keySet(), manager, onDone);
        }
    }

    /**
     * Requests tokens for every photo in needTokenPhotos, split into one image request and one
     * video request. A shared countdown sends the batch to enqueueBatch once both have finished.
     * With nothing to request, the batch goes to admission at once.
     */
    public final void startNeedTokenUploads(IOrderPhotoUploadManager manager) {
        if (needTokenPhotos.size() == 0) {
            // 如果没有需要申请Token的任务，直接上传
            enqueueBatch(manager);
            return;
        }

        ConcurrentMap<String, UploadPhoto> imagePhotos = new ConcurrentHashMap<>();
        ConcurrentMap<String, UploadPhoto> videoPhotos = new ConcurrentHashMap<>();
        for (ConcurrentMap.Entry<String, UploadPhoto> entry : needTokenPhotos.entrySet()) {
            UploadPhoto photo = entry.getValue();
            if (photo.isVideo()) {
                videoPhotos.put(entry.getKey(), photo);
            } else {
                imagePhotos.put(entry.getKey(), photo);
            }
        }
        int taskCount = (imagePhotos.isEmpty() ? 0 : 1) + (videoPhotos.isEmpty() ? 0 : 1);
        if (taskCount == 0) {
            enqueueBatch(manager);
            return;
        }

        final AtomicInteger remaining = new AtomicInteger(taskCount);
        Runnable onDone = () -> onImageTokensDone(remaining, manager);
        if (!imagePhotos.isEmpty()) {
            requestImageTokens(imagePhotos, manager, onDone);
        }
        if (!videoPhotos.isEmpty()) {
            requestVideoTokens(videoPhotos, manager, onDone);
        }
    }

    /**
     * Called by each token check as it finishes. Only the call that brings the count to zero moves
     * on, so the need-token step runs once.
     */
    public final void onVideoTokensDone(AtomicInteger remaining, IOrderPhotoUploadManager manager) {
        if (remaining.decrementAndGet() == 0) {
            cleanupIncompletePhotos();
            startNeedTokenUploads(manager);
        }
    }

    /**
     * Called by each token request as it finishes. Only the call that brings the count to zero
     * starts admission.
     */
    public final void onImageTokensDone(AtomicInteger remaining, IOrderPhotoUploadManager manager) {
        if (remaining.decrementAndGet() == 0) {
            enqueueBatch(manager);
        }
    }

    public final void requestImageTokens(ConcurrentMap<String, UploadPhoto> photos,
                                    IOrderPhotoUploadManager manager,
                                    Runnable onDone) {
        requestTokens(photos, false, manager, onDone);
    }

    public final void requestVideoTokens(ConcurrentMap<String, UploadPhoto> photos,
                                    IOrderPhotoUploadManager manager,
                                    Runnable onDone) {
        requestTokens(photos, true, manager, onDone);
    }

    /**
     * Asks the server for one token per photo and sends the photos as JSON media info. Tokens are
     * matched by position: the i-th token goes to the i-th photo of the values snapshot. The lease
     * is closed in onStatusCode, where onDone also runs.
     */
    public final void requestTokens(ConcurrentMap<String, UploadPhoto> photos,
                               boolean isVideo,
                               IOrderPhotoUploadManager manager,
                               Runnable onDone) {
        int tokenNum = photos.size();
        remoteManager = manager;
        final List<UploadPhoto> uploadPhotos = new ArrayList<>(photos.values());
        String mediaInfo = new Gson().toJson(uploadPhotos);

        String apiPath = isVideo ? "/api/v6/video/getToken" : "/api/v6/picture/getToken";
        LOG.d(LOG_TAG, "========== 请求Token接口参数 ==========");
        LOG.d(LOG_TAG, "orderId: " + orderId);
        LOG.d(LOG_TAG, "tokenNum: " + tokenNum);
        LOG.d(LOG_TAG, "mediaType: " + (isVideo ? "视频" : "图片"));
        LOG.d(LOG_TAG, "apiPath: " + apiPath);
        LOG.d(LOG_TAG, "mediaInfoJson: " + mediaInfo);
        if (LogUtils.isDebugEnabled()) {
            for (UploadPhoto photo : uploadPhotos) {
                logPhotoDetails("请求Token", photo);
            }
        }
        LOG.d(LOG_TAG, "========================================");
        final DurableHandoffLease lease = acquireLease();
        try {
            NetResponseListener3<Response<UploadPhotoTokenData>> listener =
                    new NetResponseListener3<Response<UploadPhotoTokenData>>() {
                        @Override
                        public void onSuccessResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                            UploadPhotoTokenData dataInfo = response.getData().getData();
                            // A reply without tokens is handled like an error reply, so every
                            // photo in the request fails.
                            if (dataInfo == null || dataInfo.tokens == null || dataInfo.tokens.isEmpty()) {
                                onErrorResponse(response);
                                return;
                            }
                            List<UploadPhotoToken> tokens = dataInfo.tokens;
                            for (int i = 0; i < uploadPhotos.size(); i++) {
                                UploadPhoto photo = uploadPhotos.get(i);
                                // Surplus photos fail. For example, three photos and two tokens
                                // leave the third failed.
                                if (i < tokens.size()) {
                                    UploadPhotoToken uploadPhotoToken = tokens.get(i);
                                    photo.id = uploadPhotoToken.id;
                                    photo.token = uploadPhotoToken.token;
                                    photo.policy = uploadPhotoToken.policy;
                                    photo.signature = uploadPhotoToken.signature;
                                    photo.uploadUrl = uploadPhotoToken.uploadUrl;
                                    // A photo becomes ready only if all four token fields came
                                    // back. It leaves needTokenPhotos but is not added to
                                    // tokenPhotos.
                                    photo.isValidToken = hasFullTokenFields(photo);
                                    if (photo.isValidToken) {
                                        needTokenPhotos.remove(photo.getGroupKey());
                                    } else {
                                        markPhotoFailed(photo);
                                    }
                                } else {
                                    photo.isValidToken = false;
                                    markPhotoFailed(photo);
                                }
                            }
                        }

                        // The countdown and the lease are tied to onStatusCode, not to the success
                        // or error handler.
                        @Override
                        public void onStatusCode(int code) {
                            try {
                                if (onDone != null) {
                                    onDone.run();
                                }
                            } finally {
                                lease.close();
                            }
                        }

                        @Override
                        public void onErrorResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                            LOG.e(LOG_TAG, "requestMediaTokens failed, isVideo=" + isVideo);
                            String errorCodeStr = "未获取到错误code";
                            String errorMessage = "未获取到错误msg";
                            if (response != null && response.getData() != null) {
                                int errorCode = response.getData().getCode();
                                errorCodeStr = String.valueOf(errorCode);
                                errorMessage = response.getData().getMessage();
                                if (TextUtils.isEmpty(errorMessage)) {
                                    errorMessage = "未获取到错误msg";
                                }
                            }

                            // Each photo in the request is reported separately, with error code -1
                            // on the task info.
                            for (UploadPhoto photo : photos.values()) {
                                OrderPhotoUploadTaskInfo taskInfo = createTaskInfo(photo);
                                taskInfo.mErrorCode = -1;
                                reportErrorForTask("获取上传凭证失败", errorCodeStr, errorMessage, "", "", taskInfo);
                            }

                            // Photos are failed directly rather than through markPhotoFailed.
                            // Progress is advanced once by the size of the request, so each photo
                            // counts once.
                            for (UploadPhoto photo : photos.values()) {
                                photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                                needTokenPhotos.remove(photo.getGroupKey());
                            }
                            progressCalculator.addProgress(photos.size());
                        }
                    };
            if (isVideo) {
                NetServerApi.getInstance().fetchVideoUploadToken(
                        orderId,
                        tokenNum,
                        mediaInfo,
                        listener
                );
            } else {
                NetServerApi.getInstance().fetchPictureUploadToken(
                        orderId,
                        tokenNum,
                        mediaInfo,
                        listener
                );
            }
        } catch (RuntimeException e) {
            // The lease is closed before rethrowing, so the caller still sees the failure.
            // processWaitingQueue catches it and fails the drained photos.
            lease.close();
            throw e;
        }
    }

    /**
     * Ends the batch once progressCalculator reports at least 100% for the current photos. Waiting
     * photos are then started as the next batch. With none waiting, finishIdleBatch resets the
     * state. Below 100%, or for a replaced batch, nothing happens.
     */
    public final void checkBatchCompletion(long expectedBatch) {
        boolean completed = false;
        boolean restartWaiting = false;
        synchronized (stateLock) {
            if (batchId != expectedBatch) {
                return;
            }
            int progress = progressCalculator.calculateMapPercent(uploadingPhotos);

            LOG.d(LOG_TAG, "检查上传完成状态 - progress=" + progress + "%, uploadedCount=" + progressCalculator.getProgress() + "/" + uploadingPhotos.size());

            if (progress >= 100) {
                LOG.d(LOG_TAG, "上传完成，准备清理状态和处理等待队列");
                isUploading.set(false);
                completed = true;
                // Whether to restart is decided under the lock together with clearing isUploading,
                // so new submissions see a consistent state.
                restartWaiting = !waitingQueue.isEmpty();
            }
        }

        if (completed) {
            // onBatchFinished is sent before the next batch starts or the finished one is cleared.
            notifyBatchFinished();
        } else {
            return;
        }

        // 如果有等待队列，立即处理
        if (restartWaiting) {
            LOG.d(LOG_TAG, "等待队列有任务，准备处理");
            processWaitingQueue();
        } else {
            finishIdleBatch(expectedBatch);
        }
    }

    /**
     * Checks again under the lock, because between completion and this call a submission may have
     * started a batch or queued photos. The finished batch is then left alone.
     */
    public final void finishIdleBatch(long expectedBatch) {
        synchronized (stateLock) {
            if (batchId != expectedBatch || isUploading.get() || !waitingQueue.isEmpty()) {
                return;
            }
            LOG.d(LOG_TAG, "没有等待队列，清理已完成批次");
            resetBatch();
        }
    }

    /**
     * Counts photos in the uploading state, in map order. An empty batch returns false without
     * scanning.
     */
    public final boolean hasActiveUpload() {
        if (uploadingPhotos.isEmpty()) {
            LOG.d(LOG_TAG, "hasActiveUploadingTask: mUploadingPhotos 为空，无活跃任务");
            return false;
        }

        int activeCount = 0;
        int totalCount = uploadingPhotos.size();

        for (UploadPhoto photo : uploadingPhotos.values()) {
            if (photo.status == OrderPhotoUploadTaskState.STATE_UPLOADING) {
                activeCount++;
                LOG.d(LOG_TAG, "hasActiveUploadingTask: 发现活跃任务 - " + photo.getGroupKey() + ", status=" + photo.status);
            }
        }

        boolean hasActive = activeCount > 0;
        LOG.d(LOG_TAG, "hasActiveUploadingTask: " + activeCount + "/" + totalCount + " 个活跃任务，返回 " + hasActive);
        return hasActive;
    }

    /**
     * Handles the result of starting one photo's task. Success only means the task began, and its
     * outcome comes later through onTaskInfoUpdated. On failure the photo fails and the next one
     * is tried. The photo's own lease closes in every case.
     */
    public final void onUploadResult(long expectedBatch,
                        UploadPhoto originalPhoto,
                        IOrderPhotoUploadManager manager,
                        DurableHandoffLease lease,
                        Boolean success) {
        try {
        if (!isCurrentBatch(expectedBatch)) {
            return;
        }
        // Progress is reported when above zero. At zero a plain state change is sent instead.
        int progress = progressCalculator.calculateMapPercent(uploadingPhotos);
        if (progress > 0) {
            notifyProgress(progress);
        } else {
            notifyStateChanged();
        }
        if (success) {
            LOG.d(LOG_TAG, "Upload task started successfully: " + originalPhoto.getGroupKey());
        } else {
            synchronized (stateLock) {
                // The failure is applied only if the same photo object is still registered in this
                // batch. A reset or re-registration in between makes it a no-op.
                if (batchId != expectedBatch
                        || uploadingPhotos.get(originalPhoto.getGroupKey()) != originalPhoto) {
                    return;
                }
                if (TextUtils.equals(activePhotoId, originalPhoto.getGroupKey())) {
                    activePhotoId = null;
                }
                markPhotoFailed(originalPhoto);
            }
            notifyStateChanged();
            // If nothing new starts, completion is checked. A pending token also returns false,
            // but completion stays below 100% while that photo is unfinished.
            if (!tryStartNext(manager, expectedBatch)) {
                checkBatchCompletion(expectedBatch);
            }
        }
        } finally {
            // Closes the per-photo lease taken in uploadPhoto.
            lease.close();
        }
    }

    /**
     * Runs on the background thread during admission. A photo is admitted if preAddTask accepts
     * its task, or if a task the remote manager has saved already matches it. Without a ready
     * token the photo is rejected before any remote call.
     */
    public final boolean reconcileTask(UploadPhoto photo, IOrderPhotoUploadManager manager) {
        if (photo == null || manager == null || !isTokenReady(photo)) {
            return false;
        }
        OrderPhotoUploadTaskInfo info;
        try {
            info = createTaskInfo(photo);
            // A true result from preAddTask admits the photo at once; false or an exception falls
            // back to matching saved tasks.
            if (manager.preAddTask(info)) {
                return true;
            }
        } catch (Exception e) {
            LOG.e(LOG_TAG, "preAdd upload task failed: " + photo.getGroupKey(), e);
            // A failed preAddTask may leave the first task info unusable, so it is built again for
            // the lookup.
            try {
                info = createTaskInfo(photo);
            } catch (RuntimeException e2) {
                LOG.e(LOG_TAG, "create task for reconcile failed: " + photo.getGroupKey(), e2);
                return false;
            }
        }
        try {
            // Saved tasks are filtered by order, category, action and label. The match uses record
            // id, path and upload id.
            java.util.List<OrderPhotoUploadTaskInfo> saved = manager.queryTasksByFilter(
                    info.mOrderId, info.mPhotoCategoryId, info.mPhotoActionId, info.mPhotoLabelId);
            return OrderPhotoUploadAdmissionPolicy.matchSnapshot(
                    info.mRecordId, info.mPhotoPath, info.mPhotoUploadId,
                    toAdmissionSnapshots(saved)) == OrderPhotoUploadAdmissionPolicy.Match.MATCHED;
        } catch (Exception e) {
            LOG.e(LOG_TAG, "reconcile upload task failed: " + photo.getGroupKey(), e);
            return false;
        }
    }

    /**
     * Applies a remote task update to the matching photo of the current batch. Final states count
     * once toward progress and move the batch on. Other states only copy status and progress to
     * the photo.
     */
    public void onTaskInfoUpdated(OrderPhotoUploadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        UploadPhoto photo;
        long expectedBatch;
        boolean terminal;
        boolean admitted;
        boolean failed;
        int progress;
        synchronized (stateLock) {
            photo = uploadingPhotos.get(taskInfo.mRecordId);
            if (photo == null) {
                return;
            }
            // Updates for photos already finished are ignored, so repeated final events do not
            // count progress twice.
            if (isTerminalStatus(photo.status)) {
                return;
            }
            expectedBatch = batchId;
            int taskState = taskInfo.mTaskState;
            terminal = OrderPhotoUploadTaskState.STATE_SUCCESS == taskState
                    || OrderPhotoUploadTaskState.STATE_PAUSE == taskState
                    || OrderPhotoUploadTaskState.STATE_CANCEL == taskState
                    || OrderPhotoUploadTaskState.STATE_FAIL == taskState;
            if (terminal) {
                progressCalculator.incrementProgress();
                // The counter is capped at the batch size. For example, with three photos and a
                // counter already at three, the increment gives four, which is set back to three.
                if (progressCalculator.getProgress() > uploadingPhotos.size()) {
                    progressCalculator.setProgress(uploadingPhotos.size());
                }
                photo.url = taskInfo.mPhotoUploadSuccessUrl;
                photo.uploadTimeStart = taskInfo.mPhotoUploadTimeStart;
                photo.uploadTimeEnd = taskInfo.mPhotoUploadTimeEnd;
                // A success URL counts as success whatever the final state. A failed task with a
                // URL is still treated as admitted.
                admitted = OrderPhotoUploadTaskState.STATE_SUCCESS == taskState
                        || !TextUtils.isEmpty(photo.url);
                if (admitted) {
                    photo.status = OrderPhotoUploadTaskState.STATE_SUCCESS;
                    failed = false;
                } else {
                    photo.status = taskState;
                    // Only the fail state is reported as an error. Pause and cancel end the photo
                    // quietly.
                    failed = OrderPhotoUploadTaskState.STATE_FAIL == photo.status;
                }
                progress = progressCalculator.calculateMapPercent(uploadingPhotos);
                if (TextUtils.equals(activePhotoId, taskInfo.mRecordId)) {
                    activePhotoId = null;
                }
            } else {
                admitted = false;
                failed = false;
                progress = -1;
                photo.status = taskState;
                photo.progress = taskInfo.mTaskProgress;
            }
        }
        // Listener calls and error reports happen outside the lock. The batch is checked before
        // them, and again after reporting, because a reset can happen at any time.
        if (!isCurrentBatch(expectedBatch)) {
            return;
        }
        if (!terminal) {
            notifyStateChanged();
            return;
        }
        if (admitted) {
            notifyPhotoStateChanged(photo);
        } else if (failed) {
            // describeLocalFailure gives the error source category, and describeUploadFailure the
            // detailed message for the same code. The task's remark and extra info are sent as the
            // HTTP code and message.
            String source = describeLocalFailure(taskInfo.mErrorCode);
            String code = String.valueOf(taskInfo.mErrorCode);
            String msg = describeUploadFailure(taskInfo.mErrorCode);
            String httpCode = taskInfo.mRemark == null ? "" : taskInfo.mRemark;
            String httpMsg = taskInfo.mExtraInfo == null ? "" : taskInfo.mExtraInfo;
            reportErrorForTask(source, code, msg, httpCode, httpMsg, taskInfo);
        }
        if (!isCurrentBatch(expectedBatch)) {
            return;
        }
        notifyProgress(progress);
        // The manager is passed only if the batch is still current, so a batch replaced meanwhile
        // starts nothing.
        if (!tryStartNext(managerIfCurrentBatch(expectedBatch), expectedBatch)) {
            checkBatchCompletion(expectedBatch);
        }
    }

    /**
     * Starts one photo's task in the background with updateTask. A lease is held from now until
     * onUploadResult closes it, so deferred cleanup waits for each running upload.
     */
    public final void uploadPhoto(final UploadPhoto photo,
                             final IOrderPhotoUploadManager manager,
                             final long expectedBatch) {
        final DurableHandoffLease lease = acquireLease();
        try {
            Task.builderOf(new Task<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    try {
                        // A token that stopped being ready is reported as a failed start, not as
                        // an exception.
                        if (photo == null || !isTokenReady(photo)) {
                            return Boolean.FALSE;
                        }
                        OrderPhotoUploadTaskInfo info = createTaskInfo(photo);
                        boolean result = manager.updateTask(info);
                        LOG.d(LOG_TAG, "Upload photo: " + photo.getGroupKey() + ", result: " + result);
                        return result;
                    } catch (Exception e) {
                        LOG.e(LOG_TAG, "doUploadTask exception", e);
                        return false;
                    }
                }
            }).setResultCallback((IResultCallback<Boolean>) success ->
                    onUploadResult(expectedBatch, photo, manager, lease, success))
                    .build().schedule();
        } catch (RuntimeException e) {
            // If scheduling throws, the lease is closed before rethrowing, because no callback
            // will run.
            lease.close();
            throw e;
        }
    }

    /**
     * After token checks, moves every token photo that lacks policy, signature or upload URL to
     * needTokenPhotos. Those photos then get new tokens in the following need-token step. Invalid
     * tokens are collected first and removed in a second pass.
     */
    public final void cleanupIncompletePhotos() {
        if (tokenPhotos.isEmpty()) {
            return;
        }
        List<String> invalidTokens = new ArrayList<>();
        for (ConcurrentMap.Entry<String, UploadPhoto> entry : tokenPhotos.entrySet()) {
            String token = entry.getKey();
            UploadPhoto photo = entry.getValue();
            boolean incomplete = TextUtils.isEmpty(photo.policy)
                    || TextUtils.isEmpty(photo.signature)
                    || TextUtils.isEmpty(photo.uploadUrl);
            if (incomplete) {
                invalidTokens.add(token);
                LOG.d(LOG_TAG, "Cleanup incomplete photo, move to need token queue: " + photo.getGroupKey());
            }
        }
        for (String token : invalidTokens) {
            UploadPhoto photo = tokenPhotos.remove(token);
            if (photo != null) {
                photo.token = null;
                photo.isValidToken = false;
                needTokenPhotos.put(photo.getGroupKey(), photo);
            }
        }
    }

    /**
     * Runs when a token check fails as a whole. Every token sent in that check goes back to the
     * need-token set. The media-type check keeps an image failure from touching video tokens, and
     * the other way round.
     */
    public final void removeInvalidTokens(Collection<String> invalidTokens, boolean isVideo) {
        if (invalidTokens == null || invalidTokens.isEmpty()) {
            return;
        }
        for (String token : invalidTokens) {
            UploadPhoto photo = tokenPhotos.get(token);
            if (photo != null && photo.isVideo() == isVideo) {
                tokenPhotos.remove(token);
                photo.token = null;
                photo.isValidToken = false;
                needTokenPhotos.put(photo.getGroupKey(), photo);
                LOG.d(LOG_TAG, "Token validation failed, move to need token queue: "
                        + photo.getGroupKey());
            }
        }
    }

    /**
     * Turns a photo into a task record for the remote manager. Policy, signature and upload URL
     * travel in mUploadServerHost, mUploadBucket and mUploadObjectKey. The compression choices
     * travel in mIsSegmented, mRetryCount, mSegmentCount and mTimeoutSeconds, as logTaskInfo
     * prints them.
     */
    public final OrderPhotoUploadTaskInfo createTaskInfo(UploadPhoto photo) {
        OrderPhotoUploadTaskInfo taskInfo = new OrderPhotoUploadTaskInfo();
        taskInfo.mOrderId = orderId;
        taskInfo.mPhotoCategoryId = photo.categoryId;
        taskInfo.mPhotoActionId = photo.actionId;
        taskInfo.mPhotoLabelId = photo.labelId;
        taskInfo.mPhotoImportTime = photo.getImportTimeMillis();
        taskInfo.mPhotoPath = stripFileScheme(photo.path);
        taskInfo.mPhotoTakeTime = photo.timeShot;
        taskInfo.mPhotoTakePlace = photo.address;
        taskInfo.mPhotoTakeLatitude = photo.latitude;
        taskInfo.mPhotoTakeLongitude = photo.longitude;
        taskInfo.mPhotoTakeName = photo.getName();
        taskInfo.mPhotoUploadToken = photo.token;
        taskInfo.mUploadServerHost = photo.policy;
        taskInfo.mUploadBucket = photo.signature;
        taskInfo.mUploadObjectKey = photo.uploadUrl;
        taskInfo.mPhotoUploadId = photo.id;
        taskInfo.mThumbnailPath = photo.thumbnailPath;

        // Media type is MEDIA_TYPE_VIDEO for videos and 0 for images.
        taskInfo.mMediaType = photo.isVideo() ? UploadPhoto.MEDIA_TYPE_VIDEO : 0;

        if (photo.isVideo()) {
            taskInfo.mIsSegmented = true;
            taskInfo.mRetryCount = 0;
            taskInfo.mSegmentCount = 0;
            taskInfo.mTimeoutSeconds = 100;
        } else {
            // For images, the compression config from inspectPhoto fills the four fields. A
            // quality of zero or less becomes 100.
            ZZCOrderPhotoCompressConfig config =
                    ZZCOrderPhotoCompressHelper.inspectPhoto(photo.path);
            taskInfo.mIsSegmented = config.skipCompress;
            taskInfo.mRetryCount = config.targetMaxWidth;
            taskInfo.mSegmentCount = config.targetMaxHeight;
            taskInfo.mTimeoutSeconds = config.targetQuality > 0 ? config.targetQuality : 100;
        }

        // The record id factory runs after every other field is set.
        OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);

        logTaskInfo(taskInfo, photo);
        return taskInfo;
    }

    /**
     * Builds the stable upload id orderId_categoryId_actionId_labelId_importTime. It requires the
     * photo to belong to this order and to have a positive numeric import time. For example,
     * "O1","c","a","l","1700" gives "O1_c_a_l_1700", returned only if the photo's group key is
     * exactly that string.
     */
    public final String buildStableUploadId(UploadPhoto photo) {
        if (photo == null || TextUtils.isEmpty(orderId)
                || !TextUtils.equals(orderId, photo.orderId)
                || TextUtils.isEmpty(photo.categoryId)
                || TextUtils.isEmpty(photo.actionId)
                || TextUtils.isEmpty(photo.labelId)
                || TextUtils.isEmpty(photo.timeImport)) {
            return null;
        }
        long creationTime;
        try {
            creationTime = Long.parseLong(photo.timeImport);
        } catch (NumberFormatException e) {
            return null;
        }
        if (creationTime <= 0) {
            return null;
        }
        String id = orderId + "_" + photo.categoryId + "_" + photo.actionId
                + "_" + photo.labelId + "_" + creationTime;
        // Requiring equality with the group key lets maps keyed by upload id also be read by group
        // key elsewhere.
        return TextUtils.equals(id, photo.getGroupKey()) ? id : null;
    }

    /**
     * Logs every task field. Token, policy and signature appear only as "***" when set. Any
     * exception is swallowed, so logging cannot break createTaskInfo.
     */
    public final void logTaskInfo(OrderPhotoUploadTaskInfo taskInfo, UploadPhoto photo) {
        try {
            LOG.d(LOG_TAG, "========== 创建上传任务参数 ==========");

            LOG.d(LOG_TAG, "【基本信息】");
            LOG.d(LOG_TAG, "  orderId: " + taskInfo.mOrderId);
            LOG.d(LOG_TAG, "  categoryId: " + taskInfo.mPhotoCategoryId);
            LOG.d(LOG_TAG, "  actionId: " + taskInfo.mPhotoActionId);
            LOG.d(LOG_TAG, "  labelId: " + taskInfo.mPhotoLabelId);
            LOG.d(LOG_TAG, "  photoId: " + taskInfo.mPhotoUploadId);
            LOG.d(LOG_TAG, "  photoName: " + taskInfo.mPhotoTakeName);

            LOG.d(LOG_TAG, "【媒体类型】");
            LOG.d(LOG_TAG, "  mediaType: " + (photo.isVideo() ? "视频(VIDEO)" : "图片(IMAGE)"));
            LOG.d(LOG_TAG, "  format: " + photo.getFormat());

            LOG.d(LOG_TAG, "【文件信息】");
            LOG.d(LOG_TAG, "  path: " + taskInfo.mPhotoPath);
            String path = taskInfo.mPhotoPath;
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    long fileSize = file.length();
                    String fileSizeStr;
                    // Sizes below 1024 bytes print in bytes, below 1 MiB in KB, above that in MB.
                    // For example, 2048 bytes prints "2.00 KB".
                    if (fileSize < 1024) {
                        fileSizeStr = fileSize + " B";
                    } else if (fileSize < 1024 * 1024) {
                        fileSizeStr = String.format(Locale.getDefault(), "%.2f KB", fileSize / 1024.0);
                    } else {
                        fileSizeStr = String.format(Locale.getDefault(), "%.2f MB", fileSize / (1024.0 * 1024));
                    }
                    LOG.d(LOG_TAG, "  fileSize: " + fileSizeStr + " (" + fileSize + " bytes)");

                    if (!photo.isVideo()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds reads only the image dimensions without decoding
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        LOG.d(LOG_TAG, "  dimension: " + options.outWidth + "x" + options.outHeight);
                    }
                } else {
                    LOG.d(LOG_TAG, "  fileSize: 文件不存在");
                }
            }

            LOG.d(LOG_TAG, "【时间地点】");
            LOG.d(LOG_TAG, "  takeTime: " + taskInfo.mPhotoTakeTime);
            LOG.d(LOG_TAG, "  importTime: " + taskInfo.mPhotoImportTime);
            LOG.d(LOG_TAG, "  takePlace: " + taskInfo.mPhotoTakePlace);
            LOG.d(LOG_TAG, "  latitude: " + taskInfo.mPhotoTakeLatitude);
            LOG.d(LOG_TAG, "  longitude: " + taskInfo.mPhotoTakeLongitude);

            LOG.d(LOG_TAG, "【上传凭证】");
            LOG.d(LOG_TAG, "  token: " + (TextUtils.isEmpty(taskInfo.mPhotoUploadToken) ? "" : "***"));
            LOG.d(LOG_TAG, "  policy: " + (TextUtils.isEmpty(taskInfo.mUploadServerHost) ? "" : "***"));
            LOG.d(LOG_TAG, "  signature: " + (TextUtils.isEmpty(taskInfo.mUploadBucket) ? "" : "***"));
            LOG.d(LOG_TAG, "  uploadUrl: " + taskInfo.mUploadObjectKey);

            LOG.d(LOG_TAG, "【压缩配置】");
            LOG.d(LOG_TAG, "  skipCompress: " + taskInfo.mIsSegmented);
            LOG.d(LOG_TAG, "  targetMaxWidth: " + taskInfo.mRetryCount);
            LOG.d(LOG_TAG, "  targetMaxHeight: " + taskInfo.mSegmentCount);
            LOG.d(LOG_TAG, "  compressQuality: " + taskInfo.mTimeoutSeconds);

            LOG.d(LOG_TAG, "==========================================");
        } catch (Exception e) {
            LOG.e(LOG_TAG, "打印上传任务参数失败", e);
        }
    }

    /**
     * Logs one photo's fields, with the token masked. requestTokens calls it only when debug
     * logging is on. Any exception is swallowed.
     */
    public final void logPhotoDetails(String title, UploadPhoto photo) {
        try {
            LOG.d(LOG_TAG, "---------- " + title + " ----------");
            LOG.d(LOG_TAG, "  uploadId: " + photo.getGroupKey());
            LOG.d(LOG_TAG, "  mediaType: " + (photo.isVideo() ? "视频(VIDEO)" : "图片(IMAGE)"));
            LOG.d(LOG_TAG, "  format: " + photo.getFormat());
            LOG.d(LOG_TAG, "  path: " + photo.path);
            LOG.d(LOG_TAG, "  name: " + photo.name);
            LOG.d(LOG_TAG, "  categoryId: " + photo.categoryId);
            LOG.d(LOG_TAG, "  actionId: " + photo.actionId);
            LOG.d(LOG_TAG, "  labelId: " + photo.labelId);
            LOG.d(LOG_TAG, "  timeShot: " + photo.timeShot);
            LOG.d(LOG_TAG, "  timeImport: " + photo.timeImport);
            LOG.d(LOG_TAG, "  address: " + photo.address);
            LOG.d(LOG_TAG, "  latitude: " + photo.latitude);
            LOG.d(LOG_TAG, "  longitude: " + photo.longitude);
            LOG.d(LOG_TAG, "  token: " + (TextUtils.isEmpty(photo.token) ? "" : "***"));
            LOG.d(LOG_TAG, "  status: " + photo.status);

            String path = stripFileScheme(photo.path);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    long fileSize = file.length();
                    String fileSizeStr;
                    if (fileSize < 1024) {
                        fileSizeStr = fileSize + " B";
                    } else if (fileSize < 1024 * 1024) {
                        fileSizeStr = String.format(Locale.getDefault(), "%.2f KB", fileSize / 1024.0);
                    } else {
                        fileSizeStr = String.format(Locale.getDefault(), "%.2f MB", fileSize / (1024.0 * 1024));
                    }
                    LOG.d(LOG_TAG, "  fileSize: " + fileSizeStr);
                }
            }

            LOG.d(LOG_TAG, "------------------------------------");
        } catch (Exception e) {
            LOG.e(LOG_TAG, "打印UploadPhoto详情失败", e);
        }
    }

    /**
     * Readiness needs all four parts: token, policy, signature and upload URL.
     */
    public final boolean hasFullTokenFields(UploadPhoto photo) {
        return photo != null
                && !TextUtils.isEmpty(photo.token)
                && !TextUtils.isEmpty(photo.policy)
                && !TextUtils.isEmpty(photo.signature)
                && !TextUtils.isEmpty(photo.uploadUrl);
    }

    /**
     * Sends the image tokens as a JSON list for checking. A reply updates the photos through
     * applyTokenResponse, and a failed call moves every sent token back to the need-token set.
     * onStatusCode runs the countdown and closes the lease.
     */
    public final void validateImageTokens(Collection<String> tokens,
                                     IOrderPhotoUploadManager manager,
                                     Runnable onDone) {
        String tokensJson = GsonUtils.toJson(tokens);
        final DurableHandoffLease lease = acquireLease();
        try {
            NetServerApi.getInstance().fetchPictureInfo(
                    tokensJson,
                    new NetResponseListener3<Response<UploadPhotoTokenData>>() {
                        @Override
                        public void onSuccessResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                            applyTokenResponse(response, false, manager);
                        }

                        @Override
                        public void onStatusCode(int code) {
                            try {
                                if (onDone != null) {
                                    onDone.run();
                                }
                            } finally {
                                lease.close();
                            }
                        }

                        @Override
                        public void onErrorResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                            LOG.e(LOG_TAG, "validatePhotoTokens failed");
                            removeInvalidTokens(tokens, false);
                        }
                    }
            );
        } catch (RuntimeException e) {
            lease.close();
            throw e;
        }
    }

    /**
     * The video version of validateImageTokens. It uses the video info endpoint and only touches
     * video photos.
     */
    public final void validateVideoTokens(Collection<String> tokens,
                                     IOrderPhotoUploadManager manager,
                                     Runnable onDone) {
        String tokensJson = GsonUtils.toJson(tokens);
        final DurableHandoffLease lease = acquireLease();
        try {
            NetServerApi.getInstance().fetchVideoInfo(
                    tokensJson,
                    new NetResponseListener3<Response<UploadPhotoTokenData>>() {
                        @Override
                        public void onSuccessResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                            applyTokenResponse(response, true, manager);
                        }

                        @Override
                        public void onStatusCode(int code) {
                            try {
                                if (onDone != null) {
                                    onDone.run();
                                }
                            } finally {
                                lease.close();
                            }
                        }

                        @Override
                        public void onErrorResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                            LOG.e(LOG_TAG, "validateVideoTokens failed");
                            removeInvalidTokens(tokens, true);
                        }
                    }
            );
        } catch (RuntimeException e) {
            lease.close();
            throw e;
        }
    }

    /**
     * Applies each returned token item to the token photo of the same media kind. An item with a
     * URL means the file is already uploaded, so the photo succeeds and counts progress. An
     * invalid token sends the photo back for a new one. A valid token merges any non-empty fields
     * and is sent back only if some part is still missing.
     */
    public final void applyTokenResponse(NetResponse<Response<UploadPhotoTokenData>> response,
                                    boolean isVideo,
                                    IOrderPhotoUploadManager manager) {
        UploadPhotoTokenData dataInfo = response.getData().getData();
        // An empty reply changes nothing. Incomplete photos are picked up later by
        // cleanupIncompletePhotos.
        if (dataInfo == null || dataInfo.tokens == null || dataInfo.tokens.isEmpty()) {
            return;
        }
        boolean hasChanges = false;
        for (UploadPhotoToken item : dataInfo.tokens) {
            String token = item.token;
            if (TextUtils.isEmpty(token)) {
                continue;
            }
            UploadPhoto photo = tokenPhotos.get(token);
            if (photo == null || photo.isVideo() != isVideo) {
                continue;
            }
            photo.isValidToken = item.isValidToken;
            if (!TextUtils.isEmpty(item.id)) {
                photo.id = item.id;
            }

            if (!TextUtils.isEmpty(item.url)) {
                photo.status = OrderPhotoUploadTaskState.STATE_SUCCESS;
                photo.url = item.url;
                photo.isValidToken = false;
                progressCalculator.incrementProgress();
                tokenPhotos.remove(token);
                hasChanges = true;
            } else if (!item.isValidToken) {
                tokenPhotos.remove(token);
                photo.token = null;
                photo.isValidToken = false;
                needTokenPhotos.put(photo.getGroupKey(), photo);
            } else {
                if (!TextUtils.isEmpty(item.policy)) {
                    photo.policy = item.policy;
                }
                if (!TextUtils.isEmpty(item.signature)) {
                    photo.signature = item.signature;
                }
                if (!TextUtils.isEmpty(item.uploadUrl)) {
                    photo.uploadUrl = item.uploadUrl;
                }
                boolean incomplete = TextUtils.isEmpty(photo.policy)
                        || TextUtils.isEmpty(photo.signature)
                        || TextUtils.isEmpty(photo.uploadUrl);
                if (incomplete) {
                    tokenPhotos.remove(token);
                    photo.token = null;
                    photo.isValidToken = false;
                    needTokenPhotos.put(photo.getGroupKey(), photo);
                }
            }
        }
        // Only the already-uploaded case sends a state notification.
        if (hasChanges) {
            notifyStateChanged();
        }
    }

    /**
     * Adds the upload type and file size found from the batch to the error before it goes to
     * Sentry.
     */
    public final void reportErrorForTask(String errorSource, String errorCode, String errorMsg,
                                    String errorRespBodyCode, String errorRespBodyMsg,
                                    OrderPhotoUploadTaskInfo taskInfo) {
        String uploadType = getUploadTypeText(taskInfo);
        String fileSize = getFileSizeText(taskInfo);
        sendErrorToSentry(
                errorSource,
                errorCode,
                errorMsg,
                errorRespBodyCode,
                errorRespBodyMsg,
                uploadType,
                fileSize,
                taskInfo
        );
    }

    /**
     * Sends one error event, with message "order.photo.upload", carrying the task info as JSON
     * plus the error fields, with null values replaced by defaults. The token entry is renamed to
     * "mPhotoUpload_t_k". Any failure is logged through SALog, so reporting never throws to the
     * caller.
     */
    public final void sendErrorToSentry(String errorSource, String errorCode, String errorMsg,
                                   String errorRespBodyCode, String errorRespBodyMsg,
                                   String uploadType, String fileSize,
                                   OrderPhotoUploadTaskInfo taskInfo) {
        try {
            JSONObject extraData = new JSONObject();
            if (taskInfo != null) {
                JSONObject upload_task_info = new JSONObject(GsonUtils.toJson(taskInfo));
                if (upload_task_info.has("mPhotoUploadToken")) {
                    upload_task_info.put("mPhotoUpload_t_k", upload_task_info.opt("mPhotoUploadToken"));
                    upload_task_info.remove("mPhotoUploadToken");
                }
                extraData.put("upload_task_info", upload_task_info);
            }
            extraData.put("error_source", errorSource != null ? errorSource : "");
            extraData.put("error_code", errorCode != null ? errorCode : "");
            extraData.put("error_msg", errorMsg != null ? errorMsg : "");
            extraData.put("error_response_body_code", errorRespBodyCode != null ? errorRespBodyCode : "");
            extraData.put("error_response_body_msg", errorRespBodyMsg != null ? errorRespBodyMsg : "");
            extraData.put("upload_type", uploadType != null ? uploadType : "0");
            extraData.put("upload_file_size", fileSize != null ? fileSize : "未知");

            SentryEvent event = new SentryEvent();
            event.setLevel(SentryLevel.ERROR);
            Message message = new Message();
            message.setMessage("order.photo.upload");
            event.setMessage(message);

            event.setExtra("upload_app_error", extraData);
            Sentry.captureEvent(event);
        } catch (Exception e) {
            SALog.i("SA.SensorsDataAPI", "order.photo.upload:" + e);
        }
    }

    /**
     * The photo's own non-zero sourceType wins. Otherwise the task's media type picks between the
     * local video and local photo labels. Photos no longer in the batch fall back to the media
     * type.
     */
    public final String getUploadTypeText(OrderPhotoUploadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return "未知";
        }
        try {
            UploadPhoto photo = uploadingPhotos.get(taskInfo.mRecordId);
            if (photo != null && photo.sourceType != 0) {
                return describeSourceType(photo.sourceType);
            }
            if (taskInfo.mMediaType == UploadPhoto.MEDIA_TYPE_VIDEO) {
                return "选择本地视频";
            }
            return "选择本地照片";
        } catch (Exception e) {
            LOG.e(LOG_TAG, "getUploadTypeFromTaskInfo failed", e);
        }
        return "未知";
    }

    /**
     * Codes 1 to 4 map to local photo, taken photo, local video and taken video. Any other code
     * gives the unknown label.
     */
    public final String describeSourceType(int sourceType) {
        switch (sourceType) {
            case 1:
                return "选择本地照片";
            case 2:
                return "拍摄的照片";
            case 3:
                return "选择本地视频";
            case 4:
                return "拍摄的视频";
            default:
                return "未知";
        }
    }

    /**
     * Uses the photo's recorded size when it is positive. A missing photo or a zero size gives the
     * unknown-size label.
     */
    public final String getFileSizeText(OrderPhotoUploadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return "未知大小";
        }
        try {
            UploadPhoto photo = uploadingPhotos.get(taskInfo.mRecordId);
            if (photo != null && photo.fileSize > 0) {
                return formatFileSize(photo.fileSize);
            }
            return "未知大小";
        } catch (Exception e) {
            LOG.e(LOG_TAG, "getFileSizeFromTaskInfo failed", e);
            return "未知大小";
        }
    }

    /**
     * Always uses KB below 1 MiB and MB above. For example, 512 bytes gives "0.50 KB" and 3145728
     * bytes gives "3.00 MB".
     */
    public final String formatFileSize(long size) {
        try {
            if (size < 1024 * 1024) {
                return String.format(Locale.getDefault(), "%.2f KB", size / 1024.0);
            }
            return String.format(Locale.getDefault(), "%.2f MB", size / (1024.0 * 1024));
        } catch (Exception e) {
            return "formatFileSize方法异常：" + e.getMessage();
        }
    }

    /**
     * Detailed message for a task error code. Unlisted codes keep their number in the text, so 42
     * gives "未知错误(42)".
     */
    public final String describeUploadFailure(int errorCode) {
        switch (errorCode) {
            case 1:
                return "任务数据错误";
            case 2:
                return "图片压缩错误";
            case 3:
                return "图片分段错误";
            case 4:
                return "任务片段数据错误";
            case 5:
                return "任务片段数据信息错误";
            case 6:
                return "任务片段请求会话ID错误";
            case 7:
                return "任务片段请求响应空错误";
            case 8:
                return "任务片段请求响应异常错误";
            case 9:
                return "任务片段请求失败错误";
            case 10:
                return "启动任务参数为空(taskInfo或map为null)";
            case 11:
                return "启动任务recordId构建失败(路径/token等字段异常)";
            case 12:
                return "启动任务数据库操作失败";
            case 13:
                return "启动任务状态不可继续(isCanContinue=false)";
            case 14:
                return "启动任务内存对象为空";
            case 99:
                return "启动任务未知异常";
            default:
                return "未知错误(" + errorCode + ")";
        }
    }

    /**
     * Coarser category for the same codes, used as the error source. Codes 4 and 5 share one
     * label, and so do codes 7 to 9.
     */
    public final String describeLocalFailure(int errorCode) {
        switch (errorCode) {
            case 1:
                return "本地任务数据异常";
            case 2:
                return "本地压缩失败";
            case 3:
                return "本地文件分段失败";
            case 4:
            case 5:
                return "本地任务片段数据异常";
            case 6:
                return "上传凭证无效";
            case 7:
            case 8:
            case 9:
                return "网络上传失败";
            case 10:
                return "启动任务参数为空";
            case 11:
                return "启动任务recordId构建失败";
            case 12:
                return "启动任务数据库操作失败";
            case 13:
                return "启动任务状态不可继续";
            case 14:
                return "启动任务内存对象为空";
            case 99:
                return "启动任务未知异常";
            default:
                return "未知错误";
        }
    }
}
