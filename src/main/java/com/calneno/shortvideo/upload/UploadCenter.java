/*
 * Keeps a process-wide queue of video upload records keyed by video name, starts them on an
 * UploadThreadPool up to a concurrency limit, and passes state changes on to weakly held
 * listeners. enqueue adds a new record with state 0, persists it, and then calls scheduleNext.
 * scheduleNext fills free slots from recordsByName. uploadingRecords tracks which started records
 * still count as running, and uploadingCount is always recomputed from it. Worker threads report
 * back through UploadHandler messages, which set the record state and call finishTask or failTask;
 * those remove the record from the queue and schedule the next one. The lock guards only the slot
 * check and start in scheduleNext and onUploadStarted.
 */
package com.calneno.shortvideo.upload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.publish.model.VideoUploadStateEvent;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.utils.WK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传中心
 */

public class UploadCenter {
    public static final String TAG = "Upload Center";
    /**
     * With the default of 1, startPendingTasks starts at most one record per call, and no more
     * start until countUploading drops back to 0.
     */
    public static final int DEFAULT_CONCURRENCY = 1; //默认并发上传数

    /**
     * Cached result of countUploading(); every change reassigns it from the map rather than
     * incrementing or decrementing it.
     */
    public int uploadingCount = 0; //上传中个数
    public int maxUploading = DEFAULT_CONCURRENCY; //当前最大并发个数
    public Object lock = new Object();
    /**
     * A started record stays in this map with value false after it stops, so countUploading counts
     * only the true values; this class never removes keys.
     */
    public HashMap<Tables.UploadRecord, Boolean> uploadingRecords = new HashMap<>(); //上传中字典
    public String currentVideoName = ""; //当前视频
    /**
     * Keyed by videoName; enqueue ignores a record whose name is already present, so the first
     * record queued under a name is kept.
     */
    public HashMap<String, Tables.UploadRecord> recordsByName = new HashMap<>(); //待上传字典
    /**
     * Held weakly so a collected listener drops out; each notify loop removes cleared entries as
     * it goes.
     */
    public ArrayList<WeakReference<OnUploadTaskStateChangedListener>> listeners = new ArrayList<>(); //监听器列表
    public UploadThreadPool threadPool = new UploadThreadPool(new UploadHandler()); //上传线程池管理

    public static UploadCenter getInstance() {
        return UploadCenterInstance.INSTANCE;
    }

    public static class UploadCenterInstance {
        public static final UploadCenter INSTANCE = new UploadCenter();
    }

    private UploadCenter() {
    }

    /**
     * 添加任务到队列
     */
    public void enqueue(Tables.UploadRecord record) {
        if (!recordsByName.containsKey(record.videoName)) {
            record.setState(0);
            recordsByName.put(record.videoName, record);
            VideoRecord.insert(record);
        }
        // Scheduling runs even for a duplicate name, so enqueueing again still tries to start
        // waiting records.
        scheduleNext();
    }

