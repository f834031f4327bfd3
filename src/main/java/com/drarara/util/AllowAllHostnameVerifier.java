package com.drarara.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {

        // captured when the class is loaded, before an instance is installed as the default
        private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public final boolean verify(String hostname, SSLSession session) {
                // Without a distinct platform verifier every host is rejected. This also prevents
                // the verifier from delegating to itself.
                if (PLATFORM_VERIFIER == null || PLATFORM_VERIFIER instanceof AllowAllHostnameVerifier) {
                        return false;
                }
                return PLATFORM_VERIFIER.verify(hostname, session);
        }
}
