// Stand-in for the account authenticator library (create, authenticate): authenticates a request
// for a Google account with the auth token the device's AccountManager holds for it.
package com.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AccountAuthenticator {

	/** The auth token type asked of the account manager. */
	static final String AUTH_TOKEN_TYPE = "ah";

	private final Context context;
	private final Account account;
	private final URL baseUrl;

	private AccountAuthenticator(Context context, Account account, URL baseUrl) {
		this.context = context;
		this.account = account;
		this.baseUrl = baseUrl;
	}

	/** An authenticator for requests of the given account to the service at baseUrl. */
	public static AccountAuthenticator create(Context context, Account account, URL baseUrl) {
		return new AccountAuthenticator(context, account, baseUrl);
	}

	/**
	 * Adds the account's auth token to the request. Blocks while the account manager answers, so it
	 * must not run on the main thread.
	 */
	public void authenticate(HttpURLConnection connection) throws IOException {
		String token;
		try {
			token = AccountManager.get(context).blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true);
		} catch (OperationCanceledException e) {
			throw new IOException("Authentication of " + account.name + " cancelled", e);
		} catch (AuthenticatorException e) {
			throw new IOException("Authentication of " + account.name + " failed", e);
		}
		if (token == null) {
			throw new IOException("No auth token for " + account.name + " at " + baseUrl);
		}
		connection.setRequestProperty("Authorization", "GoogleLogin auth=" + token);
	}
}
