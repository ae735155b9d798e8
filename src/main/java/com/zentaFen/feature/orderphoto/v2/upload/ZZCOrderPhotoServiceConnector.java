/*
 * Binds the application context to OrderPhotoUploadService, wraps the returned binder as
 * IOrderPhotoUploadManager and reports readiness and disconnection to one
 * OnServiceConnectionListener. bindService creates the death recipient and a new
 * ServiceConnection. onServiceConnected links that recipient, resets the retry count and hands the
 * manager to the listener. onBinderDied clears the manager, notifies the listener and calls
 * bindService again up to MAX_RETRY_COUNT times. The binding flag marks a bind in flight and the
 * connection field marks an existing bind; unbind resets both together with the manager, recipient
 * and retry count. Adding or removing upload task listeners goes through the manager only while
 * its binder is alive.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.calneno.order.photo.aidl.IOnUploadTaskEventListener;
import com.calneno.order.photo.aidl.IOrderPhotoUploadManager;
import com.calneno.order.photo.aidl.OrderPhotoUploadService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.LOG;

/**
 * Service 连接管理器
 * 
 * 负责管理与 OrderPhotoUploadService 的连接生命周期：
 * 1. 绑定/解绑 Service
 * 2. 死亡监听（linkToDeath）
 * 3. 自动重试机制
 * 4. Manager Ready 检查
 */
public class ZZCOrderPhotoServiceConnector {

    public static final String TAG = "OrderPhotoServiceConnector";
    
    public final Context context;
    /**
     * Counts rebind attempts after binder deaths; it is set back to 0 on a successful connection,
     * when the limit is passed, and in unbind.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    public static final int MAX_RETRY_COUNT = 3; // 连接 Service 重试次数，最多 3 次
    /**
     * True from the start of bindService until a connection callback, an exception from
     * bindService, a retry after death or unbind clears it.
     */
    public final AtomicBoolean binding = new AtomicBoolean(false); // 防止重复绑定
    
    /**
     * The connection callbacks, onBinderDied and unbind write this field; several readers copy it
     * into a local first, so the null check and the later call see the same object.
     */
    public IOrderPhotoUploadManager service;
    public ServiceConnection connection;
    public IBinder.DeathRecipient deathRecipient;
    /**
     * Read when each callback fires rather than when binding starts, so setListener only has to
     * run before the connection arrives for onManagerReady to reach it.
     */
    public OnServiceConnectionListener listener;
    
    // ==================== Interface ====================
    
    public interface OnServiceConnectionListener {
        /**
         * Manager Ready 回调
         * 
         * @param manager Manager 实例
         */
        void onManagerReady(IOrderPhotoUploadManager manager);
        
        /**
         * Service 断开连接回调
         */
        void onServiceDisconnected();
        
        boolean isHostDestroyed();
    }

    public ZZCOrderPhotoServiceConnector(Context context) {
        this.context = context.getApplicationContext();
    }
    
    // ==================== Service 连接管理 ====================
    
    /**
     * 绑定 Service
     */
    public void bindService() {
        // Returns early while a bind is in flight, so overlapping calls do not start a second
        // bind.
        if (binding.get()) {
            LOG.d(TAG, "Service is already binding");
            return;
        }
        if (connection != null) {
            LOG.d(TAG, "Service already bound");
            return;
        }
        
        // Set before the connection is created so any call made during this one returns at the
        // check above.
        binding.set(true);
        initDeathRecipient();
        initServiceConnection();
        
        try {
            Intent intent = new Intent(context, OrderPhotoUploadService.class);
            // BIND_AUTO_CREATE starts the service if it is not already running. The result is only
            // logged, and binding stays true until a connection callback arrives.
            boolean success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            LOG.d(TAG, "bindService result: " + success);
        } catch (Exception e) {
            LOG.e(TAG, "bindService exception", e);
            binding.set(false);
        }
    }
    
    /**
     * 初始化死亡监听
     */
    public final void initDeathRecipient() {
        // Creates the recipient only once per bind cycle; unbind nulls it so the next bind makes a
        // new one.
        if (deathRecipient != null) return;
        
        deathRecipient = this::onBinderDied;
    }
    
