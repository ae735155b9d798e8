package com.zentaFen.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.network.zapi.ApiService;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share to run the app against a server on this machine: NetConfig's test
 * environment pointed at the server through its proxy-host setting, JSON replies, and waiting for
 * the answer to reach the main thread.
 */
public final class LocalApiServer {

    private LocalApiServer() {
    }

    /** Starts a server on this machine answering every path with the handler, and points NetConfig at it. */
    public static HttpServer start(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        pointNetConfigAt(server);
        return server;
    }

    /** Stops the server and clears NetConfig's environment and proxy host, and the API clients built for it. */
    public static void stop(HttpServer server) {
        server.stop(0);
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
        forgetApiClients();
    }

    /** The app's API calls go to this server from now on. */
    public static void pointNetConfigAt(HttpServer server) {
        NetConfig.setEnvironment(NetConfig.ENV_TEST);
        NetConfig.setProxyHost("127.0.0.1:" + server.getAddress().getPort());
        forgetApiClients();
    }

    /** Each API client keeps the host it was built with, as after a restart in the app: the getters build them again. */
    private static void forgetApiClients() {
        ApiService.mainApi = null;
        ApiService.mineApi = null;
        ApiService.dralabexApi = null;
        ApiService.csApi = null;
        ApiService.bookApi = null;
        ApiService.searchApi = null;
        ApiService.zjqApi = null;
        ApiService.advertApi = null;
    }

    /** Answers 200 with this JSON body. */
    public static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The request's body, URL-decoded as a whole. */
    public static String form(HttpExchange exchange) throws IOException {
        return URLDecoder.decode(body(exchange), "UTF-8");
    }

    /** The request's query and form parameters, each value URL-decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new ConcurrentHashMap<>();
        for (String source : new String[]{exchange.getRequestURI().getRawQuery(), body(exchange)}) {
            if (source == null) continue;
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
                }
            }
        }
        return params;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
