/*
 * Lets a user pick and upload photos for one order category, backed by a bound upload service that
 * stores and runs the upload tasks. On start it reads the order and category from the intent,
 * binds the service, fetches the category's actions and labels from the server, and merges tasks
 * the service already holds into each label's photo list. An upload gathers unfinished photos into
 * shared maps, gets server tokens for new photos or rechecks existing tokens, then hands photos
 * with valid tokens to the service. Service callbacks advance a shared counter that drives a
 * progress dialog. Leaving with unfinished photos offers to save them as service tasks first.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.R;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.model.Category;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.model.UploadPhotoToken;
import com.zentaFen.feature.orderphoto.model.UploadPhotoTokenData;
import com.zentaFen.model.NetworkEvent;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.util.AppUtils;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.framework.concurrent.Task;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.FileIOUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ResourceUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.order.photo.aidl.IOnUploadTaskEventListener;
import com.calneno.order.photo.aidl.IOrderPhotoUploadManager;
import com.calneno.order.photo.aidl.OrderPhotoUploadService;
import com.calneno.order.photo.database.OrderPhotoUploadTablesIdFactory;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderPhotoUploadActivity extends BaseAppActivity {

    /**
     * The three keys link the extras written by newIntent to the ones read back in
     * onBeforSetContentView, so both sides must use the same values.
     */
    private static final String ORDER_ID_KEY = "order_id";
    private static final String CATEGORY_ID_KEY = "category_id";
    private static final String CATEGORY_NAME_KEY = "category_name";
    private static final String LOG_TAG = "TagOrderPhotoUploadActivity";
    /**
     * Order id sent with each server request and stamped on every service task. It stays null when
     * the intent carried no order id.
     */
    private String orderId;
    private String categoryId;
    private String categoryName;
    private ImageView backButton;
    private ImageView topbarRightView;
    private View netErrorView;
    private RecyclerView recyclerView;
    private TextView uploadButton;
    private BottomNavigationView bottomNavigation;
    private SectionItemDecoration sectionDecoration;
    private DividerItemDecoration dividerDecoration;
    private OrderPhotoUploadAdapter adapter;
    /**
     * Category returned by the server, whose actions and labels buildLabelPhotos walks. It is null
     * until the request succeeds.
     */
    private Category category;
    private OrderPhotoLabelDataViewModel viewModel;
    /**
     * Service proxy, set in onServiceConnected and cleared on disconnect or binder death. The call
     * sites either check isUploadServiceAlive first or wrap the call in a catch.
     */
    private IOrderPhotoUploadManager uploadManager;
    /**
     * Photos of the batch counted as done, whether uploaded or not; divided by allPhotos.size()
     * for progress. Atomic, because background tasks and service callbacks add to it at once.
     */
    private final AtomicInteger uploadedCount = new AtomicInteger();
    /**
     * Built by showNotWifiDialog. Its buttons dismiss the dialog through this field, so only the
     * most recently built dialog is reachable.
     */
    private AlertDialog notWifiDialog;
    /**
     * Created lazily by updateProgress the first time it runs while the screen is on top, then
     * reused for later uploads.
     */
    private UploadProgressDialog progressDialog;
    /**
     * True from startUploadTasks until the progress dialog is dismissed, or until progress reaches
     * 100 with no dialog showing; collectPhotos also clears it. Network changes cancel tasks only
     * while it is set.
     */
    private boolean uploading;
    /**
     * Set when the service accepted at least one task or a server delete returned code 0. goBack
     * then reports RESULT_OK to the caller.
     */
    private boolean resultChanged;
    /**
     * Every label of the category in display order, shared by the adapter and both decorations.
     * Only buildLabelPhotos appends to it.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Photos of the current batch keyed by record id, filled by collectPhotos. Its size is the
     * progress denominator, and the listener ignores records that are not in it.
     */
    private final ConcurrentMap<String, UploadPhoto> allPhotos = new ConcurrentHashMap<>();
    /**
     * Batch photos that already carry a token, keyed by that token so fetchTokens can match server
     * answers back to photos.
     */
    private final ConcurrentMap<String, UploadPhoto> tokenPhotos = new ConcurrentHashMap<>();
    /**
     * Batch photos without a token, keyed by record id. They need fresh tokens before the service
     * can take them.
     */
    private final ConcurrentMap<String, UploadPhoto> pendingPhotos = new ConcurrentHashMap<>();
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadManager = IOrderPhotoUploadManager.Stub.asInterface(service);
            try {
                // linkToDeath makes deathRecipient run if the service process dies, and that
                // handler binds again.
                uploadManager.asBinder().linkToDeath(deathRecipient, 0);
                // Removing the listener before adding it means a reconnect starts from a single
                // registration made here.
                unregisterListener();
                registerListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LOG.d(LOG_TAG, "onServiceConnected. thread " + Thread.currentThread().getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregistering happens while the proxy is still set, because unregisterListener
            // returns false once uploadManager is null.
            unregisterListener();
            uploadManager = null;
            LOG.d(LOG_TAG, "onServiceDisconnected. thread " + Thread.currentThread().getName());
        }
    };
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            LOG.d(LOG_TAG, "binderDied. thread " + Thread.currentThread().getName());
            if (uploadManager != null) {
                uploadManager.asBinder().unlinkToDeath(deathRecipient, 0);
                unregisterListener();
                uploadManager = null;
            }
            bindUploadService();
        }
    };

    /**
     * Callbacks the service makes about its tasks. They can arrive off the main thread, so all UI
     * work is posted with runOnUiThread.
     */
    private final IOnUploadTaskEventListener taskEventListener = new IOnUploadTaskEventListener.Stub() {

        // Skips the update when no batch is collected, which calcProgress reports as -1.
        private void refreshProgress() {
            int progress = calcProgress();
            if (progress > -1) {
                updateProgress(progress);
            }
        }

        @Override
        public void onTrackEvent(String eventName, String properties) throws RemoteException {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            SensorsManager.getInstance().trackEvent(eventName, properties);
        }

        @Override
        public void onUploadTaskStateChange(OrderPhotoUploadTaskInfo info) throws RemoteException {
            // Callbacks after the screen is destroyed, or while no batch exists, are ignored. A
            // record id that is not in allPhotos belongs to no photo of this batch.
            if (isDestroyed() || allPhotos.size() <= 0) {
                return;
            }
            UploadPhoto photo = allPhotos.get(info.mRecordId);
            if (null == photo) {
                return;
            }
            // States 1, 3, 4 and 5 end a task here; any other state only reaches the log below.
            boolean isTaskCompleted = 4 == info.mTaskState
                    || 3 == info.mTaskState
                    || 1 == info.mTaskState
                    || 5 == info.mTaskState;
            if (isTaskCompleted) {
                // The photo's previous status decides whether this is its first end report. A
                // repeat callback for a photo already in one of those states is not counted again:
                // with 4 photos, two reports for the same record move the counter from 0 to 1, not
                // 2.
                boolean isPhotoCompleted = 4 == photo.status
                        || 3 == photo.status
                        || 1 == photo.status
                        || 5 == photo.status;
                if (!isPhotoCompleted) {
                    uploadedCount.incrementAndGet();
                }

                // Caps the counter at the batch size, since uploadPhotos and the token error path
                // also add to it. With 4 photos, a count of 5 becomes 4, so progress stays at 100.
                if (uploadedCount.get() > allPhotos.size()) {
                    uploadedCount.set(allPhotos.size());
                }

                // Copies the service's URL and timings onto the photo so the adapter and
                // writeUploadLog can see them.
                photo.url = info.mPhotoUploadSuccessUrl;
                photo.uploadTimeStart = info.mPhotoUploadTimeStart;
                photo.uploadTimeEnd = info.mPhotoUploadTimeEnd;

                // a returned URL also counts as a successful upload
                if (4 == info.mTaskState
                        || !TextUtils.isEmpty(photo.url)) {
                    photo.status = 4;
                } else {
                    photo.status = info.mTaskState;
                }

                // Progress is computed and shown on the UI thread, so the dialog and adapter are
                // touched only there.
                runOnUiThread(() -> refreshProgress());
            }

            LOG.d(LOG_TAG, "RecordId = " + info.mRecordId + ", TaskState = " + OrderPhotoUploadTaskState.getStateName(info.mTaskState) + ", TaskProgress = " + info.mTaskProgress);
            LOG.d(LOG_TAG, "onUploadTaskStateChange. thread " + Thread.currentThread().getName());
        }
    };

    /**
     * Returns whether the service accepted the listener. It returns false when the binder is gone
     * or the call throws.
     */
    private boolean registerListener() {
        if (!isUploadServiceAlive()) {
            return false;
        }
        try {
            return uploadManager.registerListener(taskEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives the integer percentage of the batch counted as done, or -1 when no batch is collected.
     * For example, 3 of 8 gives 300 / 8 = 37, and the result is 100 only when the counter equals
     * the batch size.
     */
    private int calcProgress() {
        int progress = -1;
        int total = allPhotos.size();
        if (total > 0) {
            progress = uploadedCount.get() * 100 / total;
        }
        return progress;
    }

    /**
     * The upload button passes manualTriggered true, so the batch is rebuilt from the labels. The
     * not-Wi-Fi dialog opened from the button calls back with false, reusing the batch already
     * collected.
     */
    private void startUpload(boolean manualTriggered, boolean showDialogIfNotWifi) {
        if (manualTriggered) {
            collectPhotos();
            // With nothing unfinished to send, only a toast is shown and no network check runs.
            if (allPhotos.isEmpty()) {
                showToastRes(R.string.order_photo_upload_no_photo);
                return;
            }
        }

        if (!checkNetwork()) {
            return;
        }

        // On a non-Wi-Fi connection the dialog asks first. Its continue button calls back here
        // with showDialogIfNotWifi false, so it starts the tasks directly.
        if (showDialogIfNotWifi && !NetworkUtils.isWifiConnected()) {
            showNotWifiDialog(false);
        } else {
            startUploadTasks();
        }
    }

    /**
     * Records pending photos as service tasks without starting them; saveAndExit uses this. The
     * progress dialog is hidden on each early exit because saveAndExit showed it.
     */
    private void preAddPhotos(ConcurrentMap<String, UploadPhoto> pendingPhotos) {
        if (isDestroyed() || !checkNetwork()) {
            hideProgressDialog();
            return;
        }

        if (!isUploadServiceAlive()) {
            hideProgressDialog();
            return;
        }

        OrderPhotoUploadActivity activity = this;
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                boolean preAddResult = false;
                // Each photo with a valid token becomes a task carrying its current status. A
                // failure on one photo is logged and the loop goes on to the next.
                for (Map.Entry<String, UploadPhoto> entry : pendingPhotos.entrySet()) {
                    UploadPhoto photo = entry.getValue();
                    try {
                        preAddResult = false;
                        if (photo.isValidToken) {
                            OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                            info.mOrderId = orderId;
                            info.mPhotoCategoryId = photo.categoryId;
                            info.mPhotoActionId = photo.actionId;
                            info.mPhotoLabelId = photo.labelId;
                            info.mPhotoImportTime = photo.getImportTime();
                            info.mPhotoPath = photo.path;
                            info.mPhotoTakeTime = photo.timeShot;
                            info.mPhotoTakePlace = photo.address;
                            info.mPhotoTakeLatitude = photo.latitude;
                            info.mPhotoTakeLongitude = photo.longitude;
                            info.mPhotoTakeName = photo.getName();
                            info.mPhotoUploadToken = photo.token;
                            info.mPhotoUploadId = photo.id;
                            info.mTaskState = photo.status;
                            preAddResult = uploadManager.preAddTask(info);
                        }
                    } catch (Exception exception) {
                        LOG.e(LOG_TAG, "UploadPhoto pre add failed!", exception);
                    }
                    LOG.d(LOG_TAG, "UploadPhoto pre add = " + preAddResult);
                }
                return false;
            }
        };

        // The binder calls run in the background. onPreAddFinished then closes the dialog and
        // leaves, whatever each preAddTask returned.
        Task.create(task).setResultCallback((IResultCallback<Boolean>) result -> activity.onPreAddFinished(result))
                .inBackground()
                .execute();
    }

    /**
     * Adds one service task per photo with a valid token. It reports through onUploadFinished
     * whether any task was accepted.
     */
    private void uploadPhotos(ConcurrentMap<String, UploadPhoto> readyPhotos) {
        if (isDestroyed() || !checkNetwork()) {
            return;
        }

        if (!isUploadServiceAlive()) {
            return;
        }

        OrderPhotoUploadActivity activity = this;
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                boolean anyTaskAdded = false;
                for (Map.Entry<String, UploadPhoto> entry : readyPhotos.entrySet()) {
                    UploadPhoto photo = entry.getValue();
                    boolean prepareResult;
                    try {
                        if (photo.isValidToken) {
                            OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                            info.mOrderId = orderId;
                            info.mPhotoCategoryId = photo.categoryId;
                            info.mPhotoActionId = photo.actionId;
                            info.mPhotoLabelId = photo.labelId;
                            info.mPhotoImportTime = photo.getImportTime();
                            info.mPhotoPath = photo.path;
                            info.mPhotoTakeTime = photo.timeShot;
                            info.mPhotoTakePlace = photo.address;
                            info.mPhotoTakeLatitude = photo.latitude;
                            info.mPhotoTakeLongitude = photo.longitude;
                            info.mPhotoTakeName = photo.getName();
                            info.mPhotoUploadToken = photo.token;
                            info.mPhotoUploadId = photo.id;
                            prepareResult = uploadManager.addTask(info);
                        } else {
                            prepareResult = false;
                        }
                    } catch (Exception exception) {
                        LOG.e(LOG_TAG, "UploadPhoto result failed!", exception);
                        prepareResult = false;
                    }
                    // An accepted photo gets status 2 and is counted later by the listener. A
                    // photo that is refused, throws, or has no valid token counts as done at once,
                    // so progress can still reach 100. For 5 photos with 2 refused, the counter
                    // gains 2 here and the other 3 come from callbacks.
                    if (prepareResult) {
                        anyTaskAdded = true;
                        photo.status = 2;
                    } else {
                        uploadedCount.incrementAndGet();
                    }
                    LOG.d(LOG_TAG, "UploadPhoto result = " + prepareResult);
                }
                return anyTaskAdded;
            }
        };

        Task.create(task).setResultCallback((IResultCallback<Boolean>) result -> activity.onUploadFinished(result))
                .inBackground()
                .execute();
    }

    /**
     * Extras are written only for a non-empty order id, so a missing order id also drops the
     * category id and name.
     */
    public static Intent newIntent(Context context, String orderId, String categoryId, String categoryName) {
        Intent intent = new Intent(context, OrderPhotoUploadActivity.class);

        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra(ORDER_ID_KEY, orderId);
            intent.putExtra(CATEGORY_ID_KEY, categoryId);
            intent.putExtra(CATEGORY_NAME_KEY, categoryName);
        }

        return intent;
    }

    /**
     * Copies category, action and label ids down to every label, merges the service's stored tasks
     * into each label's photo list, then fits that list to the label's maximum. Labels are
     * appended to this.labels and the views are refreshed. A category without actions shows the
     * network error view instead.
     */
    private void buildLabelPhotos() {
        // A category without an order id takes the one from the intent.
        if (TextUtils.isEmpty(category.orderId)) {
            category.orderId = orderId;
        }
        List<Action> actions = category.actions;
        if (actions != null && !actions.isEmpty()) {
            for (int i = 0; i < actions.size(); i++) {
                Action action = actions.get(i);
                action.categoryId = category.categoryId;
                action.categoryName = category.categoryName;
                List<Label> labels = action.labels;
                if (labels != null && !labels.isEmpty()) {
                    for (int j = 0; j < labels.size(); j++) {
                        Label label = labels.get(j);
                        label.categoryId = action.categoryId;
                        label.categoryName = action.categoryName;
                        label.actionId = action.actionId;
                        label.actionName = action.actionName;
                        // label.section holds the action name, so all labels of one action share a
                        // section.
                        label.section = label.actionName;
                        if (label.photos == null) {
                            label.photos = new ArrayList<>();
                        }
                        final List<UploadPhoto> photos = label.photos;
                        try {
                            // The service is bound asynchronously. If it is not connected when the
                            // category arrives, this query throws into the catch below, and the
                            // label keeps only the photos it already had.
                            List<OrderPhotoUploadTaskInfo> taskInfoList = uploadManager.queryTasks(orderId, label.categoryId, label.actionId, label.labelId);
                            if (taskInfoList != null && taskInfoList.size() > 0) {
                                for (int t = 0; t < taskInfoList.size(); t++) {
                                    OrderPhotoUploadTaskInfo taskInfo = taskInfoList.get(t);
                                    UploadPhoto photo = new UploadPhoto();
                                    // Tasks stored in state 0 or 2 are loaded with state 5, both
                                    // on the task info and on the photo; every other state is kept
                                    // as is.
                                    if (2 == taskInfo.mTaskState
                                            || 0 == taskInfo.mTaskState) {
                                        taskInfo.mTaskState = 5;
                                        photo.status = 5;
                                    } else {
                                        photo.status = taskInfo.mTaskState;
                                    }
                                    photo.orderId = category.orderId;
                                    photo.categoryId = label.categoryId;
                                    photo.actionId = label.actionId;
                                    photo.labelId = label.labelId;
                                    photo.timeImport = String.valueOf(taskInfo.mPhotoImportTime);
                                    photo.id = taskInfo.mPhotoUploadId;
                                    photo.token = taskInfo.mPhotoUploadToken;
                                    photo.isValidToken = true;
                                    // When the label already holds an equal photo, as judged by
                                    // UploadPhoto.equals, the stored task is deleted from the
                                    // service. Otherwise the photo is filled from the task and
                                    // added.
                                    if (photos.contains(photo)) {
                                        uploadManager.deleteTask(taskInfo);
                                    } else {
                                        photo.name = label.labelName;
                                        photo.timeShot = taskInfo.mPhotoTakeTime;
                                        photo.longitude = taskInfo.mPhotoTakeLongitude;
                                        photo.latitude = taskInfo.mPhotoTakeLatitude;
                                        photo.address = taskInfo.mPhotoTakePlace;
                                        photo.path = taskInfo.mPhotoPath;
                                        photo.url = taskInfo.mPhotoUploadSuccessUrl;
                                        photos.add(photo);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Adds one placeholder when the label still has room for more photos.
                        if (photos.size() < label.getMaxPhotoCount()) {
                            photos.add(UploadPhoto.newPlaceholder(label));
                        }
                        // Keeps the first getMaxPhotoCount entries and removes the rest from the
                        // list only, not from the service. With a maximum of 3, two photos get a
                        // placeholder and all three entries stay, while five photos lose the last
                        // two.
                        int t = 0;
                        Iterator<UploadPhoto> iterator = photos.iterator();
                        while (iterator.hasNext()) {
                            UploadPhoto next = iterator.next();
                            if (t < label.getMaxPhotoCount()) {
                                // A kept entry with status -100 is set to 4. Every kept entry also
                                // takes the screen's order, category, action and label ids.
                                if (-100 == next.status) {
                                    next.status = 4;
                                }
                                next.orderId = category.orderId;
                                next.categoryId = category.categoryId;
                                next.actionId = action.actionId;
                                next.labelId = label.labelId;
                            } else {
                                iterator.remove();
                            }

                            t++;
                        }
                        this.labels.add(label);
                    }
                }
            }

            OrderPhotoUploadActivity activity = this;
            // Posted with runOnUiThread so the views are updated on the UI thread, whichever
            // thread ran this method.
            runOnUiThread(() -> activity.refreshDecorations());
        } else {
            showNetErrorLater();
        }
    }

    /**
     * True only while a proxy exists and its binder reports the service process alive.
     */
    private boolean isUploadServiceAlive() {
        return uploadManager != null && uploadManager.asBinder().isBinderAlive();
    }

    /**
     * This is the last step of saveAndExit: it closes the saving dialog and leaves the screen.
     */
    private void onPreAddFinished(Boolean result) {
        hideProgressDialog();
        goBack();
    }

    /**
     * A positive progress goes through updateProgress, which also refreshes the adapter. At 0 or
     * -1, only the list is redrawn.
     */
    private void onUploadFinished(Boolean result) {
        int progress = calcProgress();
        if (progress > 0) {
            updateProgress(progress);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (result) {
            resultChanged = true;
        }
    }

    /**
     * All three share the same labels list, so they show the same sections and photos.
     */
    private void refreshDecorations() {
        sectionDecoration.setData(labels);
        dividerDecoration.setData(labels);
        adapter.setData(labels);
    }

    private static void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Appends a per-photo report of the batch to a log file. When the screen is on top, it also
     * toasts the summary. The time span runs from the smallest start to the largest end: starts
     * 100 and 150 with ends 400 and 300 give 400 - 100 = 300 ms. A running value of 0 counts as
     * unset, so a start of 0 is replaced by the next photo's start.
     */
    private void writeUploadLog() {
        final String fileName = "upload_photos_log.txt";
        File file = new File(AppDirUtils.getLogDir(), fileName);

        long uploadTimeStart = 0;
        long uploadTimeEnd = 0;
        int successCount = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("------------------------begin------------------------\n");

        for (Map.Entry<String, UploadPhoto> entry : allPhotos.entrySet()) {
            UploadPhoto photo = entry.getValue();
            if (uploadTimeStart == 0 || uploadTimeStart > photo.uploadTimeStart) {
                uploadTimeStart = photo.uploadTimeStart;
            }
            if (uploadTimeEnd == 0 || uploadTimeEnd < photo.uploadTimeEnd) {
                uploadTimeEnd = photo.uploadTimeEnd;
            }
            if (4 == photo.status) {
                successCount++;
            }
            sb.append("名称: ").append(photo.name);
            sb.append(" -- 状态: ").append(UploadPhoto.statusToString(photo.status));
            sb.append(" -- 开始时间: ").append(photo.uploadTimeStart);
            sb.append(" -- 结束时间: ").append(photo.uploadTimeEnd);
            sb.append(" -- 耗时: ").append(photo.uploadTimeEnd - photo.uploadTimeStart);
            sb.append("\n");
        }
        String msg = "本次上传图片count: " + allPhotos.size() + "\n"
                + "成功: " + successCount + "\n"
                + "耗时(ms): " + (uploadTimeEnd - uploadTimeStart) + "\n"
                + "更详细的图片上传日志已保存到本地文件: " + file.getAbsolutePath();

        sb.append(msg).append("\n");
        sb.append("------------------------end------------------------\n");

        // The true flag appends, so reports from earlier batches stay in the file.
        FileIOUtils.writeFileFromString(file, sb.toString(), true);

        if (isOnTop()) {
            // The toast is posted to the UI thread because writeLogAsync runs this method on a
            // plain thread.
            runOnUiThread(() -> showToast(msg));
        }
    }

    private void onRetryClick(View v) {
        checkNetworkAndLoad();
    }

    /**
     * Inflates the error stub only once and wires its retry button, which reruns the network check
     * and the category load.
     */
    private void showNetError() {
        recyclerView.setVisibility(View.GONE);
        bottomNavigation.setVisibility(View.GONE);
        if (null == netErrorView) {
            netErrorView = ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
            findViewById(R.id.tv_retry).setOnClickListener(v -> onRetryClick(v));
        }
        netErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Keep saves the unfinished photos as service tasks before leaving.
     */
    private void onKeepClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        saveAndExit();
    }

    /**
     * Abandon leaves without saving anything.
     */
    private void onAbandonClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        goBack();
    }

    /**
     * delayed is passed on as manualTriggered. It is true when the dialog came from a network
     * change, so the batch is collected again. It is false when the dialog came from the upload
     * button, so the existing batch is reused.
     */
    private void onContinueUploadClick(boolean delayed, View view) {
        notWifiDialog.dismiss();
        startUpload(delayed, false);
    }

    private void onCancelUploadClick(View view) {
        notWifiDialog.dismiss();
    }

    /**
     * Dismissing fires onProgressDismissed, which clears uploading; the result toast follows.
     */
    private void onProgressDone() {
        progressDialog.dismiss();
        showUploadResultToast();
    }

    private void onProgressDismissed(DialogInterface dialog) {
        uploading = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancelling the dialog cancels all tasks in the service.
     */
    private void onProgressCancelled(DialogInterface dialog) {
        cancelUploadTasks();
    }

    /**
     * A response without actions is treated like a network error. The name from the intent
     * replaces the server's category name.
     */
    private void requestUploadCategory() {
        NetServerApi.getInstance().requestOrderPhotoCategory(this.orderId, this.categoryId, new NetResponseListener3<Response<Category>>() {
            @Override
            public void onError(NetResponse<Response<Category>> response) {
                showNetErrorLater();
            }

            @Override
            public void onSuccess(NetResponse<Response<Category>> response) {
                Category source = response.getResponse().getData();
                if (source == null || source.actions == null || source.actions.isEmpty()) {
                    showNetErrorLater();
                    return;
                }
                source.categoryName = categoryName;
                category = source;
                buildLabelPhotos();
            }
        });
    }

    /**
     * With no connection, only the error view is shown. Otherwise the list and bottom bar are
     * restored before the category request is sent.
     */
    private void checkNetworkAndLoad() {
        if (!NetworkUtils.isConnected()) {
            showNetErrorLater();
            return;
        }

        if (netErrorView != null) {
            netErrorView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        bottomNavigation.setVisibility(View.VISIBLE);

        requestUploadCategory();
    }

    /**
     * Builds the category from a bundled asset JSON instead of the server, then runs the same
     * label building.
     */
    private void loadLocalCategory() {
        String json = ResourceUtils.readAssetsToString("order_photo_list.json");
        Response<Category> response = new Gson().fromJson(json, new TypeToken<Response<Category>>() {
        }.getType());
        category = response.getData();
        buildLabelPhotos();
    }

    /**
     * Runs on an EventBus background thread. It removes the photo through the view model, then
     * deletes the matching service task by the record id that fillRecordId derives. If the removed
     * photo has no server id, the labels are searched for an equal photo to supply one. The server
     * copy is deleted only when an id is found.
     */
    private void deletePhoto(MediaViewerDataItem dataItem) {
        UploadPhoto newValue = viewModel.removePhoto(this, dataItem, mContext);
        UploadPhoto candidate = newValue;
        try {
            OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
            info.mOrderId = orderId;
            info.mPhotoCategoryId = newValue.categoryId;
            info.mPhotoActionId = newValue.actionId;
            info.mPhotoLabelId = newValue.labelId;
            info.mPhotoImportTime = newValue.getImportTime();
            info.mPhotoPath = newValue.path;
            info.mPhotoTakeName = newValue.getName();
            info.mPhotoUploadId = newValue.id;
            OrderPhotoUploadTablesIdFactory.fillRecordId(info);
            LOG.d(LOG_TAG, "deleteOrderPhoto --> native --> " + uploadManager.deleteTask(info));
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(LOG_TAG, "deleteOrderPhoto --> native --> Exception", e);
        }

        if (TextUtils.isEmpty(candidate.id)) {
            candidate = null;
            for (int i = 0; i < labels.size(); i++) {
                Label label = labels.get(i);
                List<UploadPhoto> photoList = label.photos;
                if (photoList != null && photoList.size() > 0) {
                    int index = label.photos.indexOf(newValue);
                    if (index > -1) {
                        candidate = label.photos.get(index);
                        break;
                    }
                }
            }
        }
        if (candidate != null && !TextUtils.isEmpty(candidate.id)) {
            NetServerApi.getInstance().deleteOrderPhoto(candidate.id, new NetResponseListener3<Response<JsonElement>>() {
                @Override
                public void onError(NetResponse<Response<JsonElement>> response) {
                    LOG.d(LOG_TAG, "deleteOrderPhoto --> network --> onError");
                }

                @Override
                public void onSuccess(NetResponse<Response<JsonElement>> response) {
                    // Only response code 0 marks the result as changed, so that goBack reports
                    // RESULT_OK.
                    if (response.getResponse().getCode() == 0) {
                        resultChanged = true;
                    }
                    LOG.d(LOG_TAG, "deleteOrderPhoto --> network --> onSuccess --> " + response.getRawResponse());
                }
            });
        }

    }

    /**
     * Returns whether the service removed the listener. It returns false when the binder is gone
     * or the call throws.
     */
    private boolean unregisterListener() {
        if (!isUploadServiceAlive()) {
            return false;
        }
        try {
            return uploadManager.unregisterListener(taskEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the log on a new thread; an empty batch writes nothing.
     */
    private void writeLogAsync() {
        if (allPhotos.isEmpty()) {
            return;
        }
        OrderPhotoUploadActivity activity = this;
        new Thread(() -> activity.writeUploadLog()).start();
    }

    private void showNetErrorLater() {
        runOnUiThread(() -> showNetError());
    }

    /**
     * Uses the same filter as collectPhotos: every status except 4 and -2 counts as unsaved. It
     * returns true after showing the keep-or-abandon dialog, which tells onBackPressed to stop.
     */
    private boolean confirmExitIfUnsaved() {
        List<UploadPhoto> unsavedPhotos = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            List<UploadPhoto> photoList = labels.get(i).photos;
            for (int j = 0; j < photoList.size(); j++) {
                UploadPhoto photo = photoList.get(j);
                if (4 != photo.status && -2 != photo.status) {
                    unsavedPhotos.add(photo);
                }
            }
        }
        if (!unsavedPhotos.isEmpty()) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(null);
            int spacing = SizeUtils.dp2px(6);
            int paddingTopBottom = SizeUtils.dp2px(30);
            Rect boxSpacing = new Rect(spacing, paddingTopBottom, spacing, paddingTopBottom);
            dialog.setMessage(getString(R.string.order_photo_upload_back_save), Gravity.CENTER, 16, ContextCompat.getColor(this, R.color.textColor_28), boxSpacing);
            dialog.setPositiveButton(getString(R.string.common_keep), v -> onKeepClick(dialog, v));
            dialog.setNegativeButton(getString(R.string.common_abandon), v -> onAbandonClick(dialog, v));
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Calls the superclass back handling directly, so the unsaved-photo check in this class's
     * onBackPressed does not run again.
     */
    private void goBack() {
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        OrderPhotoUploadActivity.super.onBackPressed();
    }

    /**
     * Shown only while the screen is on top. manualTriggered is handed on to the continue button.
     */
    private void showNotWifiDialog(boolean manualTriggered) {
        if (!isOnTop()) {
            return;
        }
        notWifiDialog = new AlertDialog(this);
        notWifiDialog.setTitle(null);
        int spacing = SizeUtils.dp2px(6);
        int paddingTopBottom = SizeUtils.dp2px(30);
        Rect boxSpacing = new Rect(spacing, paddingTopBottom, spacing, paddingTopBottom);
        notWifiDialog.setMessage(getString(R.string.order_photo_upload_not_wifi), Gravity.CENTER, 16, ContextCompat.getColor(this, R.color.textColor_28), boxSpacing);
        notWifiDialog.setPositiveButton(getString(R.string.order_photo_upload_continue), v -> onContinueUploadClick(manualTriggered, v));
        notWifiDialog.setNegativeButton(getString(R.string.common_cancel), v -> onCancelUploadClick(v));
        notWifiDialog.show();
    }

    /**
     * Drives the progress dialog for values 0 to 100. The dialog is created on first use while the
     * screen is on top. At 100, a showing dialog closes 200 ms later and the result toast follows;
     * with no dialog showing, the upload state ends at once. The dialog is shown only while
     * uploading is set, so calls after dismissal only set its value.
     */
    private void updateProgress(int progress) {
        if (isOnTop() && progressDialog == null) {
            OrderPhotoUploadActivity activity = this;
            progressDialog = new UploadProgressDialog(this);
            progressDialog.setOnDismissListener(dialog -> activity.onProgressDismissed(dialog));
            progressDialog.setOnCancelListener(dialog -> activity.onProgressCancelled(dialog));
        }
        if (progress > 0) {
            adapter.notifyDataSetChanged();
            if (progress == 100) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    OrderPhotoUploadActivity activity = this;
                    // onProgressDone runs 200 ms later on the UI thread, through the upload
                    // button's handler.
                    uploadButton.postDelayed(() -> activity.onProgressDone(), 200);
                } else {
                    uploading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
            if (isOnTop() && uploading) {
                progressDialog.show();
            }
        }
    }

    /**
     * Views, decorations and adapter exist before the service is bound and before
     * checkNetworkAndLoad, whose callbacks write into them.
     */
    private void init() {
        AppUtils.initStatusBar(this);

        backButton = findViewById(R.id.iv_back);
        topbarRightView = findViewById(R.id.iv_topbar_right);
        recyclerView = findViewById(R.id.RecyclerView);
        bottomNavigation = findViewById(R.id.BottomNavigationView);
        uploadButton = findViewById(R.id.tv_upload);
        // The activity itself handles these clicks in onClick.
        backButton.setOnClickListener(this);
        topbarRightView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        sectionDecoration = new SectionItemDecoration(this);
        dividerDecoration = new DividerItemDecoration(this, SizeUtils.dp2px(15));

        // Index 0 puts the section decoration ahead of the divider in the decoration order.
        recyclerView.addItemDecoration(sectionDecoration, 0);
        recyclerView.addItemDecoration(dividerDecoration);

        adapter = new OrderPhotoUploadAdapter(this);
        recyclerView.setAdapter(adapter);

        bindUploadService();

        viewModel = ViewModelProviders.of(this).get(OrderPhotoLabelDataViewModel.class);
        checkNetworkAndLoad();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The proxy arrives later in
     * serviceConnection.
     */
    private void bindUploadService() {
        final Intent intent = new Intent(this, OrderPhotoUploadService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Cancels every task the service holds, not only those of this batch, once the binder is
     * alive.
     */
    private void cancelUploadTasks() {
        if (!isUploadServiceAlive()) {
            return;
        }
        try {
            uploadManager.cancelAllTasks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server about tokens that batch photos already hold. A token with a URL means the
     * photo is already uploaded: it gets status 4 and loses isValidToken, so uploadPhotos skips it
     * and counts it as done. An invalid token is cleared, so the next collectPhotos puts the photo
     * among the new ones. A non-empty server id replaces the photo's id.
     */
    private void fetchTokens(boolean startUploadTasksOnFailed) {
        // The request body is the JSON array of tokens, which are the keys of tokenPhotos.
        String json = GsonUtils.toJson(tokenPhotos.keySet());
        NetServerApi.getInstance().checkUploadPhotoTokens(json, new NetResponseListener3<Response<UploadPhotoTokenData>>() {
            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(int requestCode) {
                super.onFinish(requestCode);
                // With startUploadTasksOnFailed set, tokenPhotos goes to uploadPhotos once the
                // request ends, using whatever token state onSuccess left.
                if (startUploadTasksOnFailed) {
                    uploadPhotos(tokenPhotos);
                }
            }

            @Override
            public void onError(NetResponse<Response<UploadPhotoTokenData>> response) {
            }

            @Override
            public void onSuccess(NetResponse<Response<UploadPhotoTokenData>> response) {
                if (isDestroyed()) {
                    return;
                }
                UploadPhotoTokenData tokenData = response.getResponse().getData();
                if (tokenData == null || tokenData.tokens == null || tokenData.tokens.isEmpty()) {
                    onError(response);
                    return;
                }
                List<UploadPhotoToken> tokens = tokenData.tokens;
                int tokenCount = 0;
                for (int i = 0; i < tokens.size(); i++) {
                    UploadPhotoToken token = tokens.get(i);
                    String tag = token.token;
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    UploadPhoto photo = tokenPhotos.get(tag);
                    photo.isValidToken = token.isValidToken;
                    if (!TextUtils.isEmpty(token.id)) {
                        photo.id = token.id;
                    }
                    if (!TextUtils.isEmpty(token.url)) {
                        ++tokenCount;
                        photo.status = 4;
                        photo.url = token.url;
                        // already uploaded, so no upload task is added for it
                        photo.isValidToken = false;
                    } else if (!token.isValidToken) {
                        photo.token = null;
                    }
                }
                // Only URL hits change what the list shows, so the adapter is redrawn just then.
                if (tokenCount > 0) {
                    runOnUiThread(() -> refreshAdapter());
                }
            }
        });
    }

    /**
     * Starts a new batch. It resets the counter, the uploading flag and the three maps. Then every
     * photo whose status is neither 4 nor -2 joins allPhotos and also either pendingPhotos or
     * tokenPhotos. If two photos share one token, only the later one stays in tokenPhotos.
     */
    private void collectPhotos() {
        uploadedCount.set(0);
        uploading = false;
        allPhotos.clear();
        tokenPhotos.clear();
        pendingPhotos.clear();

        for (int i = 0; i < labels.size(); i++) {
            List<UploadPhoto> photoList = labels.get(i).photos;
            for (int j = 0; j < photoList.size(); j++) {
                UploadPhoto photo = photoList.get(j);
                if (4 != photo.status && -2 != photo.status) {
                    String key = photo.getRecordId();
                    allPhotos.put(key, photo);
                    if (TextUtils.isEmpty(photo.token)) {
                        pendingPhotos.put(key, photo);
                    } else {
                        tokenPhotos.put(photo.token, photo);
                    }
                }
            }
        }
    }

    /**
     * uploading is set before updateProgress(0) so the dialog can show. New photos and photos that
     * already have tokens then run as two separate request chains feeding the same counter.
     */
    private void startUploadTasks() {
        uploading = true;
        updateProgress(0);
        requestTokensForNewPhotos();
        retryTokenPhotos();
    }

    /**
     * Requests as many tokens as there are new photos and hands them out in the map's iteration
     * order. With 4 photos and 3 tokens, the fourth photo gets isValidToken false, and
     * uploadPhotos counts it as done. On error, every new photo is counted as done at once. It
     * returns whether a request was sent.
     */
    private boolean requestTokensForNewPhotos() {
        if (pendingPhotos.size() > 0) {
            String json = new Gson().toJson(pendingPhotos.values());
            NetServerApi.getInstance().requestUploadPhotoTokens(orderId, pendingPhotos.size(), json, new NetResponseListener3<Response<UploadPhotoTokenData>>() {
                private void refreshProgress() {
                    int progress = calcProgress();
                    if (progress > 0) {
                        updateProgress(progress);
                    }
                }

                @Override
                public void onError(NetResponse<Response<UploadPhotoTokenData>> response) {
                    uploadedCount.addAndGet(pendingPhotos.size());
                    runOnUiThread(() -> refreshProgress());
                }

                @Override
                public void onSuccess(NetResponse<Response<UploadPhotoTokenData>> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    UploadPhotoTokenData tokenData = response.getResponse().getData();
                    if (tokenData == null || tokenData.tokens == null || tokenData.tokens.isEmpty()) {
                        onError(response);
                        return;
                    }
                    List<UploadPhotoToken> tokens = tokenData.tokens;
                    int position = 0;
                    Iterator<Map.Entry<String, UploadPhoto>> iterator = pendingPhotos.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, UploadPhoto> entry = iterator.next();
                        UploadPhoto photo = entry.getValue();
                        if (position < tokens.size()) {
                            UploadPhotoToken token = tokens.get(position);
                            photo.id = token.id;
                            photo.token = token.token;
                            photo.isValidToken = true;
                            ++position;
                        } else {
                            photo.isValidToken = false;
                        }
                    }
                    uploadPhotos(pendingPhotos);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Uses the same token request as requestTokensForNewPhotos, but the photos are pre-added as
     * service tasks instead of uploaded. Only tokenless photos are sent. An error, or an empty set
     * of new photos, closes the dialog and leaves at once.
     */
    private boolean savePendingPhotos() {
        if (pendingPhotos.size() > 0) {
            String json = new Gson().toJson(pendingPhotos.values());
            NetServerApi.getInstance().requestUploadPhotoTokens(orderId, pendingPhotos.size(), json, new NetResponseListener3<Response<UploadPhotoTokenData>>() {
                private void finishSave() {
                    hideProgressDialog();
                    goBack();
                }

                @Override
                public void onError(NetResponse<Response<UploadPhotoTokenData>> response) {
                    runOnUiThread(() -> finishSave());
                }

                @Override
                public void onSuccess(NetResponse<Response<UploadPhotoTokenData>> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    UploadPhotoTokenData tokenData = response.getResponse().getData();
                    if (tokenData == null || tokenData.tokens == null || tokenData.tokens.isEmpty()) {
                        onError(response);
                        return;
                    }
                    List<UploadPhotoToken> tokens = tokenData.tokens;
                    int position = 0;
                    Iterator<Map.Entry<String, UploadPhoto>> iterator = pendingPhotos.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, UploadPhoto> entry = iterator.next();
                        UploadPhoto photo = entry.getValue();
                        if (position < tokens.size()) {
                            UploadPhotoToken token = tokens.get(position);
                            photo.id = token.id;
                            photo.token = token.token;
                            photo.isValidToken = true;
                            ++position;
                        } else {
                            photo.isValidToken = false;
                        }
                    }
                    preAddPhotos(pendingPhotos);
                }
            });
            return true;
        }
        hideProgressDialog();
        goBack();
        return false;
    }

    /**
     * Rechecks and then uploads photos that already have tokens. It returns false in every case.
     */
    private boolean retryTokenPhotos() {
        if (tokenPhotos.size() > 0) {
            fetchTokens(true);
        }
        return false;
    }

    /**
     * The saving dialog is shown first; the save chain hides it before leaving.
     */
    void saveAndExit() {
        showProgressDialog("正在保存...");
        collectPhotos();
        savePendingPhotos();
    }

    void showUploadResultToast() {
        // Only photos in status 4 count as uploaded; every other photo of the batch is reported as
        // failed: with 5 photos of which 3 are in status 4, the toast shows 3 and 2.
        int successCount = 0;
        for (UploadPhoto photo : allPhotos.values()) {
            if (4 == photo.status) {
                successCount++;
            }
        }
        int failCount = allPhotos.size() - successCount;
        StringBuilder sb = new StringBuilder();
        if (successCount > 0) {
            String formattedString = getString(R.string.order_photo_upload_success, String.valueOf(successCount));
            sb.append(formattedString);
        }
        if (failCount > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String formattedString = getString(R.string.order_photo_upload_fail, String.valueOf(failCount));
            sb.append(formattedString);
        }
        if (sb.length() > 0) {
            showToastText(sb.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are forwarded to the view model after the superclass handles them.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();

        // init runs after the layout is set, so findViewById can find the views.
        init();
    }

    @Override
    public void onBackPressed() {
        // When the unsaved-photo dialog is shown, the screen stays open until the user picks keep
        // or abandon.
        if (confirmExitIfUnsaved()) {
            return;
        }

        goBack();
    }

    @Override
    protected void onBeforSetContentView() {
        super.onBeforSetContentView();

        // Extras are read before the layout is set, so init and the first load already have
        // orderId and categoryId.
        Intent intent = getIntent();
        if (intent.hasExtra(ORDER_ID_KEY)) {
            orderId = intent.getStringExtra(ORDER_ID_KEY);
        }
        if (intent.hasExtra(CATEGORY_ID_KEY)) {
            categoryId = intent.getStringExtra(CATEGORY_ID_KEY);
        }
        if (intent.hasExtra(CATEGORY_NAME_KEY)) {
            categoryName = intent.getStringExtra(CATEGORY_NAME_KEY);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Back goes through the unsaved-photo check. The upload button starts a manual upload that
        // asks first when not on Wi-Fi.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_upload:
                startUpload(true, true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_photo_upload);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed while the service is still bound, before unbindService.
        viewModel.getLabelData().removeObservers(this);
        unregisterListener();
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMediaViewerEvent(MediaViewerDataItem event) {
        // Only viewer events for this module with action 1 delete a photo. ThreadMode.BACKGROUND
        // keeps the binder and network calls in deletePhoto off the main thread.
        if (!"order_photo_viewer".equalsIgnoreCase(event.getModuleId())) {
            return;
        }
        if (event.getAction() == 1) {
            deletePhoto(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChanged(NetworkEvent event) {
        // During an upload, losing the network or leaving Wi-Fi cancels the service tasks and
        // forces progress to 100 so the dialog ends. On a non-Wi-Fi connection, the dialog then
        // offers to collect the photos again and restart.
        if (!checkNetwork()) {
            if (uploading) {
                cancelUploadTasks();
                updateProgress(100);
            }
        } else {
            if (!NetworkUtils.isWifiConnected() && uploading) {
                cancelUploadTasks();
                updateProgress(100);
                showNotWifiDialog(true);
            }
        }
    }

    @Override
    protected void onPageResume(boolean resume) {
        super.onPageResume(resume);

        // The label data observer is registered when resume is false. onDestroy removes it.
        if (!resume) {
            viewModel.observeLabelData(this);
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        // Turns on EventBus registration for the two @Subscribe handlers below.
        return true;
    }

}
