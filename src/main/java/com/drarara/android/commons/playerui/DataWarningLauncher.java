/*
 * Starts a DataWarningTask for the activity, which may show the data warning dialog.
 */
package com.drarara.android.commons.playerui;

import com.drarara.android.commons.OnAirActivity;

public final class DataWarningLauncher {

	@SuppressWarnings("deprecation")
	public static void launch(OnAirActivity activity) {
		new DataWarningTask(activity).execute();
	}
	
}
