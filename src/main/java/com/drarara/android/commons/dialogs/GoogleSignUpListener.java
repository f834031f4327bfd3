/*
 * Starts a Google login from the login or sign-up dialog, handing over the fragment's task to
 * receive the result.
 */
package com.drarara.android.commons.dialogs;

import android.view.View;

final class GoogleSignUpListener implements View.OnClickListener {
	final AbsLoginSignUpDialogFragment fragment;
	
	GoogleSignUpListener(AbsLoginSignUpDialogFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View v) {
		fragment.activity.logInWithGoogle(fragment.task);
	}
}
