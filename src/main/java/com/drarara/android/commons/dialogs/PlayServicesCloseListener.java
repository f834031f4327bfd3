/*
 * Handles the close button of the dialog shown when Google Play Services are not supported, by
 * finishing the activity it was given.
 */
package com.drarara.android.commons.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

final class PlayServicesCloseListener implements DialogInterface.OnClickListener {
	final GooglePlayServicesNotSupportedFragmentDialog dialog;
	final Activity activity;
	
	PlayServicesCloseListener(GooglePlayServicesNotSupportedFragmentDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface d, int which) {
		activity.finish();
	}
}
