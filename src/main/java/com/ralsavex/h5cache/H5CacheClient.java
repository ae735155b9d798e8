/*
 * Builds and holds a process-wide client that bundles an OkHttp client with the cache filter,
 * cache directory, context and debug flag. The OkHttp client has a disk cache, TLS checks, a
 * cookie jar and interceptors. Builder collects the settings, and build() creates the OkHttp
 * client, copies the settings into a new client and stores it in the static instance. getInstance
 * therefore returns null until build has run, and each later build replaces the earlier client.
 * Static helpers create WebView request interceptors and SSL socket factories.
 */
package com.ralsavex.h5cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralsavex.h5cache.okhttp.NetworkCacheInterceptor;
import com.ralsavex.h5cache.okhttp.NotNetworkCacheInterceptor;
import com.ralsavex.h5cache.okhttp.UrlInterceptor;
import com.ralsavex.h5cache.utils.CookieUtils;
import com.ralsavex.h5cache.utils.H5CacheLog;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class H5CacheClient {
  public String cacheDir;
  public boolean debug;
  public OkHttpClient okHttpClient;
  public CacheFilter cacheFilter;
  public Context context;

  /**
   * Assigned only in Builder.build, so it holds the most recently built client.
   */
  public static H5CacheClient instance;

  public static H5CacheClient getInstance() {
    return instance;
  }

  /**
   * Each call creates a new interceptor with its own WebViewCacheSupport bound to the given view.
   */
  public static WebViewRequestInterceptor createWebViewRequestInterceptor(WebView w) {
    return new WebViewRequestInterceptorImpl(w);
  }

  public static void setLogEnabled(boolean enabled) {
    H5CacheLog.setEnabled(enabled);
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  public static SSLSocketFactory sslSocketFactory2(TrustManager tm) {
    return createSslSocketFactory(tm);
  }

  /**
   * Initialises a TLS SSLContext with the one trust manager and a fresh SecureRandom, using a new
   * TrustAllManager when tm is null. If any step throws, the exception is dropped and null is
   * returned.
   */
  @SuppressLint("TrulyRandom")
  public static SSLSocketFactory createSslSocketFactory(TrustManager tm) {
    SSLSocketFactory ssfFactory = null;
    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      if (tm == null) {
        tm = new TrustAllManager();
      }
      sc.init(null, new TrustManager[] {tm}, new SecureRandom());
      ssfFactory = sc.getSocketFactory();
    } catch (Exception ignored) {

    }

    return ssfFactory;
  }

  public String getCacheDir() {
    return cacheDir;
  }

  public OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

  public Context getContext() {
    return context;
  }

  public CacheFilter getCacheFilter() {
    return cacheFilter;
  }

  public boolean isDebug() {
    return debug;
  }

  /**
   * Server chains must first pass the platform's default X509 trust manager. When validate is
   * true, the leaf certificate's dates are also checked. Client chains are not examined here, and
   * an empty issuer list is reported.
   */
  public static class TrustAllManager implements X509TrustManager {

    /**
     * buildOkHttpClient sets this from the builder's debug flag.
     */
    public boolean validate;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
      // the platform trust store decides whether the chain is trusted
      systemTrustManager().checkServerTrusted(chain, authType);

      if (validate) {
        try {
          // chain[0] is the server's own certificate. checkValidity throws if the current time
          // lies outside its notBefore to notAfter range, and that is rethrown as a
          // CertificateException.
          chain[0].checkValidity();
        } catch (Exception e) {
          throw new CertificateException("Certificate not valid or trusted.");
        }
      }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }

    /**
     * Creates a TrustManagerFactory for the default algorithm on every call. Initialising it with
     * a null KeyStore selects the platform's default trust store, and the first X509TrustManager
     * found is returned. Security exceptions are wrapped in CertificateException.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
      try {
        TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
          if (manager instanceof X509TrustManager) {
            return (X509TrustManager) manager;
          }
        }
      } catch (GeneralSecurityException e) {
        throw new CertificateException(e);
      }
      throw new CertificateException("No default X509TrustManager");
    }
  }

  /**
   * A null or empty hostname is rejected. A host listed in blockedHosts is refused before any
   * certificate check. Other hosts are matched against the session certificate by the default
   * HttpsURLConnection verifier. For example, with "a.com" blocked, "a.com" fails even when its
   * certificate matches.
   */
  public static class TrustAllHostnameVerifier implements HostnameVerifier {

    /**
     * Starts empty, and buildOkHttpClient adds no hosts to it.
     */
    public final List<String> blockedHosts = new ArrayList<>();

    @Override
    public boolean verify(String hostname, SSLSession session) {
      if (TextUtils.isEmpty(hostname)) {
        return false;
      }

      // blocked hosts are refused, the rest must match the certificate
      return !blockedHosts.contains(hostname)
        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
  }

  /**
   * Any int setting left unset stays 0. In OkHttp a timeout of 0 means no timeout.
   */
  public static class Builder {
    public final Context context;
    public CookieJar cookieJar;
    public CacheFilter cacheFilter;
    public String cacheDir;
    public int cacheSize;
    public int connectTimeout;
    public int readTimeout;
    public boolean debug;

    public Builder(Context context) {
      this.context = context;
    }

    @SuppressWarnings("unused")
    public Builder setCookieJar(CookieJar cookieJar) {
      this.cookieJar = cookieJar;
      return this;
    }

    @SuppressWarnings("unused")
    public Builder setCacheFilter(CacheFilter cacheFilter) {
      this.cacheFilter = cacheFilter;
      return this;
    }

    public Builder setCacheDir(String cacheDir) {
      this.cacheDir = cacheDir;
      return this;
    }

    @SuppressWarnings("unused")
    public Builder setCacheSize(int cacheSize) {
      this.cacheSize = cacheSize;
      return this;
    }

    public Builder setConnectTimeout(int connectTimeout) {
      this.connectTimeout = connectTimeout;
      return this;
    }

    public Builder setReadTimeout(int readTimeout) {
      this.readTimeout = readTimeout;
      return this;
    }

    public Builder setDebug(boolean debug) {
      this.debug = debug;
      return this;
    }

    /**
     * Each call creates a new OkHttp client and cache over the same directory and overwrites the
     * static instance.
     */
    public H5CacheClient build() {
      H5CacheClient client = new H5CacheClient();
      client.context = context;
      client.cacheFilter = cacheFilter;
      client.cacheDir = cacheDir;
      client.debug = debug;
      client.okHttpClient = buildOkHttpClient();

      instance = client;

      return client;
    }

    private OkHttpClient buildOkHttpClient() {
      // The HTTP cache lives in an "okhttp_h5" subfolder of cacheDir and is capped at cacheSize
      // bytes.
      Cache cache = new Cache(new File(cacheDir, "okhttp_h5"), cacheSize);
      TrustAllManager trustManager = new TrustAllManager();
      trustManager.validate = debug;

      // Both timeouts are in seconds. Retry on connection failure is off, so a failed connection
      // surfaces as an error instead of being retried.
      OkHttpClient.Builder b = new OkHttpClient.Builder()
        .cache(cache)
        .sslSocketFactory(sslSocketFactory2(trustManager), trustManager)
        .hostnameVerifier(new TrustAllHostnameVerifier())
        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false);

      // When no CookieJar was supplied, cookies are loaded and saved through CookieUtils, keyed by
      // the full URL string.
      CookieJar jar = cookieJar;
      if (jar == null) {
        jar = new CookieJar() {
          @Override
          public List<Cookie> loadForRequest(HttpUrl url) {
            return CookieUtils.getCookies(url.toString());
          }

          @Override
          public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            CookieUtils.saveCookies(url.toString(), cookies);
          }
        };
      }

      b.cookieJar(jar);
      // Application interceptors run in the order they were added, ahead of the cache. The network
      // interceptor runs only for requests that reach the network, not for cache hits.
      b.addInterceptor(new UrlInterceptor());
      b.addInterceptor(new NotNetworkCacheInterceptor());
      b.addNetworkInterceptor(new NetworkCacheInterceptor());

      return b.build();
    }
  }
}
