/*
 * Assembles the OkHttpClient used by ApiBuilder in steps: callers set debug, checkCertificate and
 * timeout, then initClient creates a builder from them. Callers may then add to that builder or
 * set a GlobalRequestAdapter, and buildClient produces the client that getClient returns, which is
 * null until then. The builder attaches one disk cache shared by every instance. It checks server
 * chains against the platform trust store and hostnames against the default verifier. It also sets
 * fixed timeouts, a request-rewriting step, and caching, Brotli and logging interceptors.
 */
package com.calneno.common.tool.net;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calneno.common.tool.net.cache.CacheStrategyInterceptor;
import com.calneno.common.tool.net.cache.NetworkInterceptor;
import com.calneno.common.tool.net.support.BrotliInterceptor;
import com.calneno.common.tool.net.support.GlobalRequestAdapter;
import com.calneno.common.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp 建造工厂
 */
public class ZHttpClient {

    public OkHttpClient client;

    /**
     * Null until initClient runs; each initClient call replaces it and drops earlier changes to
     * the builder.
     */
    public OkHttpClient.Builder clientBuilder;

    public boolean debug;

    public GlobalRequestAdapter requestAdapter;

    public boolean checkCertificate;

    /**
     * Seconds, applied to the connect, read and write timeouts when initClient runs.
     */
    public long timeout = 15L;

    private static Cache sharedCache;

    /**
     * Synchronized lazy creation, so every ZHttpClient shares one Cache on the okhttp folder under
     * the app cache directory; its limit is 64 * 1024 * 1024 = 67,108,864 bytes.
     */
    private static synchronized Cache getSharedCache() {
        if (sharedCache == null) {
            sharedCache = new Cache(new File(Utils.getContext().getCacheDir(), "okhttp"), 64 * 1024 * 1024);
        }
        return sharedCache;
    }

    public void buildClient() {
        client = clientBuilder.build();
    }

    public OkHttpClient.Builder getClientBuilder() {
        return clientBuilder;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public OkHttpClient getClient() {
        return client;
    }

    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSslSocketFactory(TrustManager trustManager) {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            //指定信任锁
            TrustManager trustAllCerts = trustManager == null ? new TrustAllManager() : trustManager;
            //通过信任锁生成自己的信任证书
            sc.init(null, new TrustManager[]{trustAllCerts}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            // 创建失败时返回 null
        }
        return ssfFactory;
    }

    /**
     * 初始化okhttp client
     */
    public void initClient() {
        Cache cache = getSharedCache();
        TrustAllManager trustAllManager = new TrustAllManager();
        // With checkCertificate true, the leaf certificate's validity dates are checked in
        // addition to the platform chain check.
        TrustAllManager.setValidateCertificates(trustAllManager, checkCertificate);
        clientBuilder = new OkHttpClient.Builder()
                .cache(cache)
                .sslSocketFactory(createSslSocketFactory(trustAllManager), trustAllManager)
                .hostnameVerifier(new TrustAllHostnameVerifier())
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Outside debug mode every URI gets NO_PROXY, so connections go direct; in debug mode the
        // default selector is kept.
        if (!debug) {
            clientBuilder.proxySelector(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    Proxy p = Proxy.NO_PROXY;
                    return Collections.singletonList(p);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {

                }
            });
        }
        // NetworkInterceptor runs after OkHttp's cache on requests that reach the network. The
        // application interceptors run in the order added: rewriteRequest, then cache strategy,
        // Brotli and logging, so the log shows the rewritten request.
        clientBuilder
                .addNetworkInterceptor(new NetworkInterceptor())
                .addInterceptor(this::rewriteRequest);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies are logged only in debug mode; otherwise the interceptor stays in the chain but
        // logs nothing.
        loggingInterceptor.setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        clientBuilder
                .addInterceptor(new CacheStrategyInterceptor())
                .addInterceptor(BrotliInterceptor.instance)
                .addInterceptor(loggingInterceptor);
    }

    public final Response rewriteRequest(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        // Without an adapter the request goes on unchanged. Headers and URL are customized for
        // every method, but body-level changes happen only for POST, and each hook receives the
        // original request rather than the partly rewritten one.
        if (requestAdapter != null) {
            requestAdapter.customizeHeaders(originalRequest, builder);
            HttpUrl.Builder urlbuilder = originalRequest.url().newBuilder();
            requestAdapter.customizeUrl(originalRequest, urlbuilder);
            builder.url(urlbuilder.build());
            if ("POST".equals(originalRequest.method())) {
                requestAdapter.customizeRequest(originalRequest, builder);
            }
        }
        return chain.proceed(builder.build());
    }

    public void setRequestAdapter(GlobalRequestAdapter requestAdapter) {
        this.requestAdapter = requestAdapter;
    }

    public static class TrustAllManager implements X509TrustManager {
        public boolean validateCertificates;

        /**
         * Resolved once per instance from the default TrustManagerFactory with the system key
         * store; construction throws IllegalStateException if no X509 manager exists.
         */
        private final X509TrustManager platformTrustManager = platformTrustManager();

        public static void setValidateCertificates(TrustAllManager trustAllManager, boolean validateCertificates) {
            trustAllManager.validateCertificates = validateCertificates;
        }

        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            platformTrustManager.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // The platform check runs first and throws on an untrusted chain; only after it
            // passes, and only if enabled, is the first certificate's date range checked, and a
            // failure there becomes a CertificateException.
            platformTrustManager.checkServerTrusted(x509Certificates, s);
            if (validateCertificates) {
                try {
                    x509Certificates[0].checkValidity();
                } catch (Exception e) {
                    throw new java.security.cert.CertificateException("Certificate not valid or trusted.");
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        public final List<String> blockedHosts = new ArrayList<>();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Null or empty hostnames and names in blockedHosts, which starts empty, are rejected
            // before the default HTTPS verifier checks the name against the certificate.
            if (TextUtils.isEmpty(hostname)) return false;
            if (blockedHosts.contains(hostname)) return false;
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public void setCheckCertificate(boolean checkCertificate) {
        this.checkCertificate = checkCertificate;
    }

    public void setTimeout(long timeout) {
        // Zero or negative values are ignored and the previous timeout is kept, 15 seconds by
        // default.
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }
}
