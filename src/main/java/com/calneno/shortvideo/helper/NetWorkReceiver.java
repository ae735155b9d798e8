package com.calneno.shortvideo.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calneno.shortvideo.utils.IpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns each connectivity broadcast into a NetWorkChangeEvent on the EventBus.
 */
public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        EventBus.getDefault().post(new NetWorkChangeEvent(IpUtils.isNetworkConnected(context)));
    }
}
