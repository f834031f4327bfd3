/*
 * Turns the outcome of the Facebook authorization dialog into the caller's ResultCallback: success
 * starts a backend sign-in with the access token, cancel reports false, and both error types
 * report their message.
 */
package com.drarara.android.commons.playerui;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.drarara.ResultCallback;
import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.commons.backend.BackendAccount;
import com.drarara.session.LoginSessionBase;

final class FacebookLoginListener implements Facebook.DialogListener {
	
	final AbsStartupActivity activity;
	final LoginSessionBase loginService;
	final ResultCallback callback;
	
	FacebookLoginListener(AbsStartupActivity activity, LoginSessionBase loginService, ResultCallback callback) {
		this.activity = activity;
		this.loginService = loginService;
		this.callback = callback;
	}

	@Override
	public final void onComplete() {
		// Shows the auth dialog before signing in; the callback is passed on, so the sign-in
		// result reaches the caller directly.
		activity.showAuthDialog();
		loginService.signInWithFacebook(
			BackendAccount.facebookApp.getAccessToken(),
			callback
		);
	}

	@Override
	public final void onCancel() {
		// Cancelling counts as a finished login with result false, not as an error.
		callback.callFinished(false);
	}

	@Override
	public final void onError(DialogError event) {
		callback.callError(event.getMessage());
		FacebookLoginHelper.logger.severe("Facebook login error: " + event.getMessage());
	}

	@Override
	public final void onFacebookError(FacebookError event) {
		callback.callError(event.getMessage());
		FacebookLoginHelper.logger.severe("Facebook login error: " + event.getMessage());
	}

}
