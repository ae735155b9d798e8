package com.calneno.shortvideo.helper;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetWorkReceiverTest {

    public static class Listener {
        public final List<NetWorkChangeEvent> events = new ArrayList<>();

        @Subscribe
        public void onNetworkChanged(NetWorkChangeEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aConnectivityBroadcastBecomesANetworkEvent() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        NetWorkReceiver receiver = new NetWorkReceiver();
        RuntimeEnvironment.getApplication().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, listener.events.size());
            // Robolectric's default network is up.
            assertTrue(listener.events.get(0).getConnected());
        } finally {
            RuntimeEnvironment.getApplication().unregisterReceiver(receiver);
            EventBus.getDefault().unregister(listener);
        }
    }
}
