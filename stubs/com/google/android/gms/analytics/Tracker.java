// Stand-in for Google Analytics v4 (Play services): the Tracker. It keeps the screen name and
// logs each hit it is given; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GAv4";

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Sets the screen name that the following hits carry. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Logs a hit built by a hit builder. */
	public void send(Map<String, String> hit) {
		Map<String, String> logged = new HashMap<String, String>(hit);
		if (screenName != null) {
			logged.put("screen", screenName);
		}
		Log.i(TAG, trackingId + " hit " + logged);
	}
}
