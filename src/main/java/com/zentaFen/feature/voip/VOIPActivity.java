/*
 * Runs one voice call screen: onCreate reads a VOIPInfo from the launching intent (finishing at
 * once if there is none), builds a VOIPController, shows the dial fragment, registers a home-key
 * receiver, starts the controller and holds a dim-screen wake lock. Controller callbacks for
 * state, errors, exceptions, network quality and headset changes arrive through OnCallListener. UI
 * work is moved onto the main thread and sent to fragments found by their class-name tag, and
 * state and error codes are also posted on EventBus as VOIPStatusEvent. EventBus also brings
 * network availability and home-key presses into the activity; onDestroy releases the controller,
 * receiver and wake lock.
 */
package com.zentaFen.feature.voip;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.model.HomeKeyEvent;
import com.zentaFen.model.NetworkEvent;
import com.zentaFen.receiver.HomeWatcherReceiver;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.ToastUtils;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import dravavex.voip.CallApi;
import dravavex.voip.CallException;

/**
 * 语音通话页
 */
@PageAnalytics
public class VOIPActivity extends BaseAppActivity implements VOIPController.OnCallListener, SubScreenAutoTracker {

    /**
     * Starts true and is set false only when a wired or Bluetooth headset is reported (codes 1 or
     * 2); after that, going back to loudspeaker with the speaker off shows the receiver tip.
     */
    public boolean earpieceMode = true;
    public VOIPController controller;
    public VOIPInfo voipInfo;
    /**
     * Set from NetworkEvent; while false, updateNetworkIndicator shows quality 3 whatever the
     * controller reports.
     */
    public boolean networkAvailable = true;
    public PowerManager.WakeLock wakeLock;
    public HomeWatcherReceiver homeKeyReceiver;

    /**
     * Lets the -1001 toast show once per activity instance; only handleCallError clears it and
     * nothing sets it back.
     */
    public boolean retryAllowed = true;

    public static boolean getRetryAllowed(VOIPActivity activity) {
        return activity.retryAllowed;
    }
    public static void setRetryAllowed(VOIPActivity activity, boolean allowed) {
        activity.retryAllowed = allowed;
    }


    public static Intent createDefaultIntent(Context context) {
        return createIntent(context, VOIPInfo.getCurrent());
    }
    /**
     * The "voip_info" key must match the one read with getSerializableExtra in onCreate; a null
     * VOIPInfo, e.g. from createDefaultIntent when there is no current call, makes onCreate finish
     * straight away.
     */
    public static Intent createIntent(Context context, VOIPInfo voipInfo) {
        Intent intent = new Intent(context, VOIPActivity.class);
        intent.putExtra("voip_info", voipInfo);
        return intent;
    }

    @Override
    public boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    public void onCallStateChanged(int i) {
        dispatchCallState(i);
    }

