package com.drarara.android.commons.playerui;

import com.facebook.a.a_2;
import com.facebook.a.d;
import com.facebook.a.f;
import com.drarara.ResultCallback;
import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.commons.backend.BackendAccount;
import com.drarara.session.LoginSessionBase;

final class FacebookLoginListener implements d {
	
	final AbsStartupActivity activity;
	final LoginSessionBase loginService;
	final ResultCallback callback;
	
	FacebookLoginListener(AbsStartupActivity activity, LoginSessionBase loginService, ResultCallback callback) {
		this.activity = activity;
		this.loginService = loginService;
		this.callback = callback;
	}

	@Override
	public final void a() {
		activity.showAuthDialog();
		loginService.signInWithFacebook(
			BackendAccount.facebookApp.a(),
			callback
		);
	}

	@Override
	public final void b() {
		// Reports false as a finished result, not as an error.
		callback.callFinished(false);
	}

	@Override
	public final void a(a_2 event) {
		// Both event overloads report the event message as an error and log it.
		callback.callError(event.getMessage());
		FacebookLoginHelper.logger.severe("Facebook login error: " + event.getMessage());
	}

	@Override
	public final void a(f event) {
		callback.callError(event.getMessage());
		FacebookLoginHelper.logger.severe("Facebook login error: " + event.getMessage());
	}

}
