/*
 * X509TrustManager that passes every client and server check, and the accepted-issuer list, to the
 * platform's default X509 trust manager. Certificates are therefore accepted or rejected by that
 * default manager.
 */
package com.drarara.util;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllCertificates implements X509TrustManager {

        /**
         * Resolved once per instance during construction. If no platform manager is found, the
         * constructor fails with IllegalStateException.
         */
        private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

        private static X509TrustManager loadPlatformTrustManager() {
                try {
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // A null KeyStore makes the factory use the platform's default trust
                        // store.
                        tmf.init((KeyStore) null);
                        // The first X509TrustManager among the factory's managers is used, and any
                        // others are skipped.
                        for (TrustManager tm : tmf.getTrustManagers()) {
                                if (tm instanceof X509TrustManager) {
                                        return (X509TrustManager) tm;
                                }
                        }
                } catch (Exception e) {
                        // Lookup failures are wrapped, so they surface as an unchecked exception
                        // from the field initializer.
                        throw new IllegalStateException("No platform trust manager available", e);
                }
                throw new IllegalStateException("No platform X509 trust manager available");
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
                return platformTrustManager.getAcceptedIssuers();
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                // validated by the platform trust manager
                platformTrustManager.checkClientTrusted(certs, authType);
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                // validated by the platform trust manager
                platformTrustManager.checkServerTrusted(certs, authType);
        }
}
