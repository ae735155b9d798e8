/*
 * Test screen for a photo upload service: the user picks a gallery image, compresses it, and
 * drives upload tasks over an AIDL interface. onCreate wires the buttons and binds
 * OrderPhotoUploadService. On connection, the binder proxy is stored in manager, a death recipient
 * is linked, and listener is registered so task events are appended to callbackText. showPhoto
 * sets photoPath, which compressPhoto and startTask both need. startTask stores the task it
 * submits in taskInfo, and continue, stop and remove act on that stored task. Every service action
 * returns early while manager is null or its binder is dead.
 */
package com.calneno.order.photo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calneno.common.util.DateUtils;
import com.calneno.common.util.Utils;
import com.calneno.order.photo.aidl.IOnUploadTaskEventListener;
import com.calneno.order.photo.aidl.IOrderPhotoUploadManager;
import com.calneno.order.photo.aidl.OrderPhotoUploadService;
import com.calneno.order.photo.compress.CompressOption;
import com.calneno.order.photo.compress.CompressorManager;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class OrderPhotoUploadTestActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "OrderPhotoUploadTest";

    /**
     * Request code passed to startActivityForResult by pickPhoto and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGE = 0;

    /**
     * Columns read from the picked image's row; showPhoto looks each one up by name with
     * getColumnIndex, so their order here does not matter.
     */
    public static final String[] PROJECTION = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID};

    public ImageView inputImage;
    public ImageView outputImage;
    public ImageView uploadImage;
    public TextView inputText;
    public TextView outputText;
    public TextView uploadText;
    public TextView callbackText;

    /**
     * Filesystem path of the picked image, set by showPhoto; compressPhoto and startTask do
     * nothing while it is empty.
     */
    public String photoPath;
    public String compressedPath;

    /**
     * Task most recently submitted by startTask; continueTask, stopTask and removeTask act on it
     * and return early while it is null.
     */
    public OrderPhotoUploadTaskInfo taskInfo;
    /**
     * Proxy to the upload service; it is null before the first connection and again after a
     * disconnect or binder death.
     */
    public IOrderPhotoUploadManager manager;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns a local object when the service runs in this process, and a
            // proxy that forwards calls over the binder otherwise.
            manager = IOrderPhotoUploadManager.Stub.asInterface(service);
            try {
                // linkToDeath throws if the binder is already dead; the catch below then skips
                // listener registration.
                manager.asBinder().linkToDeath(deathRecipient, 0);
                // Unregistering first drops any copy of this listener left from an earlier
                // connection, so the service should hold it only once.
                unregisterListener();
                registerListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.v(TAG, "onServiceConnected. thread " + Thread.currentThread().getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The connection is gone, so the binder is normally dead; unregisterListener then sees
            // isBinderAlive false and returns without an IPC call.
            unregisterListener();
            manager = null;
            Log.v(TAG, "onServiceDisconnected. thread " + Thread.currentThread().getName());
        }
    };
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Runs on a binder thread, not the main thread, when the service's process dies.
            Log.v(TAG, "binderDied. thread " + Thread.currentThread().getName());
            if (manager != null) {
                // Unlinking before clearing manager releases the recipient from the dead binder;
                // the guard skips this when onServiceDisconnected already cleared manager.
                manager.asBinder().unlinkToDeath(deathRecipient, 0);
                unregisterListener();
                manager = null;
            }
            // Rebinds so a new service instance is started and onServiceConnected links and
            // registers again.
            bindUploadService();
        }
    };
    /**
     * Service-side callback object; its methods may run on binder threads, which is why they
     * report through appendLog rather than touching views.
     */
    public final IOnUploadTaskEventListener listener = new IOnUploadTaskEventListener.Stub() {
        @Override
        public void onResult(final String event, final String argsJson) throws RemoteException {
            // Events with no name are dropped; events without arguments are logged by name only.
            if (TextUtils.isEmpty(event)) {
                return;
            }
            if (TextUtils.isEmpty(argsJson)) {
                appendLog("onAnalysisEvent-----event = " + event);
                Log.v(TAG, "onAnalysisEvent. thread " + Thread.currentThread().getName() + "-----event = " + event);
                return;
            }

            appendLog("onAnalysisEvent-----event = " + event + ", argsJson = " + argsJson);
            Log.v(TAG, "onAnalysisEvent. thread " + Thread.currentThread().getName() + "-----event = " + event + ", argsJson = " + argsJson);
        }

        @Override
        public void onTaskChanged(OrderPhotoUploadTaskInfo info) throws RemoteException {
            // info is dereferenced without a null check; a null task would throw inside this
            // callback.
            appendLog("RecordId = " + info.mRecordId + ", TaskState = " + OrderPhotoUploadTaskState.getStateText(info.mTaskState) + ", TaskProgress = " + info.mTaskProgress);
            Log.v(TAG, "onUploadTaskStateChange. thread " + Thread.currentThread().getName());
        }
    };

    /**
     * Formats a byte count in the largest binary unit below 1024, rounded half-up to two decimals:
     * 1536 gives 1.5 KB, shown as "1.50KB", and 3145728 gives "3.00MB". Below 1024 the raw double
     * is printed, so 500 becomes "500.0Byte", and exactly 0 gives "0MB".
     */
    public static String formatFileSize(double size) {
        double tKB = size / 1024;
        if (tKB < 1) {
            if (size == 0) {
                return "0MB";
            } else {
                return size + "Byte";
            }
        }
        double tMB = tKB / 1024;
        if ( tMB < 1) {
            // Going through Double.toString makes BigDecimal round the printed decimal value
            // rather than the exact binary fraction.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(tKB));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double tGB = tMB / 1024;
        if (tGB < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(tMB));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double tTB = tGB / 1024;
        if (tTB < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(tGB));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal bigDecimal = new BigDecimal(tTB);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    public static void launch(Context context) {
        // A null context is ignored instead of throwing.
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, OrderPhotoUploadTestActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED and is ignored, so the previous photoPath
        // stays.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            showPhoto(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id here must also get its click listener in bindViews; a button wired there but
        // missing here does nothing.
        int id = v.getId();
        if (id == R.id.btn_input) {
            pickPhoto();
        } else if (id == R.id.btn_output) {
            compressPhoto();
        } else if (id == R.id.btn_start) {
            startTask();
        } else if (id == R.id.btn_continue) {
            continueTask();
        } else if (id == R.id.btn_stop) {
            stopTask();
        } else if (id == R.id.btn_remove) {
            removeTask();
        } else if (id == R.id.btn_start_all) {
            startAllTasks();
        } else if (id == R.id.btn_stop_all) {
            stopAllTasks();
        } else if (id == R.id.btn_remove_all) {
            removeAllTasks();
        } else if (id == R.id.btn_get_task_list) {
            logAllTaskInfos();
        } else if (id == R.id.btn_get_task_list_by_order_id) {
            logTaskInfosByOrderId();
        } else if (id == R.id.btn_get_task_list_by_category_id) {
            logTaskInfosByCategoryId();
        } else if (id == R.id.btn_get_task_list_by_action_id) {
            logTaskInfosByActionId();
        } else if (id == R.id.btn_get_task_list_by_label_id) {
            logTaskInfosByLabelId();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_photo_upload_test);

        Log.v(TAG, "onCreate. thread " + Thread.currentThread().getName());

        // Views are bound before the service is bound, so callbackText already exists when the
        // first service callback arrives.
        bindViews();

        bindUploadService();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy. thread " + Thread.currentThread().getName());

        // Unregistering must happen while the binder is still bound; after unbindService the
        // service may be torn down and the call would be lost.
        unregisterListener();

        unbindService(serviceConnection);

        super.onDestroy();
    }

    public final void appendLog(final String content) {
        // Posting to the view moves the append onto the main thread, whichever thread calls this;
        // each entry gets a locale date-time, the millisecond clock and a blank line.
        if (callbackText != null && !TextUtils.isEmpty(content)) {
            callbackText.post(new Runnable() {
                @Override
                public void run() {
                    callbackText.append(DateFormat.getDateTimeInstance().format(new Date()) + "(" + DateUtils.getCurrentTimeMillis() + ") : \n" + content + "\n\n");
                }
            });
        }
    }

    public final void bindUploadService() {
        bindService(new Intent(OrderPhotoUploadTestActivity.this,
                OrderPhotoUploadService.class),
                serviceConnection, BIND_AUTO_CREATE);
    }

    public final void bindViews() {
        findViewById(R.id.btn_input).setOnClickListener(this);
        findViewById(R.id.btn_output).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_stop).setOnClickListener(this);
        findViewById(R.id.btn_remove).setOnClickListener(this);
        findViewById(R.id.btn_start_all).setOnClickListener(this);
        findViewById(R.id.btn_stop_all).setOnClickListener(this);
        findViewById(R.id.btn_remove_all).setOnClickListener(this);
        findViewById(R.id.btn_get_task_list).setOnClickListener(this);
        findViewById(R.id.btn_get_task_list_by_order_id).setOnClickListener(this);
        findViewById(R.id.btn_get_task_list_by_category_id).setOnClickListener(this);
        findViewById(R.id.btn_get_task_list_by_action_id).setOnClickListener(this);
        findViewById(R.id.btn_get_task_list_by_label_id).setOnClickListener(this);

        inputText = (TextView) findViewById(R.id.tv_input);
        outputText = (TextView) findViewById(R.id.tv_output);
        uploadText = (TextView) findViewById(R.id.tv_upload);
        inputImage = (ImageView) findViewById(R.id.iv_photo_input);
        outputImage = (ImageView) findViewById(R.id.iv_photo_output);
        uploadImage = (ImageView) findViewById(R.id.iv_photo_upload);
        callbackText = (TextView) findViewById(R.id.tv_call_back);
    }

    public final void compressPhoto() {
        // Needs a photo chosen through showPhoto first.
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }

        // mkdir creates only this one level, and the app's files directory already exists.
        File outputRootPath = new File(Utils.getContext().getFilesDir() + "/OrderPhotoUploadCompress");
        if (!outputRootPath.exists()) {
            if (!outputRootPath.mkdir()) {
                return;
            }
        }

        // 按照大小对图片进行压缩
        File compressedFile = CompressorManager.getDefaultCompressor()
                .compress(photoPath, new File(outputRootPath, "12345678_1_1_1_1535578336"), new CompressOption());
        if (compressedFile != null) {
            compressedPath = compressedFile.getPath();
            outputText.setText("压缩图片大小：" + formatFileSize(compressedFile.length()));
            outputImage.setImageBitmap(BitmapFactory.decodeFile(compressedPath));
        } else {
            // A null result leaves compressedPath and the output views unchanged and skips the log
            // line.
            return;
        }

        Log.v(TAG, "testCompressPhoto");
    }

    public final void continueTask() {
        if (manager == null || !manager.asBinder().isBinderAlive() || taskInfo == null) {
            return;
        }

        try {
            // Sends the stored task through updateTask again, the same call startTask uses to
            // submit it.
            Log.v(TAG, "testContinueTask result = " + manager.updateTask(taskInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the service accepted the listener; with no live binder, or on an
     * exception, it returns false.
     */
    public final boolean registerListener() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return false;
        }

        try {
            return manager.registerListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public final boolean unregisterListener() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return false;
        }

        try {
            return manager.unregisterListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public final void logAllTaskInfos() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            appendLog("----------getUploadTaskInfoList start ----------");
            // If the service returns a null list, the loop throws, the catch below handles it, and
            // only the start marker is logged.
            List<OrderPhotoUploadTaskInfo> list = manager.getAllTasks();

            for (OrderPhotoUploadTaskInfo taskInfo : list) {
                if (taskInfo == null) {
                    continue;
                }
                // Only each task's record id is logged; null entries are skipped.
                appendLog(taskInfo.mRecordId);
            }
            appendLog("----------getUploadTaskInfoList end ----------");
            Log.v(TAG, "getUploadTaskInfoList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logTaskInfosByCategoryId() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            appendLog("----------getUploadTaskInfoListByCategoryId start ----------");
            // Fixed ids; the second matches the category id that startTask assigns.
            List<OrderPhotoUploadTaskInfo> list = manager.getTasksByCategoryId("000", "111");
            for (OrderPhotoUploadTaskInfo taskInfo : list) {
                if (taskInfo == null) {
                    continue;
                }
                appendLog(taskInfo.mRecordId);
            }
            appendLog("----------getUploadTaskInfoListByCategoryId end ----------");
            Log.v(TAG, "getUploadTaskInfoListByCategoryId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logTaskInfosByActionId() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            appendLog("----------getUploadTaskInfoListByActionId start ----------");
            // Fixed ids; the last two match the category and action ids that startTask assigns.
            List<OrderPhotoUploadTaskInfo> list = manager.queryTasksByActionId("000", "111", "222");
            for (OrderPhotoUploadTaskInfo taskInfo : list) {
                if (taskInfo == null) {
                    continue;
                }
                appendLog(taskInfo.mRecordId);
            }
            appendLog("----------getUploadTaskInfoListByActionId end ----------");
            Log.v(TAG, "getUploadTaskInfoListByActionId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logTaskInfosByLabelId() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            appendLog("----------getUploadTaskInfoListByLabelId start ----------");
            // Fixed ids; the last three match the category, action and label ids that startTask
            // assigns.
            List<OrderPhotoUploadTaskInfo> list = manager.queryTasksByFilter("000", "111", "222", "333");
            for (OrderPhotoUploadTaskInfo taskInfo : list) {
                if (taskInfo == null) {
                    continue;
                }
                appendLog(taskInfo.mRecordId);
            }
            appendLog("----------getUploadTaskInfoListByLabelId end ----------");
            Log.v(TAG, "getUploadTaskInfoListByLabelId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logTaskInfosByOrderId() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            appendLog("----------getUploadTaskInfoListByOrderId start ----------");
            // Fixed order id, whereas startTask uses the current time as its order id.
            List<OrderPhotoUploadTaskInfo> list = manager.getTasksByOrderId("000");
            for (OrderPhotoUploadTaskInfo taskInfo : list) {
                if (taskInfo == null) {
                    continue;
                }
                appendLog(taskInfo.mRecordId);
            }
            appendLog("----------getUploadTaskInfoListByOrderId end ----------");
            Log.v(TAG, "getUploadTaskInfoListByOrderId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPhoto(Intent data) {
        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        try {
            // Looks up the picked Uri's row to get the file path and the media id.
            Cursor cursor = getContentResolver().query(uri, PROJECTION, null, null, null);
            if (cursor == null) {
                return;
            }
            try {
                // The result of moveToFirst is not checked; on an empty cursor the reads below
                // throw and the outer catch handles it.
                cursor.moveToFirst();
                photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // The preview bitmap is read from the content Uri rebuilt from the id, while the
                // size shown comes from the file at the path column.
                Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                inputImage.setImageBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri)));
                // File.length returns 0 for a missing or unreadable path, which formatFileSize
                // shows as "0MB".
                inputText.setText("选择图片大小：" + formatFileSize(new File(photoPath).length()));
            } finally {
                // Closing in finally releases the cursor even when decoding or reading the columns
                // throws.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.v(TAG, "testShowPhoto");
    }

    public final void pickPhoto() {
        // Opens the system picker on external images; the chosen item returns through
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public final void removeAllTasks() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            // Cancels every task in the service, not only the one stored in taskInfo.
            Log.v(TAG, "testRemoveAllTask result = " + manager.cancelAllTasks());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeTask() {
        if (manager == null || !manager.asBinder().isBinderAlive() || taskInfo == null) {
            return;
        }

        try {
            Log.v(TAG, "testRemoveTask result = " + manager.cancelTask(taskInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startAllTasks() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            Log.v(TAG, "testStartAllTask result = " + manager.startAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startTask() {
        if (manager == null || !manager.asBinder().isBinderAlive() || TextUtils.isEmpty(photoPath)) {
            return;
        }

        if (taskInfo != null) {
            // A previously submitted task is cancelled first, so the screen tracks a single task
            // at a time.
            removeTask();
        }

        try {
            // This local shadows the field, which is assigned only after updateTask returns
            // without throwing.
            OrderPhotoUploadTaskInfo taskInfo = new OrderPhotoUploadTaskInfo();
            taskInfo.mOrderId = String.valueOf(DateUtils.getCurrentTimeMillis()); // 订单编号
            taskInfo.mPhotoCategoryId = "111"; // 照片类型
            taskInfo.mPhotoActionId = "222";
            taskInfo.mPhotoLabelId = "333";
            long importTime = taskInfo.mPhotoImportTime = DateUtils.getCurrentTimeMillis(); // 照片导入系统时间
            taskInfo.mPhotoPath = photoPath; // 照片路径
            // The take time is set 1000 ms before the import time: an import time of 1000000 gives
            // "999000".
            taskInfo.mPhotoTakeTime = String.valueOf(importTime - 1000L); // 拍摄时间
            taskInfo.mPhotoTakePlace = "中国广东省广州市天河区"; // 拍摄地点
            taskInfo.mPhotoTakeLatitude = "23.1477963054"; // 拍摄地纬度
            taskInfo.mPhotoTakeLongitude = "113.3275320908"; // 拍摄地经度
            taskInfo.mPhotoTakeName = "租车合同"; // 照片名称（合同名称）
            taskInfo.mPhotoUploadToken = "abc"; // 用于上传验证
            boolean result = manager.updateTask(taskInfo);
            // Stored even when result is false, so continue, stop and remove still target this
            // task.
            this.taskInfo = taskInfo;
            Log.v(TAG, "testStartTask result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopAllTasks() {
        if (manager == null || !manager.asBinder().isBinderAlive()) {
            return;
        }

        try {
            // Stops every task in the service, not only the stored one.
            Log.v(TAG, "testStopAllTask result = " + manager.stopAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopTask() {
        if (manager == null || !manager.asBinder().isBinderAlive() || taskInfo == null) {
            return;
        }

        try {
            // Stops only the stored task; continueTask resubmits it afterward through updateTask.
            Log.v(TAG, "testStopTask result = " + manager.stopTask(taskInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
