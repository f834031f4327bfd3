/*
 * Submits a password-reset request for the trimmed address in the forgot-password dialog, then
 * hides the keyboard, shows a confirmation message and closes the dialog.
 */
package com.drarara.android.commons.dialogs;

import android.view.View;

import com.drarara.android.commons.OnAirActivity;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.playerui.MessageHelper;

final class ForgotSendListener implements View.OnClickListener {
	final ForgotPwdDialogFragment fragment;
	
	ForgotSendListener(ForgotPwdDialogFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View v) {
		OnAirActivity activity = (OnAirActivity)fragment.getActivity();
		activity.getBackendService().getUserAccount().requestPasswordReset(fragment.emailField.getText().toString().trim());
		MessageHelper.hideKeyboard(fragment.emailField);
		// No outcome of the reset request is read here; the confirmation is shown as soon as the
		// request call returns.
		MessageHelper.showMessage(fragment.getActivity(), StringResources.reset_password_sent_success);
		fragment.dismiss();
	}
}
