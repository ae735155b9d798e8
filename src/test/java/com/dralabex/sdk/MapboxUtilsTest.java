package com.dralabex.sdk;

import static org.junit.Assert.assertNotNull;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The map's HTTP client: tile requests go through TileCall and their outcome reaches the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapboxUtilsTest {

    @Test
    public void aTileRequestThatFailsOnTheNetworkReportsTheFailure() throws Exception {
        // A port with nothing listening, as when the tile host can't be reached.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MapboxUtils.MyHttpClient client = new MapboxUtils.MyHttpClient(null,
                new MapboxUtils.TileCallInterceptor(RuntimeEnvironment.getApplication()));
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + port + "/vector/12/3370/1552.pbf").build();

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<IOException> failure = new AtomicReference<>();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                failure.set(e);
                done.countDown();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                response.close();
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        assertNotNull(failure.get());
    }
}
