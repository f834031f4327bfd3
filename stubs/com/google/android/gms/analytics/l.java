// Stand-in for Google Analytics v4 (Play services), shrunk name of the Tracker: keeps the screen
// name and logs each hit it is given; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class l {

	private static final String TAG = "GAv4";

	private final String trackingId;
	private String screenName;

	l(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Sets the screen name that the following hits carry. */
	public void a(String screenName) {
		this.screenName = screenName;
	}

	/** Logs a hit built by a hit builder. */
	public void a(Map<String, String> hit) {
		Map<String, String> logged = new HashMap<String, String>(hit);
		if (screenName != null) {
			logged.put("screen", screenName);
		}
		Log.i(TAG, trackingId + " hit " + logged);
	}
}