    /**
     * 初始化 ServiceConnection
     */
    public final void initServiceConnection() {
        // A new connection object is made on each bind, and unbind passes this same object to
        // unbindService.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                LOG.d(TAG, "onServiceConnected, thread: " + Thread.currentThread().getName());
                
                // asInterface returns the local implementation when the service runs in this
                // process and a proxy otherwise.
                service = IOrderPhotoUploadManager.Stub.asInterface(binder);
                binding.set(false);
                
                // linkToDeath throws RemoteException if the service process has already died; the
                // catch then skips the retry reset and onManagerReady, while service stays set.
                try {
                    // 注册死亡监听
                    service.asBinder().linkToDeath(deathRecipient, 0);
                    
                    // 重置重试次数
                    retryCount.set(0);

                    // Manager 绑定成功
                    if (listener != null) {
                        listener.onManagerReady(service);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "onServiceConnected exception", e);
                }
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name) {
                LOG.d(TAG, "onServiceDisconnected, thread: " + Thread.currentThread().getName());
                
                // Android keeps the binding after this callback and may call onServiceConnected
                // again once the service restarts; the death recipient is not unlinked here.
                service = null;
                binding.set(false);
                
                if (listener != null) {
                    listener.onServiceDisconnected();
                }
            }
        };
    }
    
    /**
     * 死亡监听回调
     */
    public final void onBinderDied() {
        // Binder death notices arrive on a binder thread, not the main thread, so this runs
        // alongside the connection callbacks.
        LOG.d(TAG, "binderDied, thread: " + Thread.currentThread().getName());
        
        // 清理资源
        IInterface current = service;
        if (current != null) {
            try {
                // Unlinking the dead binder keeps this recipient from staying registered on it.
                current.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                LOG.e(TAG, "unlinkToDeath exception", e);
            }
            service = null;
        }
        
        // 通知断开连接
        OnServiceConnectionListener currentListener = listener;
        if (currentListener != null) {
            // The framework also calls onServiceDisconnected for the same process loss, so the
            // listener may hear of one disconnection twice.
            currentListener.onServiceDisconnected();
        }
        
        // 自动重试
        int retry = retryCount.incrementAndGet();
        if (retry <= MAX_RETRY_COUNT) {
            LOG.d(TAG, "Retry binding service, attempt: " + retry);
            // Cleared first so the in-flight check in bindService does not end the call at once.
            binding.set(false);
            bindService();
        } else {
            LOG.e(TAG, "Max retry count reached, stop binding");
            retryCount.set(0);
        }
    }
    
    /**
     * 设置连接监听器
     */
    public void setListener(OnServiceConnectionListener listener) {
        this.listener = listener;
    }
    
    // ==================== Manager Ready 检查 ====================
    
    /**
     * 获取 Manager 实例
     * 
     * @return Manager 实例，如果未连接则返回 null
     */
    public IOrderPhotoUploadManager getService() {
        return service;
    }
    /**
     * 检查 Manager 是否存活（Ready 状态）
     * 
     * @return 是否存活
     */
    public boolean isServiceAlive() {
        IInterface current = service;
        // isBinderAlive turns false as soon as the hosting process dies, even before onBinderDied
        // has cleared service.
        return current != null && current.asBinder().isBinderAlive();
    }

    public boolean isBinding() {
        return binding.get();
    }

    // ==================== 任务状态监听管理 ====================

    public boolean addUploadTaskListener(IOnUploadTaskEventListener listener) {
        if (!isServiceAlive()) {
            LOG.e(TAG, "Manager not alive, cannot add listener");
            return false;
        }
        try {
            // Returns the manager's own result; a RemoteException from the call ends in false.
            return service.registerListener(listener);
        } catch (RemoteException e) {
            LOG.e(TAG, "addUploadTaskStateListener exception", e);
        }
        return false;
    }

    public boolean removeUploadTaskListener(IOnUploadTaskEventListener listener) {
        // Returns false without logging when there is no live manager.
        if (!isServiceAlive()) return false;

        try {
            return service.unregisterListener(listener);
        } catch (RemoteException e) {
            LOG.e(TAG, "removeUploadTaskStateListener exception", e);
        }

        return false;
    }

    // ==================== 销毁 ====================
    
    /**
     * 解绑 Service 并清理资源
     */
    public void unbind() {
        IInterface current = service;
        // Unlinking first means a death that comes after this call no longer reaches onBinderDied
        // and its rebind.
        if (current != null && deathRecipient != null) {
            try {
                current.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                LOG.e(TAG, "unlinkToDeath exception", e);
            }
        }
        
        ServiceConnection currentConnection = connection;
        if (currentConnection != null) {
            try {
                // Android throws IllegalArgumentException for a connection it does not know; the
                // catch logs it and the field is cleared anyway.
                context.unbindService(currentConnection);
            } catch (Exception e) {
                LOG.e(TAG, "unbindService exception", e);
            }
            connection = null;
        }
        
        // Every field goes back to its starting value, so a later bindService starts from scratch.
        service = null;
        deathRecipient = null;
        binding.set(false);
        retryCount.set(0);
        
        LOG.d(TAG, "Service unbound");
    }
}
