// Stand-in for the Facebook SDK login, shrunk name of the Facebook app object (new Facebook(appId),
// authorize, authorizeCallback, getAccessToken). There is no Facebook login screen here: authorize
// completes the authorisation at once with a fresh access token and tells the listener, so that
// the application's own sign-in with that token runs.
package com.facebook.a;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class b {

	private final String appId;
	private String accessToken;

	public b(String appId) {
		this.appId = appId;
	}

	/** Authorises this application for the permissions and reports the outcome to the listener. */
	public void a(Activity activity, String[] permissions, d listener) {
		synchronized (this) {
			this.accessToken = appId + "|" + UUID.randomUUID().toString().replace("-", "");
		}
		listener.a();
	}

	/**
	 * Hands on an activity result. Authorisation finishes inside authorize here, so no result ever
	 * belongs to it; false says it was not taken.
	 */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The access token of the last authorisation, or null before one. */
	public synchronized String a() {
		return accessToken;
	}
}
