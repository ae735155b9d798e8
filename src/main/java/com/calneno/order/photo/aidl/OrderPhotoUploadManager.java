/*
 * Keeps an in-memory map of photo upload tasks, mirrors each task's info and segment rows into
 * ORMLite tables, and reports task changes to remote listeners. restoreTasks rebuilds the map from
 * the database and pauses work that was waiting or uploading. updateTask is the main entry point:
 * a task not yet in the map goes through startTask, and a known one goes through
 * updateExistingTask, which takes new upload fields and restarts it. A call that fails on either
 * path marks the info failed with a numeric code and broadcasts it. Every method shares the tasks
 * map, saveTaskInfo serializes its writes on dbLock, and the two broadcast methods serialize on
 * broadcastLock.
 */
package com.calneno.order.photo.aidl;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.calneno.order.photo.database.OrderPhotoUploadDbHelper;
import com.calneno.order.photo.database.OrderPhotoUploadTablesIdFactory;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskLog;
import com.calneno.order.photo.database.OrderPhotoUploadTaskSegmentInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;
import com.calneno.order.photo.upload.OrderPhotoUploadTask;
import com.calneno.order.photo.upload.OrderPhotoUploadTaskSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderPhotoUploadManager implements IOrderPhotoUploadManager {

    /**
     * The shared manager, created on first use by getInstance; volatile so a reference written
     * under the lock is seen by other threads.
     */
    public static volatile OrderPhotoUploadManager instance = null;

    /**
     * Live tasks keyed by OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId of their info, and
     * every lookup, add and remove here builds the key the same way. ConcurrentHashMap iterators
     * are weakly consistent, so the bulk methods can remove entries while they loop.
     */
    public final ConcurrentHashMap<String, OrderPhotoUploadTask> tasks = new ConcurrentHashMap<>();

    /**
     * Remote listeners that receive task changes and result events; RemoteCallbackList drops a
     * listener whose process has died.
     */
    public final RemoteCallbackList<IOnUploadTaskEventListener> listeners =
            new RemoteCallbackList<IOnUploadTaskEventListener>();

    /**
     * Held across each beginBroadcast/finishBroadcast pair because RemoteCallbackList allows only
     * one active broadcast at a time, and both broadcast methods use the same list.
     */
    public final Object broadcastLock = new Object();

    /**
     * saveTaskInfo holds this lock around its transaction, so two delete-then-create replacements
     * of task rows cannot interleave.
     */
    public final Object dbLock = new Object();

    /**
     * Returns the shared manager and builds it on the first call; the second null check under the
     * class lock stops a second instance from being created.
     */
    public static synchronized OrderPhotoUploadManager getInstance() {
        if (instance == null) {
            synchronized (OrderPhotoUploadManager.class) {
                if (instance == null) {
                    instance = new OrderPhotoUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs stopTask on every task. The result is true only if every call succeeded, and false
     * for an empty map. Null tasks or infos are skipped and do not affect the result.
     */
    @Override
    public boolean stopAll() {
        if (tasks != null && !tasks.isEmpty()) {
            boolean result = true;
            for (OrderPhotoUploadTask task : tasks.values()) {
                if (task == null) {
                    continue;
                }
                OrderPhotoUploadTaskInfo info = task.getTaskInfo();
                if (info == null) {
                    continue;
                }
                boolean stopped = stopTask(info);
                if (!stopped) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Returns what RemoteCallbackList.register reports. A null listener gets false, and so does a
     * call where register throws; that exception is logged.
     */
    @Override
    public boolean registerListener(IOnUploadTaskEventListener listener) {
        if (listeners == null) {
            return false;
        }
        if (listener != null) {
            try {
                return listeners.register(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Mirror of registerListener: a null listener or an exception from unregister yields false.
     */
    @Override
    public boolean unregisterListener(IOnUploadTaskEventListener listener) {
        if (listeners == null) {
            return false;
        }
        if (listener != null) {
            try {
                return listeners.unregister(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Passes each task's info to updateTask, which restarts a task whose key is already in the map
     * and starts any other as new. The result is true only if every call succeeded and false for
     * an empty map; null tasks and infos are skipped.
     */
    @Override
    public boolean startAll() {
        if (tasks != null && !tasks.isEmpty()) {
            boolean result = true;
            for (OrderPhotoUploadTask task : tasks.values()) {
                if (task == null) {
                    continue;
                }
                OrderPhotoUploadTaskInfo info = task.getTaskInfo();
                if (info == null) {
                    continue;
                }
                boolean updated = updateTask(info);
                if (!updated) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Cancels each task through cancelTask, which deletes its row and removes its map entry while
     * this loop is still iterating. The result is true only if every cancel succeeded and false
     * for an empty map.
     */
    @Override
    public boolean cancelAllTasks() {
        if (tasks != null && !tasks.isEmpty()) {
            boolean result = true;
            for (OrderPhotoUploadTask task : tasks.values()) {
                if (task == null) {
                    continue;
                }
                OrderPhotoUploadTaskInfo info = task.getTaskInfo();
                if (info == null) {
                    continue;
                }
                boolean cancelled = cancelTask(info);
                if (!cancelled) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Lists the infos whose order id equals orderId. It returns null for an empty map or an empty
     * orderId but an empty list when nothing matches, so callers must handle both; a task with
     * order id "A" queried with "B" gives an empty list.
     */
    @Override
    public List<OrderPhotoUploadTaskInfo> getTasksByOrderId(String orderId) {
        if (tasks == null) {
            return null;
        }
        if (tasks.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        Collection<OrderPhotoUploadTask> set = tasks.values();
        if (set == null) {
            return null;
        }
        List<OrderPhotoUploadTaskInfo> taskList = new ArrayList<OrderPhotoUploadTaskInfo>();
        for (OrderPhotoUploadTask task : set) {
            if (task == null) {
                continue;
            }
            OrderPhotoUploadTaskInfo taskInfo = task.getTaskInfo();
            if (taskInfo == null) {
                continue;
            }
            if (orderId.equals(taskInfo.mOrderId)) {
                taskList.add(task.getTaskInfo());
            }
        }
        return taskList;
    }

    /**
     * Like getTasksByOrderId, but the photo category id must also match; an empty value for either
     * id gives null.
     */
    @Override
    public List<OrderPhotoUploadTaskInfo> getTasksByCategoryId(String orderId, String photoCategoryId) {
        if (tasks == null) {
            return null;
        }
        if (tasks.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        if (TextUtils.isEmpty(photoCategoryId)) {
            return null;
        }
        Collection<OrderPhotoUploadTask> set = tasks.values();
        if (set == null) {
            return null;
        }
        List<OrderPhotoUploadTaskInfo> taskList = new ArrayList<OrderPhotoUploadTaskInfo>();
        for (OrderPhotoUploadTask task : set) {
            if (task == null) {
                continue;
            }
            OrderPhotoUploadTaskInfo taskInfo = task.getTaskInfo();
            if (taskInfo == null) {
                continue;
            }
            if (orderId.equals(taskInfo.mOrderId) && photoCategoryId.equals(taskInfo.mPhotoCategoryId)) {
                taskList.add(task.getTaskInfo());
            }
        }
        return taskList;
    }

    /**
     * All four ids must be non-empty, otherwise the result is null. Each id is compared with
     * equals against the info, so an info whose field is null never matches.
     */
    @Override
    public List<OrderPhotoUploadTaskInfo> queryTasksByFilter(String orderId, String photoCategoryId, String photoActionId, String photoLabelId) {
        if (tasks == null) {
            return null;
        }
        if (tasks.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        if (TextUtils.isEmpty(photoCategoryId)) {
            return null;
        }
        if (TextUtils.isEmpty(photoActionId)) {
            return null;
        }
        if (TextUtils.isEmpty(photoLabelId)) {
            return null;
        }
        Collection<OrderPhotoUploadTask> set = tasks.values();
        if (set == null) {
            return null;
        }
        List<OrderPhotoUploadTaskInfo> taskList = new ArrayList<OrderPhotoUploadTaskInfo>();
        for (OrderPhotoUploadTask task : set) {
            if (task == null) {
                continue;
            }
            OrderPhotoUploadTaskInfo taskInfo = task.getTaskInfo();
            if (taskInfo == null) {
                continue;
            }
            if (orderId.equals(taskInfo.mOrderId)
                    && photoCategoryId.equals(taskInfo.mPhotoCategoryId)
                    && photoActionId.equals(taskInfo.mPhotoActionId)
                    && photoLabelId.equals(taskInfo.mPhotoLabelId)) {
                taskList.add(task.getTaskInfo());
            }
        }
        return taskList;
    }

    /**
     * The three-id step between getTasksByCategoryId and queryTasksByFilter, with the same rules
     * for null results and empty lists.
     */
    @Override
    public List<OrderPhotoUploadTaskInfo> queryTasksByActionId(String orderId, String photoCategoryId, String photoActionId) {
        if (tasks == null) {
            return null;
        }
        if (tasks.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        if (TextUtils.isEmpty(photoCategoryId)) {
            return null;
        }
        if (TextUtils.isEmpty(photoActionId)) {
            return null;
        }
        Collection<OrderPhotoUploadTask> set = tasks.values();
        if (set == null) {
            return null;
        }
        List<OrderPhotoUploadTaskInfo> taskList = new ArrayList<OrderPhotoUploadTaskInfo>();
        for (OrderPhotoUploadTask task : set) {
            if (task == null) {
                continue;
            }
            OrderPhotoUploadTaskInfo taskInfo = task.getTaskInfo();
            if (taskInfo == null) {
                continue;
            }
            if (orderId.equals(taskInfo.mOrderId)
                    && photoCategoryId.equals(taskInfo.mPhotoCategoryId)
                    && photoActionId.equals(taskInfo.mPhotoActionId)) {
                taskList.add(task.getTaskInfo());
            }
        }
        return taskList;
    }

    /**
     * Returns every task's info, or null for an empty map. Unlike the filtered queries, it does
     * not skip a null info and adds it as it is.
     */
    @Override
    public List<OrderPhotoUploadTaskInfo> getAllTasks() {
        if (tasks == null) {
            return null;
        }
        if (tasks.isEmpty()) {
            return null;
        }
        Collection<OrderPhotoUploadTask> set = tasks.values();
        if (set == null) {
            return null;
        }
        List<OrderPhotoUploadTaskInfo> taskList = new ArrayList<OrderPhotoUploadTaskInfo>();
        for (OrderPhotoUploadTask task : set) {
            if (task == null) {
                continue;
            }
            taskList.add(task.getTaskInfo());
        }
        return taskList;
    }

    /**
     * Finds the task under taskInfo's key and returns the result of its stopSegments. An unknown
     * task, an empty key or any exception gives false. The task stays in the map and its row is
     * not touched.
     */
    @Override
    public boolean stopTask(OrderPhotoUploadTaskInfo taskInfo) {
        try {
            if (taskInfo == null) {
                return false;
            }
            if (!containsTask(taskInfo)) {
                return false;
            }
            if (tasks == null) {
                return false;
            }
            String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            OrderPhotoUploadTask task = tasks.get(key);
            if (task == null) {
                return false;
            }
            return task.stopSegments();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registers a task without starting it. The info is saved to the database before it is put in
     * the map, so a failed save leaves neither. A key already in the map returns false, and unlike
     * startTask no path here broadcasts a failure.
     */
    @Override
    public boolean preAddTask(OrderPhotoUploadTaskInfo taskInfo) {
        try {
            if (taskInfo == null) {
                return false;
            }
            if (containsTask(taskInfo)) {
                return false;
            }
            if (tasks == null) {
                return false;
            }
            String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            boolean saved = saveTaskInfo(taskInfo);
            if (!saved) {
                return false;
            }
            OrderPhotoUploadTask task = new OrderPhotoUploadTask(taskInfo);
            tasks.put(key, task);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * cancelSegments runs before the row and the map entry are removed, and its result is ignored.
     * dao.delete matches the row by its id.
     */
    @Override
    public boolean cancelTask(OrderPhotoUploadTaskInfo taskInfo) {
        try {
            if (taskInfo == null) {
                return false;
            }
            if (!containsTask(taskInfo)) {
                return false;
            }
            if (tasks == null) {
                return false;
            }
            String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            // This must run while the entry is still in the map, because cancelSegments looks the
            // task up by its key.
            cancelSegments(taskInfo);
            OrderPhotoUploadDbHelper dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
            Dao<OrderPhotoUploadTaskInfo, String> dao = dbHelper.getTaskInfoDao();
            int deleteResult = dao.delete(taskInfo);
            OrderPhotoUploadTask task = tasks.remove(key);
            // True if either the row or the map entry existed. For example, a row already deleted
            // (deleteResult 0) with the entry still present counts as cancelled.
            return deleteResult == 1 || task != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Routes a task whose key is already in the map to updateExistingTask and any other task to
     * startTask. Code 10 is used for the null checks here and 99 for an exception. Both go to
     * listeners through failTask, which does nothing for a null info, so a null info only returns
     * false.
     */
    @Override
    public boolean updateTask(OrderPhotoUploadTaskInfo taskInfo) {
        try {
            if (taskInfo == null) {
                failTask(taskInfo, 10);
                return false;
            }
            if (tasks == null) {
                failTask(taskInfo, 10);
                return false;
            }
            if (containsTask(taskInfo)) {
                return updateExistingTask(taskInfo);
            }
            return startTask(taskInfo);
        } catch (Exception e) {
            e.printStackTrace();
            failTask(taskInfo, 99);
        }
        return false;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Runs only while the map is empty, and the order of steps matters. The tables must exist
     * before any query. Infos must load before segments, because loadSegmentInfos attaches
     * segments to tasks already in the map and returns early on an empty map. Pausing comes last,
     * so restored waiting or uploading tasks come back paused.
     */
    public void restoreTasks() {
        if (tasks != null && tasks.isEmpty()) {
            OrderPhotoUploadDbHelper dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
            dbHelper.ensureTablesCreated();
            loadTaskInfos();
            loadSegmentInfos();
            pauseAllInTransaction();
        }
    }

    /**
     * Puts one task into the empty map for each stored info row, keyed the same way as live tasks.
     * Rows with an empty key are skipped, and a later row with the same key replaces the earlier
     * one. A query failure is logged and keeps whatever entries were already added.
     */
    public final void loadTaskInfos() {
        if (tasks != null) {
            if (!tasks.isEmpty()) {
                return;
            }
            OrderPhotoUploadDbHelper dbHelper = null;
            try {
                dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
                Dao<OrderPhotoUploadTaskInfo, String> dao = dbHelper.getTaskInfoDao();
                List<OrderPhotoUploadTaskInfo> taskInfoList = dao.queryForAll();
                if (taskInfoList != null && !taskInfoList.isEmpty()) {
                    for (OrderPhotoUploadTaskInfo taskInfo : taskInfoList) {
                        if (taskInfo == null) {
                            continue;
                        }
                        String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        OrderPhotoUploadTask task = new OrderPhotoUploadTask(taskInfo);
                        tasks.put(key, task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadSegmentInfos() {
        if (tasks == null) {
            return;
        }
        if (tasks.isEmpty()) {
            return;
        }
        OrderPhotoUploadDbHelper dbHelper = null;
        try {
            dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
            Dao<OrderPhotoUploadTaskSegmentInfo, String> dao = dbHelper.getTaskSegmentInfoDao();
            List<OrderPhotoUploadTaskSegmentInfo> segmentInfoList = dao.queryForAll();
            if (segmentInfoList != null && !segmentInfoList.isEmpty()) {
                for (OrderPhotoUploadTaskSegmentInfo segmentInfo : segmentInfoList) {
                    if (segmentInfo == null) {
                        continue;
                    }
                    // The key built from the segment row is looked up in the task map, so a
                    // segment attaches only to a loaded task with that key. A segment with no
                    // matching task is left out of memory but stays in its table.
                    String key = OrderPhotoUploadTablesIdFactory.buildSegmentRecordId(segmentInfo);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    OrderPhotoUploadTask task = tasks.get(key);
                    if (task == null) {
                        continue;
                    }
                    // Skip any segment the task does not accept
                    boolean added = task.addSegment(segmentInfo);
                    if (!added) {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs pauseAllTasks inside one database transaction so that all task and segment updates
     * commit together. It returns false for an empty map or when the transaction throws.
     */
    public final boolean pauseAllInTransaction() {
        if (tasks == null) {
            return false;
        }
        if (tasks.isEmpty()) {
            return false;
        }
        OrderPhotoUploadDbHelper dbHelper = null;
        try {
            dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
            ConnectionSource connectionSource = dbHelper.getConnectionSource();
            TransactionManager transactionManager = new TransactionManager(connectionSource);
            Callable<Boolean> callable = new Callable<Boolean>() {
                public Boolean call() {
                    pauseAll(OrderPhotoUploadManager.this);
                    return Boolean.TRUE;
                }
            };
            return transactionManager.callInTransaction(callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean pauseAll(OrderPhotoUploadManager manager) {
        return manager.pauseAllTasks();
    }

    /**
     * Pauses waiting and uploading tasks both in memory and in their rows. It returns true once
     * the loop finishes, even if no task changed. It returns false for an empty map or an
     * exception, and an exception stops the loop partway through.
     */
    public final boolean pauseAllTasks() {
        if (tasks == null) {
            return false;
        }
        if (tasks.isEmpty()) {
            return false;
        }
        try {
            Collection<OrderPhotoUploadTask> taskList = tasks.values();
            if (taskList == null) {
                return false;
            }
            if (taskList.isEmpty()) {
                return false;
            }
            // Tasks and segments in state 0 or 2 are moved to state 3 and stored
            for (OrderPhotoUploadTask task : taskList) {
                if (task == null) {
                    continue;
                }
                OrderPhotoUploadTaskInfo taskInfo = task.getTaskInfo();
                if (taskInfo == null) {
                    continue;
                }
                boolean updateTaskInfo = false;
                int oldTaskStatus = taskInfo.mTaskState;
                // A task in any other state keeps that state, and its segments are not examined.
                int newTaskStatus = oldTaskStatus;
                if (oldTaskStatus == OrderPhotoUploadTaskState.STATE_WAITING) {
                    newTaskStatus = OrderPhotoUploadTaskState.STATE_PAUSE;
                    updateTaskInfo = true;
                } else if (oldTaskStatus == OrderPhotoUploadTaskState.STATE_UPLOADING) {
                    newTaskStatus = OrderPhotoUploadTaskState.STATE_PAUSE;
                    updateTaskInfo = true;
                }
                if (updateTaskInfo) {
                    // Segments are checked only for a task that is itself being paused. Each
                    // paused segment's state is written to its own row before the task row is
                    // written.
                    OrderPhotoUploadDbHelper dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
                    List<OrderPhotoUploadTaskSegment> segmentList = task.getSegments();
                    if (segmentList != null && segmentList.size() > 0) {
                        for (OrderPhotoUploadTaskSegment segment : segmentList) {
                            if (segment == null) {
                                continue;
                            }
                            OrderPhotoUploadTaskSegmentInfo segmentInfo = segment.getInfo();
                            if (segmentInfo == null) {
                                continue;
                            }
                            int oldSegmentStatus = segmentInfo.mTaskSegmentState;
                            int newSegmentStatus = OrderPhotoUploadTaskState.STATE_PAUSE;
                            boolean updateSegmentInfo = false;
                            if (oldSegmentStatus == OrderPhotoUploadTaskState.STATE_WAITING) {
                                newSegmentStatus = OrderPhotoUploadTaskState.STATE_PAUSE;
                                updateSegmentInfo = true;
                            } else if (oldSegmentStatus == OrderPhotoUploadTaskState.STATE_UPLOADING) {
                                newSegmentStatus = OrderPhotoUploadTaskState.STATE_PAUSE;
                                updateSegmentInfo = true;
                            }
                            if (updateSegmentInfo) {
                                segmentInfo.mTaskSegmentState = newSegmentStatus;
                                Dao<OrderPhotoUploadTaskSegmentInfo, String> segmentInfoDao = dbHelper.getTaskSegmentInfoDao();
                                segmentInfoDao.update(segmentInfo);
                            }
                        }
                    }
                    // The in-memory info is changed before its row is updated, so memory and table
                    // hold the same state.
                    taskInfo.mTaskState = newTaskStatus;
                    Dao<OrderPhotoUploadTaskInfo, String> taskInfoDao = dbHelper.getTaskInfoDao();
                    taskInfoDao.update(taskInfo);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tells whether a task is registered under this info's key; an empty key gives false.
     */
    public final boolean containsTask(OrderPhotoUploadTaskInfo taskInfo) {
        if (tasks == null) {
            return false;
        }
        String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return tasks.containsKey(key);
    }

    /**
     * Asks the registered task to cancel its segments and returns that result. An unknown task, an
     * empty key or an exception gives false.
     */
    public boolean cancelSegments(OrderPhotoUploadTaskInfo taskInfo) {
        try {
            if (taskInfo == null) {
                return false;
            }
            if (!containsTask(taskInfo)) {
                return false;
            }
            if (tasks == null) {
                return false;
            }
            String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            OrderPhotoUploadTask task = tasks.get(key);
            if (task == null) {
                return false;
            }
            return task.cancelSegments();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a task that is not yet in the map: it validates, saves the row (code 12 on failure),
     * puts the task in the map, then calls startUpload. The entry is added before the upload
     * starts and stays even if startUpload returns false, in which case the info is marked failed
     * with code 10. Code 10 also covers null, duplicate and missing-map cases, 11 an empty key,
     * and 99 an exception.
     */
    public final boolean startTask(OrderPhotoUploadTaskInfo taskInfo) {
        try {
            if (taskInfo == null) {
                failTask(taskInfo, 10);
                return false;
            }
            if (containsTask(taskInfo)) {
                failTask(taskInfo, 10);
                return false;
            }
            if (tasks == null) {
                failTask(taskInfo, 10);
                return false;
            }
            String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
            if (TextUtils.isEmpty(key)) {
                failTask(taskInfo, 11);
                return false;
            }
            boolean saved = saveTaskInfo(taskInfo);
            if (!saved) {
                failTask(taskInfo, 12);
                return false;
            }
            OrderPhotoUploadTask task = new OrderPhotoUploadTask(taskInfo);
            tasks.put(key, task);
            boolean result = task.startUpload();
            if (!result) {
                failTask(taskInfo, 10);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            failTask(taskInfo, 99);
        }
        return false;
    }

    /**
     * Refreshes a registered task with new upload fields and restarts it. The incoming info is
     * written to the table first, so the row is replaced even when a later check fails. The task
     * must report isUploadable (otherwise code 13) and must have an info (otherwise code 14, also
     * used for a missing task). Then startUpload runs, and code 10 marks it returning false.
     */
    public final boolean updateExistingTask(OrderPhotoUploadTaskInfo taskInfo) {
        try {
            if (taskInfo == null) {
                failTask(taskInfo, 10);
                return false;
            }
            if (!containsTask(taskInfo)) {
                failTask(taskInfo, 10);
                return false;
            }
            if (tasks == null) {
                failTask(taskInfo, 10);
                return false;
            }
            String key = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
            if (TextUtils.isEmpty(key)) {
                failTask(taskInfo, 11);
                return false;
            }
            boolean saved = saveTaskInfo(taskInfo);
            if (!saved) {
                failTask(taskInfo, 12);
                return false;
            }
            OrderPhotoUploadTask task = tasks.get(key);
            if (task == null) {
                failTask(taskInfo, 14);
                return false;
            }
            boolean canUpdateToken = task.isUploadable();
            if (!canUpdateToken) {
                failTask(taskInfo, 13);
                return false;
            }
            OrderPhotoUploadTaskInfo oldTaskInfo = task.getTaskInfo();
            if (oldTaskInfo == null) {
                failTask(taskInfo, 14);
                return false;
            }
            // Only these six fields come from the incoming info. Every other field of the info the
            // task already holds, such as its ids and state, stays as it was.
            oldTaskInfo.mPhotoUploadToken = taskInfo.mPhotoUploadToken;
            oldTaskInfo.mPhotoUploadId = taskInfo.mPhotoUploadId;
            oldTaskInfo.mUploadServerHost = taskInfo.mUploadServerHost;
            oldTaskInfo.mUploadBucket = taskInfo.mUploadBucket;
            oldTaskInfo.mUploadObjectKey = taskInfo.mUploadObjectKey;
            oldTaskInfo.mMediaType = taskInfo.mMediaType;
            boolean result = task.startUpload();
            if (!result) {
                failTask(taskInfo, 10);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            failTask(taskInfo, 99);
        }
        return false;
    }

    /**
     * Replaces the stored row for this info, and rejects an empty mRecordId before any database
     * access. The delete and the create run in one transaction under dbLock. If create throws, the
     * delete is rolled back, the old row remains, and the exception is logged with false returned.
     */
    public final boolean saveTaskInfo(final OrderPhotoUploadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(taskInfo.mRecordId)) {
            return false;
        }
        boolean result = false;
        synchronized (dbLock) {
            try {
                OrderPhotoUploadDbHelper dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
                ConnectionSource connectionSource = dbHelper.getConnectionSource();
                TransactionManager transactionManager = new TransactionManager(connectionSource);
                result = transactionManager.<Boolean>callInTransaction(
                        () -> callReplaceTaskInfo(taskInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Adapter that lets the transaction lambda in saveTaskInfo call replaceTaskInfo.
     */
    public final Boolean callReplaceTaskInfo(OrderPhotoUploadTaskInfo taskInfo) throws Exception {
        return replaceTaskInfo(taskInfo);
    }

    /**
     * Deletes each row whose record_id column equals mRecordId, then inserts the info, and returns
     * true when create reports at least one row. The pair is atomic only inside saveTaskInfo's
     * transaction. A null DAO returns false without touching the table.
     */
    public final boolean replaceTaskInfo(OrderPhotoUploadTaskInfo taskInfo) throws Exception {
        OrderPhotoUploadDbHelper dbHelper = OrderPhotoUploadDbHelper.getDefaultInstance();
        Dao<OrderPhotoUploadTaskInfo, String> dao = dbHelper.getTaskInfoDao();
        if (dao == null) {
            return false;
        }

        DeleteBuilder<OrderPhotoUploadTaskInfo, String> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("record_id", taskInfo.mRecordId);
        deleteBuilder.delete();

        int createResult = dao.create(taskInfo);
        return createResult > 0;
    }

    /**
     * Sets the info's state to failed and stores the error code on that same object, then
     * broadcasts it; a null info is ignored and nothing is broadcast. The row is not saved here.
     */
    public final void failTask(OrderPhotoUploadTaskInfo taskInfo, int errorCode) {
        if (taskInfo == null) {
            return;
        }
        taskInfo.mTaskState = OrderPhotoUploadTaskState.STATE_FAIL;
        taskInfo.mErrorCode = errorCode;
        broadcastTaskChanged(taskInfo);
    }

    /**
     * Sends the info to each registered listener. A listener that throws, for example because its
     * process died, is logged and skipped so the others still get the call. finishBroadcast must
     * follow beginBroadcast before another broadcast can begin, and broadcastLock enforces that.
     */
    public void broadcastTaskChanged(OrderPhotoUploadTaskInfo taskInfo) {
        if (listeners == null) {
            return;
        }
        synchronized (broadcastLock) {
            int N = listeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IOnUploadTaskEventListener listener = listeners.getBroadcastItem(i);
                if (listener != null) {
                    try {
                        listener.onTaskChanged(taskInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            listeners.finishBroadcast();
            OrderPhotoUploadTaskLog.logMessage("onUploadTaskStateChange");
        }
    }

    /**
     * Uses the same locked loop as broadcastTaskChanged but passes an event name and a properties
     * string through onResult.
     */
    public void broadcastResult(String eventName, String properties) {
        if (listeners == null) {
            return;
        }
        synchronized (broadcastLock) {
            int N = listeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IOnUploadTaskEventListener listener = listeners.getBroadcastItem(i);
                if (listener != null) {
                    try {
                        listener.onResult(eventName, properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            listeners.finishBroadcast();
            OrderPhotoUploadTaskLog.logMessage("onAnalysisEvent");
        }
    }
}
