/*
 * Shows a no-connection message and, while visible, polls for connectivity on a background thread,
 * dismissing itself once a request succeeds. Each onResume starts a fresh thread running
 * checkConnection through OfflineCheckRunnable. onPause sets paused and interrupts that thread, so
 * polling stops without a dismissal.
 */
package com.drarara.android.commons.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ui.dialogs.HoloDialog;
import com.drarara.util.ApiUtils;

import java.io.IOException;
import java.util.logging.Logger;

public class OfflineAutoDismissDialogFragment extends DialogFragment {
	public static final String TAG = OfflineAutoDismissDialogFragment.class.getName();
	private static final Logger LOG = Logger.getLogger(TAG);
	private Thread checkThread;
	/**
	 * Written on the UI thread and read by the polling thread; while it is true, a success does
	 * not dismiss and a failure ends the loop.
	 */
	private boolean paused;
	
	public static OfflineAutoDismissDialogFragment newInstance() {
		OfflineAutoDismissDialogFragment instance = new OfflineAutoDismissDialogFragment();
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		HoloDialog dialog = HoloDialog.newInstance(activity, StringResources.no_internet_connection, StringResources.dlg_offline_auto_dismiss_msg);		
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		checkThread = new Thread(new OfflineCheckRunnable(this));
		checkThread.start();
	}
	
	final void checkConnection() {
		// A loop, not a recursive call, so a long time offline adds no stack frames.
		while (true) {
			LOG.info("Checking device connection...");
			try {
				// Any GET that completes without an IOException counts as online; the URL comes
				// from the com.drarara.onlineCheck system property, or the Google home page if
				// that property is unset.
				ApiUtils.httpGet(System.getProperty("com.drarara.onlineCheck", "http://www.google.com"));
				LOG.info("Device back online...");
				if (!paused) {
					dismiss();
				}
				return;
			} catch (IOException e) {
				try {
					if (!paused) {
						LOG.info("Device offline, checking connection again after 1 second...");
						Thread.sleep(1000);
					} else {
						return;
					}
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		paused = true;
		// Wakes the thread from its sleep, so it exits promptly instead of making another attempt.
		checkThread.interrupt();
		super.onPause();
	}
}
