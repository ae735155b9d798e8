package com.calneno.shortvideo;

import android.os.Looper;

import android.content.Context;

import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.imageloader.BaseImageLoaderProvider;
import com.calneno.shortvideo.imageloader.ImageLoader;
import com.calneno.shortvideo.imageloader.OnDownloadListener;
import com.calneno.shortvideo.imageloader.OnRequestListener;
import com.calneno.shortvideo.network.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The video API for tests: a server on this machine answering each path with the body set for
 * it, recording what the app sent. UrlUtils.host points at it while it runs.
 */
public class LocalVideoServer {

    public final HttpServer server;
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final String previousHost = UrlUtils.host;

    public LocalVideoServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(path + (exchange.getRequestURI().getQuery() == null ? "" : "?" + exchange.getRequestURI().getQuery()));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            bodies.put(path, body.toString(StandardCharsets.UTF_8.name()));
            String reply = replies.get(path);
            byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        UrlUtils.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        UrlUtils.host = previousHost;
    }

    /**
     * A reply in the API's envelope: code 0, the data and status groups under the group key.
     */
    public static String envelope(String group, String data, int status, int childCode) {
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"" + group + "\":" + data + "},"
                + "\"status\":{\"" + group + "\":{\"code\":" + childCode + ",\"status\":" + status + ",\"msg\":\"\"}}}";
    }

    /**
     * Runs the main looper until the condition holds, for replies that arrive on other threads.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The module's start, as the host app does it; the host's image loader only shows the
     * placeholder.
     */
    public static void initModule() {
        BaseApp.getInstance().setInitialized(true);
        BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        VideoSDK.getInstance().setImageLoaderProvider(new BaseImageLoaderProvider() {
            @Override
            public void loadImage(Context context, ImageLoader imageLoader) {
                if (imageLoader.getImageView() != null && imageLoader.getPlaceholderRes() != 0) {
                    imageLoader.getImageView().setImageResource(imageLoader.getPlaceholderRes());
                }
            }

            @Override
            public void downloadImage(Context context, ImageLoader imageLoader, OnDownloadListener listener) {
            }

            @Override
            public void requestImage(Context context, ImageLoader imageLoader, OnRequestListener listener) {
            }
        });
    }
}
