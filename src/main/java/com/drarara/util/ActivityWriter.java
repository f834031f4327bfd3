/*
 * Runs on its own thread: it snapshots the tracker as JSON through toJson and writes it, UTF-8
 * encoded, to the stats output opened with the user-specific flag set.
 */
package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.io.OutputStream;

final class ActivityWriter extends Thread {

	final ActivityTracker outer;
	
	ActivityWriter(ActivityTracker outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		try {
			String json = outer.toJson();
			
			OutputStream os = outer.persistence.openOutput("stats", true);
			try {
				os.write(ApiUtils.toUtf8Bytes(json));
			} finally {
				os.close();
			}
		} catch (IOException e) {
			// Only IOException is caught; any other exception ends the thread.
			LogFormatter.logSevere(ActivityTracker.logger, e, "Cannot persist activity");
		}
	}

}
