// Stand-in for Crashlytics crash reporting (start, logException): crashes and reported exceptions
// are written to the Android log; nothing is sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	private static boolean started;

	/** Starts crash reporting: uncaught exceptions are logged, then handed to the previous handler. */
	public static synchronized void start(Context context) {
		if (started) {
			return;
		}
		started = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "Crash in thread " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
		Log.i(TAG, "Crash reporting started for " + context.getPackageName());
	}

	/** Reports a caught exception. */
	public static void logException(Throwable ex) {
		Log.w(TAG, "Logged exception", ex);
	}
}
