/*
 * Exposes the upload-task manager to bound clients over Binder. Each stub method logs its own name
 * and passes its arguments unchanged to the OrderPhotoUploadManager singleton, then returns that
 * result to the caller. onCreate restores saved tasks through the manager before any client can
 * bind, and onDestroy stops all uploads. onStartCommand returns START_STICKY, so the system may
 * recreate the service after killing it. The remaining helpers register or unregister a
 * connectivity receiver, or start all uploads only while NetworkUtils reports a connection; both
 * upload helpers log and swallow any exception from the manager.
 */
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
    public static final String TAG = "OrderPhotoUploadService";

    /**
     * Registered for ConnectivityManager.CONNECTIVITY_ACTION broadcasts by
     * registerNetworkReceiver.
     */
    public class NetworkStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Stays null until the first registerNetworkReceiver call, and that same object is reused
     * afterwards; unregisterNetworkReceiver uses the null check to skip when nothing was ever
     * created.
     */
    public NetworkStateBroadcastReceiver networkReceiver;

    /**
     * The single binder handed to every client. Calls from other processes run on this process's
     * Binder thread pool rather than the main thread, so the manager methods reached here can be
     * entered concurrently.
     */
    public final Binder binder = new IOrderPhotoUploadManager.Stub() {
        @Override
        public List<OrderPhotoUploadTaskInfo> getAllTasks() throws RemoteException {
            Log.v(TAG, "getAllTasks");
            return OrderPhotoUploadManager.getInstance().getAllTasks();
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> getTasksByOrderId(String orderId) throws RemoteException {
            Log.v(TAG, "getTasksByOrderId");
            return OrderPhotoUploadManager.getInstance().getTasksByOrderId(orderId);
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> getTasksByCategoryId(String orderId, String categoryId) throws RemoteException {
            Log.v(TAG, "getTasksByCategoryId");
            return OrderPhotoUploadManager.getInstance().getTasksByCategoryId(orderId, categoryId);
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> queryTasksByFilter(String orderId, String categoryId, String actionId, String labelId) throws RemoteException {
            Log.v(TAG, "queryTasksByFilter");
            return OrderPhotoUploadManager.getInstance().queryTasksByFilter(orderId, categoryId, actionId, labelId);
        }

        @Override
        public List<OrderPhotoUploadTaskInfo> queryTasksByActionId(String orderId, String categoryId, String actionId) throws RemoteException {
            Log.v(TAG, "queryTasksByActionId");
            return OrderPhotoUploadManager.getInstance().queryTasksByActionId(orderId, categoryId, actionId);
        }

        @Override
        public boolean updateTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            Log.v(TAG, "updateTask");
            return OrderPhotoUploadManager.getInstance().updateTask(info);
        }

        @Override
        public boolean stopTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            Log.v(TAG, "stopTask");
            return OrderPhotoUploadManager.getInstance().stopTask(info);
        }

        @Override
        public boolean preAddTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            Log.v(TAG, "preAddTask");
            return OrderPhotoUploadManager.getInstance().preAddTask(info);
        }

        @Override
        public boolean cancelTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            Log.v(TAG, "cancelTask");
            return OrderPhotoUploadManager.getInstance().cancelTask(info);
        }

        @Override
        public boolean startAll() throws RemoteException {
            Log.v(TAG, "startAll");
            return OrderPhotoUploadManager.getInstance().startAll();
        }

        @Override
        public boolean cancelAllTasks() throws RemoteException {
            Log.v(TAG, "cancelAllTasks");
            return OrderPhotoUploadManager.getInstance().cancelAllTasks();
        }

        @Override
        public boolean stopAll() throws RemoteException {
            Log.v(TAG, "stopAll");
            return OrderPhotoUploadManager.getInstance().stopAll();
        }

        // The listener is the client's callback object; passing the same object to
        // unregisterListener is how the manager is asked to remove it.
        @Override
        public boolean registerListener(IOnUploadTaskEventListener listener) throws RemoteException {
            Log.v(TAG, "registerListener");
            return OrderPhotoUploadManager.getInstance().registerListener(listener);
        }

        @Override
        public boolean unregisterListener(IOnUploadTaskEventListener listener) throws RemoteException {
            Log.v(TAG, "unregisterListener");
            return OrderPhotoUploadManager.getInstance().unregisterListener(listener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
        // The same binder is returned whatever the intent, so every bound client talks to the same
        // manager.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate always runs before onBind, so tasks are restored before the first client call
        // arrives.
        initManager();

        Log.v(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.v(TAG, "onStartCommand");

        // With START_STICKY the system may later call onStartCommand again with a null intent; the
        // intent is not read here, so that case needs no handling.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // pauseAllUploads catches manager exceptions, so a failure there only prints a stack trace
        // and super.onDestroy still runs.
        pauseAllUploads();

        super.onDestroy();

        Log.v(TAG, "onDestroy");
    }

    public final void initManager() {
        // 初始化上传管理器
        OrderPhotoUploadManager.getInstance().restoreTasks();
    }

    /**打开网络监听*/
    public final void registerNetworkReceiver() {
        if (null == networkReceiver) {
            networkReceiver = new NetworkStateBroadcastReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each call registers networkReceiver again with a new filter that holds only the
        // connectivity action.
        registerReceiver(networkReceiver, filter);
    }

    /**网络可用时开始所有上传任务*/
    public final void resumeUploadsIfConnected() {
        // When offline, the method returns at once and does not call the manager.
        if (!NetworkUtils.isConnected()) {
            return;
        }

        try {
            // The boolean from startAll is ignored, and any exception is printed and dropped.
            OrderPhotoUploadManager.getInstance().startAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**停止所有上传任务*/
    public final void pauseAllUploads() {
        try {
            OrderPhotoUploadManager.getInstance().stopAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**取消网络监听*/
    public final void unregisterNetworkReceiver() {
        // Without this guard, unregisterReceiver would be handed a null receiver when
        // registerNetworkReceiver was never called.
        if (null == networkReceiver) {
            return;
        }

        unregisterReceiver(networkReceiver);
    }
}
