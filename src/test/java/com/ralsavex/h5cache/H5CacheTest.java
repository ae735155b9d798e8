package com.ralsavex.h5cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web view's resource requests go through the cache layer: a page's script is fetched once and
 * then served from the disk cache, until the cache for it is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class H5CacheTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "console.log('app');".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/javascript; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        H5CacheClient.builder(RuntimeEnvironment.getApplication())
                .setCacheDir(Files.createTempDirectory("h5").toString())
                .setCacheSize(1024 * 1024)
                .setCacheFilter(new CacheFilter() {
                    @Override
                    public List<String> createPrefixList() {
                        return new ArrayList<>();
                    }

                    @Override
                    public List<String> createExtensionList() {
                        return new ArrayList<>();
                    }

                    @Override
                    public int getMode() {
                        return MODE_ALWAYS_CACHE;
                    }
                })
                .setConnectTimeout(5)
                .setReadTimeout(5)
                .build();
    }

    @After
    public void tearDown() {
        server.stop(0);
        H5CacheClient.instance = null;
    }

    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String read(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void scriptIsFetchedOnceThenServedFromTheCacheUntilCleared() throws Exception {
        WebViewRequestInterceptor interceptor =
                H5CacheClient.createWebViewRequestInterceptor(new WebView(RuntimeEnvironment.getApplication()));
        String url = base + "/static/app.js";

        WebResourceResponse first = interceptor.shouldInterceptRequest(request(url, "GET"));
        assertNotNull(first);
        assertEquals("application/javascript", first.getMimeType());
        assertEquals("console.log('app');", read(first));
        WebResourceResponse second = interceptor.shouldInterceptRequest(request(url, "GET"));
        assertEquals("console.log('app');", read(second));
        assertEquals(1, hits.get());

        interceptor.clearCache(url + "#top");
        read(interceptor.shouldInterceptRequest(request(url, "GET")));
        assertEquals(2, hits.get());
    }

    @Test
    public void postsAndMediaAreLeftToTheWebView() {
        WebViewRequestInterceptor interceptor =
                H5CacheClient.createWebViewRequestInterceptor(new WebView(RuntimeEnvironment.getApplication()));
        assertNull(interceptor.shouldInterceptRequest(request(base + "/api/order", "POST")));
        assertNull(interceptor.shouldInterceptRequest(request(base + "/video/intro.mp4", "GET")));
        assertEquals(0, hits.get());
    }
}