    /**
     * 添加监听器
     */
    public void addListener(OnUploadTaskStateChangedListener listener) {
        for (WeakReference<OnUploadTaskStateChangedListener> l : listeners) {
            // Compares by identity, so two distinct but equal listener objects are both added.
            if (l.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }


    /**
     * 还有空余并发数
     */
    public final boolean hasFreeSlot() {
        // Example: maxUploading 1 with one upload running gives 1 < 1, which is false, so nothing
        // new starts. The second clause compares the running count with the number of queued
        // records.
        return uploadingCount < maxUploading && uploadingCount <= recordsByName.size();
    }

    /**
     * 请求上传
     */
    public final void scheduleNext() {
        synchronized (lock) {
            if (hasFreeSlot()) {
                startPendingTasks();
            }
        }
        // Listeners get onQueueChanged after every attempt, outside the lock, whether or not
        // anything started.
        notifyQueueChanged();
    }

    /**
     * 请求上传并通知状态变更
     */
    public void onUploadStarted(Tables.UploadRecord task) {
        // Uses the same slot check as scheduleNext but then reports onStateChanged for the given
        // task instead of onQueueChanged; cancelTask relies on this to announce the -1 state.
        synchronized (lock) {
            if (hasFreeSlot()) {
                startPendingTasks();
            }
        }
        notifyStateChanged(task);
    }

    /**
     * 启动待上传任务
     */
    public final void startPendingTasks() {
        // Walks the records in HashMap order, so the first waiting record started need not be the
        // first one enqueued; records whose isWaiting() is false are skipped.
        for (Tables.UploadRecord task : recordsByName.values()) {
            if (!task.isWaiting()) {
                continue;
            }
            if (submitToPool(task)) {
                uploadingRecords.put(task, true);
                currentVideoName = task.videoName;
                uploadingCount = countUploading();
                // Stops once the slots are full. Example with max 1: the first waiting record is
                // submitted, the count becomes 1, and the loop breaks.
                if (uploadingCount >= maxUploading) {
                    break;
                }
            }
        }
    }

    /**
     * 任务分配线程池
     */
    public final boolean submitToPool(Tables.UploadRecord task) {
        // Always reports true; failures of the upload itself come back later as MSG_FAILED
        // messages.
        threadPool.submit(task);
        return true;
    }

    /**
     * 取消所有任务
     */
    public void cancelAll() {
        // Iterates over a copy because cancelTask removes entries from recordsByName during the
        // second loop.
        ArrayList<Tables.UploadRecord> records = new ArrayList<>(recordsByName.values());
        for (Tables.UploadRecord record : records) {
            if (!record.isUploading()) {
                record.setState(-1);
            }
        }
        for (Tables.UploadRecord record : records) {
            if (record.isUploading()) {
                cancelTask(record);
            }
            record.setState(-1);
        }
        recordsByName.clear();
        // resetAll sets every uploadingRecords entry to false, so uploadingCount ends at 0.
        resetAll();
    }

    /**
     * 取消任务
     */
    public void cancelTask(Tables.UploadRecord task) {
        if (recordsByName.containsKey(task.videoName)) {
            // Clears the running flag before cancelling, so the onUploadStarted call below sees
            // the freed slot.
            markNotUploading(task);
            threadPool.cancel(task);
            recordsByName.remove(task.videoName);
            task.setState(-1);
            onUploadStarted(task);
        } else {
            // A record that is not in the queue may still have a runnable registered in the pool,
            // so it is cancelled there without notifying listeners.
            threadPool.cancel(task);
        }
    }

    /**
     * 取消上传状态
     */
    public final void markNotUploading(Tables.UploadRecord task) {
        if (task == null) {
            return;
        }
        // Only records started through startPendingTasks are in this map; other records leave
        // currentVideoName untouched.
        if (uploadingRecords.containsKey(task)) {
            uploadingRecords.put(task, false);
            // Cleared even if another upload is still running, since it holds only the most
            // recently started name.
            currentVideoName = "";
            uploadingCount = countUploading();
        }
    }

    /**
     * 统计上传中任务
     */
    public final int countUploading() {
        int count = 0;
        for (boolean uploading : uploadingRecords.values()) {
            if (uploading) {
                count++;
            }
        }
        return count;
    }

    /**
     * 重置所有状态
     */
    public final void resetAll() {
        for (Tables.UploadRecord key : uploadingRecords.keySet()) {
            // Putting to an existing key doesn't change the map's structure, so it is allowed
            // while iterating keySet.
            uploadingRecords.put(key, false);
        }
        currentVideoName = "";
        uploadingCount = countUploading();
    }

    public HashMap<String, Tables.UploadRecord> getRecordsByName() {
        return recordsByName;
    }

    public int getUploadingCount() {
        return uploadingCount;
    }

    public boolean isCurrentVideo(String videoName) {
        // Blank names return false before the comparison, so a cleared currentVideoName never
        // reports a match.
        if (WK.isTextEmpty(videoName)) {
            return false;
        }
        return TextUtils.equals(videoName, currentVideoName);
    }

    /**
     * 通知更新进度
     */
    public void notifyProgress(Tables.UploadRecord task) {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<OnUploadTaskStateChangedListener> l = listeners.get(i);
            if (l.get() != null) {
                l.get().onProgress(task);
            } else {
                // Removing the cleared entry shifts later entries down, and i-- keeps the next
                // listener from being skipped. Example with [dead, b]: at i=0 the dead entry is
                // removed, i becomes -1, and the next pass at 0 reaches b.
                listeners.remove(l);
                i--;
            }
        }
    }

    /**
     * 通知变更队列
     */
    public final void notifyQueueChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<OnUploadTaskStateChangedListener> l = listeners.get(i);
            if (l.get() != null) {
                l.get().onQueueChanged();
            } else {
                listeners.remove(l);
                i--;
            }
        }
    }

    /**
     * 更新状态
     */
    public void notifyStateChanged(Tables.UploadRecord task) {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<OnUploadTaskStateChangedListener> l = listeners.get(i);
            if (l.get() != null) {
                l.get().onStateChanged(task);
            } else {
                listeners.remove(l);
                i--;
            }
        }
    }

    /**
     * 任务结束
     */
    public void finishTask(Tables.UploadRecord task) {
        // The flag is cleared first, so listeners in onFinished already see the lower
        // uploadingCount.
        markNotUploading(task);
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<OnUploadTaskStateChangedListener> l = listeners.get(i);
            if (l.get() != null) {
                l.get().onFinished(task);
            } else {
                listeners.remove(l);
                i--;
            }
        }
        if (recordsByName.containsKey(task.videoName)) {
            recordsByName.remove(task.videoName);
        }
        scheduleNext();
    }

    /**
     * 上传失败
     */
    public void failTask(Tables.UploadRecord task) {
        // Unlike finishTask, the record leaves the queue before listeners get onFailed.
        if (recordsByName.containsKey(task.videoName)) {
            recordsByName.remove(task.videoName);
        }
        markNotUploading(task);
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<OnUploadTaskStateChangedListener> l = listeners.get(i);
            if (l.get() != null) {
                l.get().onFailed(task);
            } else {
                listeners.remove(l);
                i--;
            }
        }
        scheduleNext();
    }

    /**
     * 移除监听器
     */
    public void removeListener(OnUploadTaskStateChangedListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            // Removes only the first match by identity; cleared references are left for the notify
            // loops to remove.
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
                return;
            }
        }
    }

    //通知消息处理类
    public static class UploadHandler extends Handler {
        public final static int MSG_START = 0x00;
        public final static int MSG_FAILED = 0x01;
        public final static int MSG_CANCELLED = 0x02;
        public final static int MSG_SUCCESS = 0x03;
        public final static int MSG_PROGRESS = 0x04;

        @Override
        public void handleMessage(Message msg) {
            // A message whose obj is null, sent after the weakly held record was collected, is
            // ignored.
            Tables.UploadRecord task = (Tables.UploadRecord) msg.obj;
            if (task != null) {
                if (msg.what == MSG_START) {
                    task.setState(1);
                    UploadCenter.getInstance().notifyStateChanged(task);
                    UploadCenter.getInstance().notifyProgress(task);
                } else if (msg.what == MSG_FAILED) {
                    task.setState(3);
                    UploadCenter.getInstance().notifyStateChanged(task);
                    // The state change is announced first; failTask then removes the record, calls
                    // onFailed and schedules the next record.
                    UploadCenter.getInstance().failTask(task);
                    UploadCenter.getInstance().applyUploadState(true);
                } else if (msg.what == MSG_CANCELLED) {
                    task.setState(-1);
                    UploadCenter.getInstance().notifyStateChanged(task);
                } else if (msg.what == MSG_SUCCESS) {
                    task.setState(2);
                    UploadCenter.getInstance().notifyStateChanged(task);
                    UploadCenter.getInstance().finishTask(task);
                    UploadCenter.getInstance().applyUploadState(false);
                } else if (msg.what == MSG_PROGRESS) {
                    // Only the first progress message after a state other than 1 calls
                    // applyUploadState; later ones just refresh listeners.
                    if (task.mState != 1) {
                        task.setState(1);
                        UploadCenter.getInstance().applyUploadState(false);
                    }
                    UploadCenter.getInstance().notifyStateChanged(task);
                    UploadCenter.getInstance().notifyProgress(task);
                }
            }
        }
    }

    public final void applyUploadState(boolean success) {
        // The flag is passed unchanged to changeUploadCount, and each call also posts a new
        // VideoUploadStateEvent on the default EventBus.
        VideoSDK.getInstance().changeUploadCount(success);
        EventBus.getDefault().post(new VideoUploadStateEvent());
    }

    public interface OnUploadTaskStateChangedListener {
        void onProgress(Tables.UploadRecord record);

        void onQueueChanged();

        void onStateChanged(Tables.UploadRecord record);

        void onFinished(Tables.UploadRecord record);

        void onFailed(Tables.UploadRecord record);
    }
}
