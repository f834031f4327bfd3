/*
 * Receives the Boolean outcome of a login or sign-up attempt for its dialog fragment. On true it
 * calls the fragment's success hook; in either case it then dismisses the dialog, but only if the
 * fragment's dismissOnResume flag is set and it is not paused.
 */
package com.drarara.android.commons.dialogs;

import android.app.Activity;

import com.drarara.android.commons.playerui.AsyncCallback;

final class AuthTask extends AsyncCallback {
	final AbsLoginSignUpDialogFragment fragment;
	
	AuthTask(AbsLoginSignUpDialogFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
	}
	
	@Override
	public final void handleResult(Object data) {
		boolean success = (Boolean) data;
		if (success) {			
			fragment.onAuthSucceeded();
		} 
		
		if (fragment.dismissOnResume && !fragment.paused) {
			fragment.dismiss();
		}
	}
}
