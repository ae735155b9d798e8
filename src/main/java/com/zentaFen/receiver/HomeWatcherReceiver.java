/*
 * Turns close-system-dialogs broadcasts into EventBus events. For the home-key and recent-apps
 * reasons it posts a HomeKeyEvent on the default bus, with the matching field set to that reason
 * string. Lock and assist reasons are only logged, and other actions or reasons do nothing.
 */
package com.zentaFen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentaFen.model.HomeKeyEvent;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;

public class HomeWatcherReceiver extends BroadcastReceiver {

    public static final String TAG = "HomeReceiver";
    public static final String EXTRA_REASON = "reason";
    public static final String REASON_RECENT_APPS = "recentapps";
    public static final String REASON_HOME_KEY = "homekey";
    public static final String REASON_LOCK = "lock";
    public static final String REASON_ASSIST = "assist";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LOG.i(TAG, "onReceive: action: " + action);

        // Android sends this action with a reason extra when system dialogs are dismissed, for
        // example by the home or recents key.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            String reason = intent.getStringExtra(EXTRA_REASON);
            LOG.i(TAG, "reason: " + reason);

            // The constants sit on the left of equals, so a missing reason extra (null) matches no
            // branch.
            if (REASON_HOME_KEY.equals(reason)) {
                LOG.i(TAG, "homekey");
                HomeKeyEvent event = new HomeKeyEvent();
                event.setHomekey(REASON_HOME_KEY);
                EventBus.getDefault().post(event);
            } else if (REASON_RECENT_APPS.equals(reason)) {
                LOG.i(TAG, "long press home key or activity switch");

                HomeKeyEvent event = new HomeKeyEvent();
                event.setRecentapps(REASON_RECENT_APPS);
                EventBus.getDefault().post(event);
            }else if (REASON_LOCK.equals(reason)) {
                LOG.i(TAG, "lock");
            }else if (REASON_ASSIST.equals(reason)) {
                LOG.i(TAG, "assist");
            }
        }
    }
}
