// Stand-in for Google Analytics v4 (Play services), shrunk name of the analytics instance
// (GoogleAnalytics.getInstance, newTracker). Nothing is sent: trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {

	private static c instance;

	private c() {
	}

	/** The one analytics instance of the application. */
	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** A tracker configured by an XML resource; here the resource id stands for its tracking id. */
	public l a(int configResId) {
		return new l("res:0x" + Integer.toHexString(configResId));
	}

	/** A tracker for the given tracking id. */
	public l a(String trackingId) {
		return new l(trackingId);
	}
}
