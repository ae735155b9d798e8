package com.calneno.order.photo.aidl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.calneno.common.util.NetworkUtils;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;

import java.util.List;

/**
 * 订单照片上传的 AIDL 服务：
 * 把跨进程的上传任务管理请求转发给 OrderPhotoUploadManager 单例处理。
 */

public class OrderPhotoUploadService extends Service {
    /**
     * Log tag shared by every binder method and lifecycle callback of this service.
     */
    public static final String TAG = "OrderPhotoUploadService";

    public class NetworkStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Created on the first registerNetworkReceiver call and reused after that. While it is still
     * null, unregisterNetworkReceiver has nothing to undo.
     */
    public NetworkStateBroadcastReceiver networkReceiver;

    /**
     * Every method only logs and then delegates to the OrderPhotoUploadManager singleton. All
     * bound clients therefore share one task set, and results come back from the manager
     * unchanged.
     */
    public final Binder binder = new IOrderPhotoUploadManager.Stub() {
        @Override
        public boolean stopAllUploadTaskInfo() throws RemoteException {
            Log.v(TAG, "stopAllUploadTaskInfo");

            return OrderPhotoUploadManager.getInstance().stopAllUploadTaskInfo();
        }

        @Override
        public boolean removeAllUploadTaskInfo() throws RemoteException {
            Log.v(TAG, "removeAllUploadTaskInfo");

            return OrderPhotoUploadManager.getInstance().removeAllUploadTaskInfo();
        }

        @Override
        public boolean startAllUploadTaskInfo() throws RemoteException {
            Log.v(TAG, "startAllUploadTaskInfo");

            return OrderPhotoUploadManager.getInstance().startAllUploadTaskInfo();
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> getUploadTaskInfoList() throws RemoteException {
            Log.v(TAG, "getUploadTaskInfoList");
            return OrderPhotoUploadManager.getInstance().getUploadTaskInfoList();
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> getUploadTaskInfoListByOrderId(String orderId) throws RemoteException {
            Log.v(TAG, "getUploadTaskInfoListByOrderId");
            return OrderPhotoUploadManager.getInstance().getUploadTaskInfoListByOrderId(orderId);
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> getUploadTaskInfoListByCategoryId(String orderId, String categoryId) throws RemoteException {
            Log.v(TAG, "getUploadTaskInfoListByCategoryId");
            return OrderPhotoUploadManager.getInstance().getUploadTaskInfoListByCategoryId(orderId, categoryId);
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> getUploadTaskInfoListByLabelId(String orderId, String categoryId, String actionId, String labelId) throws RemoteException {
            Log.v(TAG, "getUploadTaskInfoListByLabelId");
            return OrderPhotoUploadManager.getInstance().getUploadTaskInfoListByLabelId(orderId, categoryId, actionId, labelId);
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> getUploadTaskInfoListByActionId(String orderId, String categoryId, String actionId) throws RemoteException {
            Log.v(TAG, "getUploadTaskInfoListByActionId");
            return OrderPhotoUploadManager.getInstance().getUploadTaskInfoListByActionId(orderId, categoryId, actionId);
        }

        @Override
        public boolean stopUploadTaskInfo(OrderPhotoUploadTaskInfo info) throws RemoteException {
            Log.v(TAG, "stopUploadTaskInfo");

            return OrderPhotoUploadManager.getInstance().stopUploadTaskInfo(info);
        }

        @Override
        public boolean removeUploadTaskInfo(OrderPhotoUploadTaskInfo uploadTaskInfo) throws RemoteException {
            Log.v(TAG, "removeUploadTaskInfo");

            return OrderPhotoUploadManager.getInstance().removeUploadTaskInfo(uploadTaskInfo);
        }

        @Override
        public boolean startUploadTaskInfo(OrderPhotoUploadTaskInfo uploadTaskInfo) throws RemoteException {
            Log.v(TAG, "startUploadTaskInfo");
            return OrderPhotoUploadManager.getInstance().startUploadTaskInfo(uploadTaskInfo);
        }

        @Override
        public boolean preAddUpdateTaskInfo(OrderPhotoUploadTaskInfo uploadTaskInfo) {
            Log.v(TAG, "preAddUpdateTaskInfo");
            return OrderPhotoUploadManager.getInstance().preAddUpdateTaskInfo(uploadTaskInfo);
        }

        @Override
        public boolean addUploadTaskStateChangeListener(IOnUploadTaskEventListener listener) throws RemoteException {
            Log.v(TAG, "addUploadTaskStateChangeListener");

            return OrderPhotoUploadManager.getInstance().addUploadTaskStateChangeListener(listener);
        }

        @Override
        public boolean removeUploadTaskStateChangeListener(IOnUploadTaskEventListener listener) throws RemoteException {
            Log.v(TAG, "removeUploadTaskStateChangeListener");
            return OrderPhotoUploadManager.getInstance().removeUploadTaskStateChangeListener(listener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
        // The same binder instance is returned for every bind.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before onBind, so the manager is initialised before any client call can
        // reach it.
        initManager();

        Log.v(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.v(TAG, "onStartCommand");

        // START_STICKY lets the system recreate the service after it is killed. On a sticky
        // restart the intent may be null, but it is not read here.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Uploads are stopped before teardown. pauseAllUploads swallows manager exceptions, so
        // super.onDestroy always runs.
        pauseAllUploads();

        super.onDestroy();

        Log.v(TAG, "onDestroy");
    }

    /**
     * Runs on every onCreate, including after a sticky restart.
     */
    public final void initManager() {
        // 初始化上传管理器
        OrderPhotoUploadManager.getInstance().init();
    }

    /**打开网络监听*/
    public final void registerNetworkReceiver() {
        // Reusing the stored receiver means unregisterNetworkReceiver removes the same object that
        // was registered.
        if (null == networkReceiver) {
            networkReceiver = new NetworkStateBroadcastReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**网络可用时开始所有上传任务*/
    public final void resumeUploadsIfConnected() {
        // The connectivity check happens once. If offline, nothing starts and tasks stay stopped
        // until this method is called again.
        if (!NetworkUtils.isConnected()) {
            return;
        }

        // Manager exceptions are only logged, and the boolean result is dropped, so callers never
        // learn whether anything started.
        try {
            OrderPhotoUploadManager.getInstance().startAllUploadTaskInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**停止所有上传任务*/
    public final void pauseAllUploads() {
        // Errors are logged and swallowed, so this is safe to call from onDestroy.
        try {
            OrderPhotoUploadManager.getInstance().stopAllUploadTaskInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**取消网络监听*/
    public final void unregisterNetworkReceiver() {
        if (null == networkReceiver) {
            return;
        }

        unregisterReceiver(networkReceiver);
    }
}
