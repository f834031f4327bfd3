package com.drarara.android.commons.playerui;

import com.drarara.ResultCallback;
import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.commons.backend.BackendAccount;
import com.drarara.session.LoginSessionBase;

import java.util.logging.Logger;

/**
 * A helper class that can have a Facebook authentication performed.
 */
public class FacebookLoginHelper {

	static final Logger logger = Logger.getLogger(FacebookLoginHelper.class.getName());

	/**
	 * Logins the user via Facebook, using the defined activity, its session service and a custom
	 * callback.
	 * @param activity The activity to which the auth dialog should be attached.
	 * @param loginSession The session service.
	 * @param callback A callback to receive the boolean result.
	 */
	public static void login(
		AbsStartupActivity activity,
		LoginSessionBase loginSession,
		ResultCallback<Boolean> callback
	) {
		// Hands over a one-element array holding "email" and a listener that reports every outcome
		// to callback.
		BackendAccount.facebookApp.authorize(
			activity, new String[] { "email" },
			new FacebookLoginListener(activity, loginSession, callback)
		);
	}
}
