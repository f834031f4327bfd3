/*
 * Runs the fragment's connection-polling loop on the thread started in onResume; the thread ends
 * when that loop returns.
 */
package com.drarara.android.commons.dialogs;

final class OfflineCheckRunnable implements Runnable {		
	final OfflineAutoDismissDialogFragment fragment;
	
	OfflineCheckRunnable(OfflineAutoDismissDialogFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void run() {
		fragment.checkConnection();
	}
}
