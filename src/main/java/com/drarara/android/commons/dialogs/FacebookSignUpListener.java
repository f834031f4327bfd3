/*
 * Starts a Facebook login from the login or sign-up dialog, passing the fragment's task, cast to
 * ResultCallback, to receive the outcome.
 */
package com.drarara.android.commons.dialogs;

import android.view.View;

import com.drarara.ResultCallback;

final class FacebookSignUpListener implements View.OnClickListener {
	final AbsLoginSignUpDialogFragment fragment;
	
	FacebookSignUpListener(AbsLoginSignUpDialogFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View v) {
		fragment.activity.logInWithFacebook((ResultCallback)fragment.task);
	}
}
