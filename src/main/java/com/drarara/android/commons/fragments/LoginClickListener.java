/*
 * Shows a new LoginDialogFragment on each click, added through the welcome fragment's child
 * fragment manager under LoginDialogFragment.TAG, so the dialog belongs to that fragment.
 */
package com.drarara.android.commons.fragments;

import android.view.View;

import com.drarara.android.commons.dialogs.LoginDialogFragment;

final class LoginClickListener implements View.OnClickListener {

	final WelcomeFragment fragment;
	
	LoginClickListener(WelcomeFragment fraggie) {
		fragment = fraggie;
	}
	
	@Override
	public final void onClick(View v) {
		LoginDialogFragment.newInstance().show(fragment.getChildFragmentManager(), LoginDialogFragment.TAG);
	}

}
