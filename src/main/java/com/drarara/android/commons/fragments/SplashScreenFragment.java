/*
 * Supplies the splash-screen view: newInstance builds a fragment with no arguments, and
 * onCreateView inflates the splash_screen layout.
 */
package com.drarara.android.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarara.android.commons.LayoutIds;

public class SplashScreenFragment extends Fragment {

	public static final String TAG = SplashScreenFragment.class.getName();
	
	public static SplashScreenFragment newInstance() {
		return new SplashScreenFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(LayoutIds.splash_screen, container, false);
	}
	
}
