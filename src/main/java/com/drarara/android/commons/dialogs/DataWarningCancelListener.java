/*
 * Handles the cancel button of the data-warning dialog by closing the dialog and then finishing
 * the hosting activity, so declining the warning leaves the screen entirely.
 */
package com.drarara.android.commons.dialogs;

import android.content.DialogInterface;

import com.drarara.android.commons.OnAirActivity;

final class DataWarningCancelListener implements DialogInterface.OnClickListener {
	final DataWarningDialogFragment fragment;	
	final OnAirActivity activity;
	
	DataWarningCancelListener(DataWarningDialogFragment fragment, OnAirActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
		activity.finish();
	}
}
