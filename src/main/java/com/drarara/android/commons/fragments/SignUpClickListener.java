/*
 * Shows a new SignUpDialogFragment on every click, added through the welcome fragment's child
 * fragment manager and tagged with SignUpDialogFragment.TAG.
 */
package com.drarara.android.commons.fragments;

import android.view.View;

import com.drarara.android.commons.dialogs.SignUpDialogFragment;

final class SignUpClickListener implements View.OnClickListener {

	final WelcomeFragment fragment;
	
	SignUpClickListener(WelcomeFragment fraggie) {
		this.fragment = fraggie;
	}
	
	@Override
	public final void onClick(View v) {
		SignUpDialogFragment.newInstance().show( fragment.getChildFragmentManager(), SignUpDialogFragment.TAG);
	}

}
