/*
 * Tracks the connection type in the static networkType field by listening for connectivity
 * broadcasts, and posts a NetworkChangeEvent on the default EventBus for later changes. register
 * sets the skip flag before registering, so the first broadcast received only updates networkType;
 * the receiver then clears the flag, and every broadcast after that is posted. The static queries
 * and getNetworkName all read networkType, which stays 0 (treated as disconnected) until the first
 * broadcast arrives.
 */
package com.dralabex.module.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import org.greenrobot.eventbus.EventBus;

public class NetworkMonitor {
    public NetworkBroadCast receiver;
    //是否跳过第一次注册的回调
    public static boolean skipInitialEvent;
    /**
     * volatile so a read from any thread sees the latest value the receiver stored.
     */
    public static volatile int networkType;
    public static NetworkMonitor instance;

    public static NetworkMonitor getInstance(){
        if (instance == null){
            synchronized (NetworkMonitor.class){
                if (instance == null){
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public static boolean isSkipInitialEvent() {
        return skipInitialEvent;
    }

    public static void setSkipInitialEvent(boolean skipInitialEvent) {
        NetworkMonitor.skipInitialEvent = skipInitialEvent;
    }

    public static boolean isConnected(Context context) {
        return networkType != 0;
    }


    public static boolean isWifi(Context context) {
        return networkType == 1;
    }

    public static class NetworkBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int type = NetworkUtil.getNetworkType(context);
                // Stored before the skip check, so even the suppressed first broadcast updates the
                // cached type.
                networkType = type;
                if (!isSkipInitialEvent()) {
                    EventBus.getDefault().post(new NetworkChangeEvent(type));
                }
                // Cleared after every broadcast, so only the first one following register is
                // skipped.
                setSkipInitialEvent(false);
            }
        }
    }

    public String getNetworkName() {
        String networkTypeStr = "";
        // Type 0 and any code outside 1 to 5 fall through to the default text.
        switch (networkType) {
            case 2:
                networkTypeStr = "2G";
                break;
            case 3:
                networkTypeStr = "3G";
                break;
            case 4:
                networkTypeStr = "4G";
                break;
            case 5:
                networkTypeStr = "5G";
                break;
            case 1:
                networkTypeStr = "WIFI";
                break;
            default:
                networkTypeStr = "No network connection";
                break;
        }
        return networkTypeStr;
    }

    /**
     * 监听网络
     *
     * @param context
     */
    public void register(Context context) {
        if (context != null) {
            if (receiver == null) {
                receiver = new NetworkBroadCast();
            }
            // Set on every call, so each re-registration suppresses its own first broadcast again.
            setSkipInitialEvent(true);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Android 13 and later take an exported or not-exported flag in registerReceiver;
            // older releases use the overload without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }

    public void unregister(Context context) {
        if (context != null) {
            // Any exception from unregistering, such as for a receiver that was never registered,
            // is ignored.
            try {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                }
            } catch (Exception e) {
            }
        }
    }
}
