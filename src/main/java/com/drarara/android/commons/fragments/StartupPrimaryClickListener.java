/*
 * Starts Facebook login on each click by casting the fragment's activity to AbsStartupActivity, so
 * the welcome fragment must be hosted by one; no result callback is passed.
 */
package com.drarara.android.commons.fragments;

import android.view.View;

import com.drarara.ResultCallback;
import com.drarara.android.commons.AbsStartupActivity;

final class StartupPrimaryClickListener implements View.OnClickListener {

	final WelcomeFragment fragment;
	
	StartupPrimaryClickListener(WelcomeFragment fraggie) {
		this.fragment = fraggie;
	}
	
	@Override
	public final void onClick(View v) {
		((AbsStartupActivity) fragment.getActivity()).logInWithFacebook((ResultCallback) null);
	}

}
