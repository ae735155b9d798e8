package com.zentaFen.feature.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The full-screen photo pager, opened with a list of image urls. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerActivityTest {

    /** Turned, the viewer still pages through the photos; closed, the caller's list keeps them. */
    @Test
    public void turningAndClosingKeepThePhotos() {
        List<String> urls = new ArrayList<>(Arrays.asList("https://img.example/1.jpg", "https://img.example/2.jpg"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoViewPagerActivity.launch(host, urls, "US", "Hertz");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Bundle state = new Bundle();
        // As the system turns it: the old viewer saves its state and goes, a new one starts from that state.
        Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).create().saveInstanceState(state).destroy();
        ActivityController<PhotoViewPagerActivity> turned = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).create(state);
        assertEquals(2, turned.get().viewPager.getAdapter().getCount());

        turned.get().finish();
        turned.destroy();
        assertEquals(2, urls.size());
    }

    /** A download the server answers with 404 ends with the download button usable again. */
    @Test
    public void aFailedDownloadLeavesTheButtonUsable() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(404, -1); exchange.close(); });
        server.start();
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            PhotoViewPagerActivity.launch(host, Arrays.asList("http://127.0.0.1:" + server.getAddress().getPort() + "/1.jpg"), "US", "Hertz");
            PhotoViewPagerActivity viewer = Robolectric.buildActivity(PhotoViewPagerActivity.class,
                    shadowOf(host).getNextStartedActivity()).create().get();
            viewer.downloadButton.performClick();
            long end = System.currentTimeMillis() + 10000;
            while (viewer.progressDialog.isShowing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertTrue(viewer.downloadButton.isEnabled());
        } finally {
            server.stop(0);
        }
    }
}
