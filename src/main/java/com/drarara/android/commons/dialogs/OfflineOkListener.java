/*
 * Handles OK on the no-connection dialog: it dismisses the dialog and finishes the activity that
 * the fragment stored when it built the dialog.
 */
package com.drarara.android.commons.dialogs;

import android.content.DialogInterface;

final class OfflineOkListener implements DialogInterface.OnClickListener {
	final OfflineDialogFragment fragment;
	
	OfflineOkListener(OfflineDialogFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.activity.finish();
	}
}
