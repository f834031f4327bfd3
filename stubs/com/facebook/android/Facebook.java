// Stand-in for the Facebook SDK login: the Facebook app object (new Facebook(appId), authorize,
// authorizeCallback, getAccessToken) and its DialogListener. There is no Facebook login screen
// here: authorize completes the authorisation at once with a fresh access token and tells the
// listener, so that the application's own sign-in with that token runs.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class Facebook {

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Authorises this application for the permissions and reports the outcome to the listener. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		synchronized (this) {
			this.accessToken = appId + "|" + UUID.randomUUID().toString().replace("-", "");
		}
		listener.onComplete();
	}

	/**
	 * Hands on an activity result. Authorisation finishes inside authorize here, so no result ever
	 * belongs to it; false says it was not taken.
	 */
	public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The access token of the last authorisation, or null before one. */
	public synchronized String getAccessToken() {
		return accessToken;
	}

	/** The listener of an authorisation (complete, cancel, dialog error, Facebook error). */
	public interface DialogListener {

		/** The authorisation completed; the token is then available from the app object. */
		void onComplete();

		/** The user cancelled. */
		void onCancel();

		void onError(DialogError error);

		void onFacebookError(FacebookError error);
	}
}