    /**
     * The fragment lookups rely on showFragment tagging each fragment with its simple class name.
     * The status event is posted on the calling thread right away, so subscribers can see it
     * before the posted UI work has run.
     */
    public final void dispatchCallState(int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(DialFragment.class.getSimpleName());
                if (fragment != null) {
                    ((DialFragment)fragment).showCallState(i);
                }

                Fragment keyBoardFragment = getSupportFragmentManager().
                        findFragmentByTag(DialKeyBoardFragment.class.getSimpleName());
                // State 4 starts the keyboard timer only while the keyboard fragment exists; state
                // 5 asks for the network toast.
                if (keyBoardFragment != null && 4 == i) {
                    ((DialKeyBoardFragment)keyBoardFragment).startCallTimer();
                }

                if (5 == i) {
                    postNetworkUnavailableToast();
                }
            }
        });
        postVoipStatusEvent(i);
    }

    /**
     * Every error code is posted as a status event, but only -1001 shows a toast, and only the
     * first time.
     */
    public final void handleCallError(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 网络不可用的提示只弹一次
                if (-1001 == errorCode && getRetryAllowed(VOIPActivity.this)) {
                    setRetryAllowed(VOIPActivity.this, false);
                    postNetworkUnavailableToast();
                }
            }
        });
        postVoipStatusEvent(errorCode);
    }

    /**
     * Used for CallException codes: they go to the dial fragment's network display rather than to
     * the toast path in handleCallError.
     */
    public final void showErrorInDial(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(DialFragment.class.getSimpleName());
                if (fragment != null) {
                    ((DialFragment)fragment).showNetworkState(errorCode);
                }
            }
        });
        postVoipStatusEvent(errorCode);
    }

    @Override
    public void onHeadsetPlug(int i) {
        applySpeakerState(i);
    }



    @Override
    public void onException(Exception e) {
        // Only CallException carries a code; other exception types cause no UI change and no
        // event.
        if (e instanceof CallException) {
            CallException exception = (CallException)e;
            showErrorInDial(exception.getCode());
            LOG.d("CallListener", "onException：code=" + exception.getCode() + " Message=" + exception.getMessage());
        }
    }

    @Override
    public void onError(int code) {
        handleCallError(code);
    }

    @Override
    public void onNetworkStat(final int i) {
        runOnUiThread(() -> updateNetworkIndicator(i));
    }

    /**
     * The description comes from StateTranslation for the same code, so call states and error
     * codes share one event type.
     */
    public final void postVoipStatusEvent(final int code) {
        VOIPStatusEvent voipStatusEvent = new VOIPStatusEvent();
        voipStatusEvent.setState(code);
        voipStatusEvent.setDesc(StateTranslation.describeCallStatus(code));
        EventBus.getDefault().post(voipStatusEvent);
    }

    private final static String TAG = "CallListener";
    /**
     * Runs on the main thread, the same thread that reads networkAvailable in
     * updateNetworkIndicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChanged(NetworkEvent event) {
        this.networkAvailable = event.isAvailable();
        Log.d(TAG, "network isAvailable ====> " + event.isAvailable());
    }



    @Override
    public void onBluetoothHeadsetState(int i) {
        applySpeakerState(i);
    }

    /**
     * The tag and back-stack name are the simple class name, which the findFragmentByTag lookups
     * and onBackPressed's entry count depend on. commitAllowingStateLoss lets a fragment be shown
     * even after the activity state has been saved.
     */
    public void showFragment(BaseVOIPFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public JSONObject getTrackProperties() {
        // voipInfo is non-null here because onCreate finishes before anything else runs when it is
        // missing.
        Uri loadUri = new Uri.Builder().scheme("zentafen")
                .authority("native.to")
                .appendPath("voip")
                .appendQueryParameter("account", voipInfo.getAccount())
                .appendQueryParameter("callNumber", voipInfo.getCallNumber())
                .build();
        return SATracker.page().objModule("zzc_rental")
                .url(loadUri.toString())
                .title("voip")
                .build();
    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent!= null) {
            voipInfo = (VOIPInfo) intent.getSerializableExtra("voip_info");
        }
        // A missing extra finishes the activity before the controller, receiver and wake lock are
        // created, which is why onDestroy checks each one for null.
        if (voipInfo == null) {
            finish();
            return;
        }

        controller = new VOIPController(this, voipInfo);

        setContentView(R.layout.activity_voip);


        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);

        //显示呼叫页面
        showFragment(DialFragment.newInstance());
        //注册home key
        registerHomeKeyReceiver();
        // The listener is set before start so that callbacks raised once the call begins reach
        // this activity.
        controller.setCallListener(this);
        controller.start();

        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        // The controller is released before super.onDestroy; the receiver and wake lock are
        // released after it.
        if (controller != null) {
            controller.release();
        }
        super.onDestroy();
        unregisterHomeKeyReceiver();
        try {
            // Errors from release, such as releasing a lock that is not held, are swallowed so
            // that teardown finishes.
            if (wakeLock!= null) {
                wakeLock.release();
            }
        } catch (Throwable tx) {
        }
    }

    public final void acquireWakeLock() {
        try {
            PowerManager pmg = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pmg != null) {
                // Acquired without a timeout, so the screen stays on, dimmed, until onDestroy
                // releases the lock.
                wakeLock = pmg.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
                wakeLock.acquire();
            }
        } catch (Throwable tx) {
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry, only the dial fragment is on the stack, so Back ends the call without
        // forcing instead of popping to an empty container; deeper fragments are popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            endCall(false);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void postNetworkUnavailableToast() {
        // onTop comes from the base class, so the toast only shows while this activity is in
        // front.
        if (onTop) {
            runOnUiThread(() -> showNetworkUnavailableToast());
        }
    }

    public final void showNetworkUnavailableToast() {
        Toast toast = Toast.makeText(getApplicationContext(), R.string.call_network_not_available3, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void endCall(boolean force) {
        // The destroy flag is set before either branch, so it is set even when nothing else
        // happens. Connected and forced: hang up but stay open. Not connected and forced: hang up
        // and finish. Not forced: finish only when checkOverlayPermission returns true, otherwise
        // the screen stays.
        voipInfo.setDestoryActivity(true);
        if (voipInfo.isConnected()) {
            //如果被叫已经接听，则发送hangup
            if (force) {
                controller.hangUp();
            } else if (controller.checkOverlayPermission()) {
                finish();
            }
        } else {
            //没有接听
            if (force) {
                controller.hangUp();
                finish();
            } else if (controller.checkOverlayPermission()) {
                finish();
            }
        }
    }

    public VOIPController getController() {
        return controller;
    }

    public final void registerHomeKeyReceiver() {
        LOG.i("voip_info", "registerHomeKeyReceiver");
        homeKeyReceiver = new HomeWatcherReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the Home or Recents key closes system
        // dialogs; RECEIVER_NOT_EXPORTED keeps other apps from sending it to this receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ContextCompat.registerReceiver(this, homeKeyReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pressHomekey(HomeKeyEvent pressHomeKey) {
        // A match on either field ends the call without forcing, the same path as Back on the dial
        // screen.
        if (TextUtils.equals("homekey", pressHomeKey.getHomekey())
                || TextUtils.equals("recentapps", pressHomeKey.getRecentapps())) {
            LOG.i("voip_info", "按下home键了");
            endCall(false);
        }
    }

    public final void unregisterHomeKeyReceiver() {
        if (homeKeyReceiver != null) {
            Log.i("voip_info", "unregisterHomeKeyReceiver");
            // unregisterReceiver throws if the receiver is not registered; the exception is only
            // printed so that onDestroy can go on.
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 0: 切回外放; 1、2: 耳机或蓝牙耳机接入
    public final void applySpeakerState(int i) {
        // Nothing changes when the dial fragment is missing, and codes other than 0, 1 and 2 are
        // ignored.
        Fragment dialFragment = getSupportFragmentManager()
                .findFragmentByTag(DialFragment.class.getSimpleName());
        switch (i) {
            case 0:
                if (dialFragment != null) {
                    DialFragment df = (DialFragment)dialFragment;
                    df.setHandFreeEnabled(true);
                    df.setHandFreeIcon(false);
                    getController().getVoipInfo().setSpeakerEnable(true);
                    // If the speaker had been on before the headset was plugged in, it is turned
                    // back on here and the hands-free button is selected again.
                    if (getController().getVoipInfo().isSpeakerOn()) {
                        ToastUtils.showShort(getText(R.string.voip_speaker_tip));
                        CallApi.enableSpeaker(true);
                        df.setHandFreeSelected(true);
                    } else {
                        if (!earpieceMode) {
                            ToastUtils.showShort(getText(R.string.voip_Receiver_tip));
                        }
                    }
                }
                break;
            case 1:
            case 2:
                if (dialFragment != null) {
                    earpieceMode = false;
                    DialFragment df = (DialFragment)dialFragment;
                    df.setHandFreeEnabled(false);
                    df.setHandFreeIcon(true);
                    // Only the audio route and the button change here; case 0 reads isSpeakerOn
                    // later to decide whether to turn the speaker back on.
                    getController().getVoipInfo().setSpeakerEnable(false);
                    if (getController().getVoipInfo().isSpeakerOn()) {
                        CallApi.enableSpeaker(false);
                        df.setHandFreeSelected(false);
                    }
                }
                break;
        }
    }

    public final void updateNetworkIndicator(final int param) {
        // The text is only used in the log line; unknown codes log an empty string.
        String tip = "";
        switch (param) {
            case 1:
                tip = "Network: GOOD";
                break;
            case 2:
                tip = "Network: NORMAL";
                break;
            case 3:
                tip = "Network: BAD";
                break;
            case 4:
                tip = "Network: FATAL";
                break;
            default:
                break;
        }

        // 网络不可用时按网络差显示
        int networkStat = 3;

        // For example, param 1 with networkAvailable false shows 3 on the dial fragment, while the
        // log still reads "Network: GOOD".
        if (networkAvailable) {
            networkStat = param;
        }

        DialFragment dialFragment = (DialFragment)getSupportFragmentManager()
                .findFragmentByTag(DialFragment.class.getSimpleName());
        if (dialFragment != null) {
            dialFragment.updateNetworkTip(networkStat);
        }

        LOG.d("CallListener", "onNetworkStat ->" + tip);
    }
}
