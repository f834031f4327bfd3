/*
 * Handles the confirm button of the data-warning dialog: it closes the dialog at once and gives
 * the saving of the acknowledgement to a DataWarningSaveRunnable.
 */
package com.drarara.android.commons.dialogs;

import android.content.DialogInterface;

import com.drarara.android.commons.OnAirActivity;

final class DataWarningOkListener implements DialogInterface.OnClickListener {
	final DataWarningDialogFragment fragment;	
	final OnAirActivity activity;
	
	DataWarningOkListener(DataWarningDialogFragment fragment, OnAirActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Storage work runs on a new thread, so the click returns without waiting for the data to
		// be written.
		Thread t = new Thread(new DataWarningSaveRunnable(this));
		t.start();		
	}
}
