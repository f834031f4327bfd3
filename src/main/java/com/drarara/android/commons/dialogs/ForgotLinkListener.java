/*
 * Swaps the login dialog for the forgot-password dialog: it dismisses the login dialog and passes
 * along whatever is typed in its email field, so the user need not retype it.
 */
package com.drarara.android.commons.dialogs;

import android.view.View;

final class ForgotLinkListener implements View.OnClickListener {
	final LoginDialogFragment fragment;
		
	ForgotLinkListener(LoginDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.dismiss();
		ForgotPwdDialogFragment pwdDlgf = ForgotPwdDialogFragment.newInstance(fragment.emailField.getText().toString());
		pwdDlgf.show(fragment.activity.getSupportFragmentManager(), ForgotPwdDialogFragment.TAG);
	}	
}
