/*
 * Signs in with an Android account. AccountAuthenticator adds credentials to a request for the URL
 * from RequestBuilder. The request is sent without following redirects, and the location header
 * plus the body are parsed into a SignInResponseMsg for the callback, which may be null.
 */
package com.drarara.android.commons.backend;

import android.accounts.Account;
import android.content.Context;

import com.account.auth.AccountAuthenticator;
import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.android.commons.StringResources;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.SignInResponseMsg;
import com.drarara.util.ApiUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Signs in to the backend with the given account.
 */
final class SignInTask implements Runnable {

    final Context context;
    final Account account;
    final ResultCallback callback;

    SignInTask(ResultCallback callback, Context context, Account account) {
        this.callback = callback;
        this.context = context;
        this.account = account;
    }

    @Override
    public final void run() {
        URL baseUrl = null;
        URL url = null;
        try {
            // The system property overrides the default host. A value that is not a valid URL ends
            // the task with an error callback before any request is made.
            baseUrl = new URL(System.getProperty("com.drarara.backendHost", "https://backend.example"));
        } catch (Exception ex) {
            if (callback != null) {
                callback.callError("bad error.");
            }
            return;
        }
        try {
            AccountAuthenticator helper = AccountAuthenticator.create(context, account, baseUrl);

            url = new URL(RequestBuilder.authenticateGoogleRequest());

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            helper.authenticate(urlConnection);
            // With redirects off, a redirect response stays the final response, so its location
            // header can be read below. The static call sets the default for HttpURLConnections
            // created later in the process; the instance call covers this connection.
            HttpURLConnection.setFollowRedirects(false);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();

            // parse server response
            String location = urlConnection.getHeaderField("location");
            String body = ApiUtils.readText(urlConnection.getInputStream());

            SignInResponseMsg resp = ApiUtils.parseSignInResponse(location, body);

            if (callback != null) {
                callback.callFinished(resp);
            }

        } catch (IOException e) {
            // The message comes through the static service held by BackendAccount. It is logged
            // with both URLs and also passed to the callback.
            String msg = BackendAccount.backendService.getString(StringResources.error_communicating_with_server);
            LogFormatter.logSevere(BackendAccount.logger, e, msg + " " + baseUrl + " / " + url);

            if (callback != null) {
                callback.callError(msg);
            }
        }
    }
}
