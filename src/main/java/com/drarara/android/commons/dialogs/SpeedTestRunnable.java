/*
 * Wraps ConnectionSpeedDialogFragment's static speed check for one fragment as a Runnable, so it
 * can run on its own thread.
 */
package com.drarara.android.commons.dialogs;

final class SpeedTestRunnable implements Runnable {
	final ConnectionSpeedDialogFragment fragment;
	
	SpeedTestRunnable(ConnectionSpeedDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// check speed
		ConnectionSpeedDialogFragment.checkSpeed(fragment);
	}
}
