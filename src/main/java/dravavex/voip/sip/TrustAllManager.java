/*
 * Provides an X509TrustManager for TLS. Its server check rejects an empty or null chain. When the
 * manager is constructed with true, it also validates the chain against the platform's default
 * trust manager and reports any failure from that check as a CertificateException whose cause is
 * the original error.
 */
package dravavex.voip.sip;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private boolean shouldCheckServerTrusted;

    public TrustAllManager(boolean checkEnable) {
        shouldCheckServerTrusted = checkEnable;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // This check runs whatever the flag, and it throws an unchecked IllegalArgumentException
        // rather than a CertificateException.
        if (chain == null || chain.length <= 0) {
            throw new IllegalArgumentException("Null or zero-length chain is passed in for the chain parameter.");
        }

        if (this.shouldCheckServerTrusted) {
            try{
                platformTrustManager().checkServerTrusted(chain, authType);
            } catch(Exception e) {
                throw new CertificateException("The certificate chain is not valid or trusted.", e);
            }
        }
    }

    /**
     * A new factory is built for each call. Initializing it with a null KeyStore selects the
     * default system trust store, and the first X509TrustManager it offers is returned.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException("No default trust manager available.", e);
        }
        // Reached only when the factory provides no X509TrustManager.
        throw new CertificateException("No default trust manager available.");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
