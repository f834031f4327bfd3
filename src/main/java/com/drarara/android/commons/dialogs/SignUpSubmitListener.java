/*
 * Submits a sign-up with the trimmed email, password and name from the sign-up dialog, and passes
 * the fragment's task to receive the result; the confirmation field is not sent.
 */
package com.drarara.android.commons.dialogs;

import android.view.View;

final class SignUpSubmitListener implements View.OnClickListener {
	final SignUpDialogFragment fragment;
	
	SignUpSubmitListener(SignUpDialogFragment fragment) {
		this.fragment = fragment;
	}	
	
	@Override
	public final void onClick(View v) {		
		fragment.activity.signUpWithEmail(SignUpDialogFragment.getTrimmedText(fragment.emailField), SignUpDialogFragment.getTrimmedText(fragment.passwordField), SignUpDialogFragment.getTrimmedText(fragment.nameField), fragment.task);
	}
}
