/*
 * Reports screen views to analytics for its subclasses. onCreate gets the tracker from the host's
 * OnAirAndroidApplication and sets the screen name from getScreenNameResId, and each onResume then
 * sends an app-view hit with that tracker.
 */
package com.drarara.android.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drarara.android.commons.OnAirAndroidApplication;

public abstract class GATrackedFragment extends Fragment {
	
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ((OnAirAndroidApplication) getActivity().getApplication()).getAppTracker();
		tracker.setScreenName(getString(getScreenNameResId()));
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	protected abstract int  getScreenNameResId();
	
}
