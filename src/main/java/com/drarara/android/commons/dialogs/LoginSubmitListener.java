/*
 * Submits an email login with the trimmed contents of the login dialog's email and password
 * fields, and reports the outcome to the fragment's task.
 */
package com.drarara.android.commons.dialogs;

import android.view.View;

final class LoginSubmitListener implements View.OnClickListener {
	final LoginDialogFragment fragment;
	
	LoginSubmitListener(LoginDialogFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View v) {
		fragment.activity.logInWithEmail(LoginDialogFragment.getTrimmedText(fragment.emailField), LoginDialogFragment.getTrimmedText(fragment.passwordField), fragment.task);
	}
}
