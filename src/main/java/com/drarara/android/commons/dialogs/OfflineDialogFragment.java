/*
 * Shows a blocking no-connection dialog whose only exit is its OK button, which finishes the
 * hosting activity through OfflineOkListener.
 */
package com.drarara.android.commons.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ui.dialogs.HoloDialog;

public class OfflineDialogFragment extends DialogFragment {
	public static final String TAG = OfflineDialogFragment.class.getName();
	/**
	 * Saved in onCreateDialog so OfflineOkListener can finish this activity later.
	 */
	FragmentActivity activity;
	
	public static OfflineDialogFragment newInstance() {
		OfflineDialogFragment instance = new OfflineDialogFragment();
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		HoloDialog dialog = HoloDialog.newInstance(activity, StringResources.no_internet_connection, StringResources.error_communicating_with_server);
		dialog.setPositiveButton(StringResources.ok, new OfflineOkListener(this));
		// Not cancelable, so back presses and outside taps cannot close it, and OK is the only
		// exit.
		setCancelable(false);
		return dialog;
	}
}
