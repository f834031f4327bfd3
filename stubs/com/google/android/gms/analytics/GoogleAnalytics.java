// Stand-in for Google Analytics v4 (Play services): the analytics instance
// (GoogleAnalytics.getInstance, newTracker). Nothing is sent: trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	/** The one analytics instance of the application. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** A tracker configured by an XML resource; here the resource id stands for its tracking id. */
	public Tracker newTracker(int configResId) {
		return new Tracker("res:0x" + Integer.toHexString(configResId));
	}

	/** A tracker for the given tracking id. */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
