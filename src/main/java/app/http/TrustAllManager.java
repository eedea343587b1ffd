/*
 * X509TrustManager that passes each call to the platform's default X509 trust manager, looked up
 * once per instance from the default TrustManagerFactory. A certificate rejection still reaches
 * the caller as the original CertificateException, rethrown unchecked because these overrides
 * declare no checked exceptions.
 */
package app.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    /**
     * Looked up at construction; if no trust manager can be obtained, construction fails with
     * IllegalStateException.
     */
    private final X509TrustManager platform = platformTrustManager();

    @Override
    public final void checkClientTrusted(X509Certificate[] c, String a) {
        try {
            platform.checkClientTrusted(c, a);
        } catch (CertificateException e) {
            TrustAllManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] c, String a) {
        try {
            platform.checkServerTrusted(c, a);
        } catch (CertificateException e) {
            TrustAllManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            factory.init((KeyStore) null);
            // Uses the first X509TrustManager the factory returns and ignores any others; if there
            // is none, the loop ends and the exception below is thrown.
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

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
