/*
 * Turns connectivity broadcasts into callbacks that fire only on a change between connected and
 * disconnected. The last known state lives in connected; initState seeds it, and without that call
 * it starts false, so the first broadcast received while online reports a reconnect.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.cordova.LOG;

public class NetworkStateReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "NetworkStateReceiver";
    /**
     * Last known state, compared against each new broadcast and updated after the listener is
     * called.
     */
    public boolean connected = false;
    public OnNetworkStateChangeListener listener;

    /**
     * 网络状态变化监听接口
     */
    public interface OnNetworkStateChangeListener {
        /**
         * 当网络断开时调用
         */
        void onNetworkDisconnected();

        /**
         * 当网络恢复连接时调用
         */
        void onNetworkConnected();
    }

    /**
     * 构造函数
     *
     * @param listener 网络状态变化监听器
     */
    public NetworkStateReceiver(OnNetworkStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化时检查并更新当前网络状态
     *
     * @param context 上下文
     */
    public void initState(Context context) {
        // Should run before the receiver starts getting broadcasts, so the first comparison starts
        // from the real state.
        this.connected = isNetworkConnected(context);
        LOG.d(LOG_TAG, "初始化网络状态: " + (connected ? "已连接" : "已断开"));
    }

    /**
     * 检查当前网络是否已连接
     *
     * @param context 上下文
     * @return true表示网络已连接，false表示网络已断开
     */
    public final boolean isNetworkConnected(Context context) {
        // Any failure, such as a SecurityException, is logged and counted as disconnected, like a
        // missing service or no active network.
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            LOG.e(LOG_TAG, "检查网络状态失败", e);
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // Broadcasts with any other action are ignored and leave the state unchanged.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Repeated broadcasts with an unchanged state fire no callback, and because connected
            // changes only after the branches, a listener still sees the old value during its
            // callback.
            boolean currentState = isNetworkConnected(context);

            LOG.d(LOG_TAG, "网络状态变化: " + (currentState ? "已连接" : "已断开")
                    + ", 之前状态: " + (connected ? "已连接" : "已断开"));

            // 检测网络恢复事件
            if (currentState && !connected) {
                LOG.d(LOG_TAG, "检测到网络恢复");
                if (listener != null) {
                    listener.onNetworkConnected();
                }
            }
            // 检测网络断开事件
            else if (!currentState && connected) {
                LOG.d(LOG_TAG, "检测到网络断开");
                if (listener != null) {
                    listener.onNetworkDisconnected();
                }
            }

            // 更新状态
            connected = currentState;
        }
    }
}
