/*
 * Turns telephony call-state changes into idle, ringing and off-hook callbacks on a
 * PhoneStateEvent. The event is held only weakly, so registering this listener does not keep the
 * receiver alive.
 */
package com.calneno.shortvideo.helper;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

/**
 * 系统中断通用Listener
 */
public class CommonPhoneStateListener extends PhoneStateListener {

    public WeakReference<PhoneStateEvent> eventRef;

    public CommonPhoneStateListener(PhoneStateEvent stateEvent) {
        eventRef = new WeakReference<PhoneStateEvent>(stateEvent);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        // Once the receiver has been garbage-collected, every later change is dropped. States
        // other than the three handled ones are ignored.
        PhoneStateEvent event = eventRef.get();
        if (event == null) {
            return;
        }

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            event.onIdle();
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            event.onRinging();
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            event.onOffhook();
        }
    }

    public interface PhoneStateEvent {
        void onIdle();
        void onRinging();
        void onOffhook();
    }
}
