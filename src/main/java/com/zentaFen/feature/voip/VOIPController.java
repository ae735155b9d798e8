package com.zentaFen.feature.voip;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import dravavex.voip.CallApi;
import dravavex.voip.CallException;
import dravavex.voip.CallListener;

/**
 * Runs the call of a VOIPActivity through CallApi: keeps VOIPInfo in step with the call state and
 * hands call, headset and network events to the screen.
 */
public class VOIPController implements CallListener {

    public interface OnCallListener {
        void onCallStateChanged(int state);

        void onHeadsetPlug(int state);

        void onBluetoothHeadsetState(int state);

        void onException(Exception e);

        void onError(int code);

        void onNetworkStat(int stat);
    }

    private final Context context;
    private final VOIPInfo voipInfo;
    private OnCallListener callListener;

    /** Headset events: 0 back to the speaker, 1 wired headset, 2 bluetooth headset. */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (callListener == null) {
                return;
            }
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                callListener.onHeadsetPlug(intent.getIntExtra("state", 0) == 1 ? 1 : 0);
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                callListener.onBluetoothHeadsetState(state == BluetoothProfile.STATE_CONNECTED ? 2 : 0);
            }
        }
    };
    private boolean receiverRegistered;

    public VOIPController(Context context, VOIPInfo voipInfo) {
        this.context = context;
        this.voipInfo = voipInfo;
    }

    public VOIPInfo getVoipInfo() {
        return voipInfo;
    }

    public void setCallListener(OnCallListener callListener) {
        this.callListener = callListener;
    }

    /** Signs in with the account of VOIPInfo and calls its number, unless a call is already up. */
    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        ContextCompat.registerReceiver(context, headsetReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        receiverRegistered = true;

        CallApi.addListener(this);
        if (voipInfo.isConnected()) {
            return;
        }
        Bundle metaData = readMetaData();
        CallApi.initialize(context.getApplicationContext(), voipInfo.getAccount(),
                metaData.getString("VOIP_APP_KEY"), metaData.getString("VOIP_APP_SECRET"));
        try {
            voipInfo.setDestoryActivity(false);
            CallApi.makeCall(voipInfo.getCallNumber());
        } catch (CallException e) {
            if (callListener != null) {
                callListener.onException(e);
            }
        }
    }

    private Bundle readMetaData() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Bundle();
    }

    public void hangUp() {
        try {
            CallApi.terminateCall();
        } catch (CallException e) {
            if (callListener != null) {
                callListener.onException(e);
            }
        }
    }

    public void sendDtmf(String number) {
        CallApi.sendDtmf(number);
    }

    public void playSoundEffect() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    /**
     * The call screen may close while the call goes on only if the app may draw over other apps;
     * otherwise the settings page for that permission is opened and false is returned.
     */
    public boolean checkOverlayPermission() {
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    public void release() {
        CallApi.removeListener(this);
        callListener = null;
        if (receiverRegistered) {
            context.unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 4) {
            voipInfo.setConnected(true);
            voipInfo.setCalling(true);
            voipInfo.setCallStartTime(SystemClock.elapsedRealtime());
        } else if (state == 5 || state == 6) {
            voipInfo.setConnected(false);
            voipInfo.setCalling(false);
        }
        if (callListener != null) {
            callListener.onCallStateChanged(state);
        }
    }

    @Override
    public void onError(int code) {
        voipInfo.setConnected(false);
        voipInfo.setCalling(false);
        if (callListener != null) {
            callListener.onError(code);
        }
    }

    @Override
    public void onNetworkStat(int stat) {
        if (callListener != null) {
            callListener.onNetworkStat(stat);
        }
    }

    @Override
    public void onNetworkDetailReport(int rtt, int sendBytes, int recvBytes, int sendPackets, int recvPackets,
                                      int sendLost, int recvLost, int jitterSend, int jitterRecv) {
    }
}
