/*
 * Base for HTTP connections. open creates an HttpStreamRequest for a request, executes it and
 * hands it back, and release frees the request's connection and closes a response stream. A static
 * initializer runs once when the class is loaded. In dev mode, or when the backend host property
 * starts with the dev-server prefix, it replaces the process-wide default SSL socket factory and
 * host name verifier used by HttpsURLConnection.
 */
package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.client.methods.HttpRequestBase;

/**
 *
 * Abstract interface definition for an HTTP connection.
 */
public abstract class HttpConnection {

    private static final Logger logger = Logger.getLogger(HttpConnection.class.getName());

    static {
        // The property is read only once, at class load, so setting it later has no effect here.
        String _host = System.getProperty("com.drarara.backendHost", "https://backend.example");
        boolean isDevServer = _host.startsWith("https://dev.backend.example");
                if (ApiUtils.isDevMode() || isDevServer) {
                        logger.severe("Disabling SSL server certification checks! This must only happen in dev mode!");
                        TrustManager[] trustAllCerts = new TrustManager[] {new TrustAllCertificates()};
                        // Install the trust manager
                        SSLContext sc;
                        try {
                                // Failures from this point on are caught and logged. The socket
                                // factory is installed before the host name verifier, so a later
                                // failure can leave only the factory replaced.
                                sc = SSLContext.getInstance("SSL");
                                sc.init(null, trustAllCerts, new SecureRandom());
                                // Creating the AllowAllHostnameVerifier below loads its class,
                                // which captures the current default verifier before that default
                                // is replaced.
                                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

                                // Create host name verifier
                                HostnameVerifier allHostsValid = new AllowAllHostnameVerifier();
                                // Install the host verifier
                                HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
                        } catch (Throwable e) {
                                LogFormatter.logSevere(logger, e, "Unable to disable SSL certification checks!");
                        }
                }
        }

        protected HttpConnection() {
        }

        protected abstract void execute() throws IOException;

        public abstract int getStatusCode();
        public abstract InputStream getResponseStream() throws IOException;
        public abstract void close();

        /**
         * Executes the given request and returns the opened connection.
         * @return a new HttpConnection object.
         * @throws IOException if the connection could not be opened.
         */
        public static HttpConnection open(final HttpRequestBase request) throws IOException {
                // If execute throws, the IOException propagates and no connection object reaches
                // the caller.
                HttpConnection ret = new HttpStreamRequest( request);
                ret.execute();
                return ret;
        }

        public static void release(HttpRequestBase request, InputStream stream) {
                // The request and the stream may each be null and are handled separately, so the
                // stream is closed even when releasing the request fails.
                if (request != null) {
                        try {
                                request.releaseConnection();
                        } catch (NoSuchMethodError e) {
                        	// releaseConnection() is not available here, so abort the request instead
                            if (request != null) {
                                    try {
                                            request.abort();
                                    } catch (Exception e2) {
                                            LogFormatter.logSevere(logger, e2, "Cannot release connection (Android abort version).");
                                    }
                            }
                        } catch (Exception e) {
                                LogFormatter.logSevere(logger, e, "Cannot release connection.");
                        }
                }
                if (stream != null) {
                    try {
                            stream.close();
                    } catch (Exception e) {
                            // ignore
                    }
            }
        }

}
