package com.zentaFen.feature.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VOIPControllerTest {

    private static class Recorder implements VOIPController.OnCallListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onCallStateChanged(int state) {
            events.add("state:" + state);
        }

        @Override
        public void onHeadsetPlug(int state) {
            events.add("headset:" + state);
        }

        @Override
        public void onBluetoothHeadsetState(int state) {
            events.add("bluetooth:" + state);
        }

        @Override
        public void onException(Exception e) {
            events.add("exception");
        }

        @Override
        public void onError(int code) {
            events.add("error:" + code);
        }

        @Override
        public void onNetworkStat(int stat) {
            events.add("network:" + stat);
        }
    }

    @Test
    public void callStatesKeepVoipInfoInStep() {
        Context context = RuntimeEnvironment.getApplication();
        VOIPInfo info = new VOIPInfo();
        VOIPController controller = new VOIPController(context, info);
        Recorder recorder = new Recorder();
        controller.setCallListener(recorder);

        controller.onStateChanged(2);
        assertFalse(info.isConnected());

        controller.onStateChanged(4);
        assertTrue(info.isConnected());
        assertTrue(info.isCalling());

        controller.onStateChanged(6);
        assertFalse(info.isConnected());
        assertFalse(info.isCalling());

        controller.onStateChanged(4);
        controller.onError(-1000);
        assertFalse(info.isConnected());

        assertEquals(List.of("state:2", "state:4", "state:6", "state:4", "error:-1000"), recorder.events);
    }
}
