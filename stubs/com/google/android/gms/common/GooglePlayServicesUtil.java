// Stand-in for Google Play services: GooglePlayServicesUtil (availability check,
// recoverable-error check, error dialog). This host has no Play services, and none can be
// installed here, so the check says they are missing and the error is not recoverable.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/** Play services are present and usable. */
	public static final int SUCCESS = 0;
	/** Play services are missing on this host. */
	public static final int SERVICE_MISSING = 1;

	/** Whether Play services are available: always SERVICE_MISSING here. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return SERVICE_MISSING;
	}

	/** Whether the user can mend the given result: nothing can be installed on this host. */
	public static boolean isUserRecoverableError(int resultCode) {
		return false;
	}

	/** A dialog that tells the user about the given result. */
	public static Dialog getErrorDialog(int resultCode, Activity activity) {
		return new AlertDialog.Builder(activity)
				.setMessage(resultCode == SERVICE_MISSING
						? "Google Play services are not available on this device."
						: "Google Play services error " + resultCode + ".")
				.create();
	}
}
