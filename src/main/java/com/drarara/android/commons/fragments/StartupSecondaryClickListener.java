/*
 * Starts Google login on each click through the hosting AbsStartupActivity and passes null as the
 * callback; any other host activity fails the cast.
 */
package com.drarara.android.commons.fragments;

import android.view.View;

import com.drarara.android.commons.AbsStartupActivity;

final class StartupSecondaryClickListener implements View.OnClickListener {

	final WelcomeFragment fragment;
	
	StartupSecondaryClickListener(WelcomeFragment fraggie) {
		this.fragment = fraggie;
	}
	
	@Override
	public final void onClick(View v) {
		((AbsStartupActivity) fragment.getActivity()).logInWithGoogle(null);
	}

}
