/*
 * Reads the device's data_warning flag off the main thread and, back on the UI thread, shows the
 * warning dialog when the flag is not set.
 */
package com.drarara.android.commons.playerui;

import android.os.AsyncTask;

import com.drarara.android.commons.OnAirActivity;
import com.drarara.android.commons.dialogs.DataWarningDialogFragment;

final class DataWarningTask extends AsyncTask<Object, Object, Object> {
	final OnAirActivity activity;

	DataWarningTask(OnAirActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return !activity.getBackendService().getLocalData().getDeviceData().isFlagSet("data_warning");
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The result is the boxed Boolean from doInBackground, and true means the flag is unset.
		if ((Boolean)result) {
			DataWarningDialogFragment.newInstance().show(
				activity.getSupportFragmentManager(),
				DataWarningDialogFragment.TAG
			);
		}
	}
}
