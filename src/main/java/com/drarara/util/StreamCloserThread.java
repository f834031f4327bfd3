/*
 * Closes one stream or socket on its own thread, so the caller never waits on close. Failures are
 * logged with the given context through ApiUtils.logger.
 */
package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.io.Closeable;

final class StreamCloserThread extends Thread {
	final Closeable stream;
	final String logContext;

	StreamCloserThread(String name, Closeable stream, String logContext) {
		super(name);
		this.stream = stream;
		this.logContext = logContext;
	}

	@Override
	public final void run() {
		try {
			stream.close();
		} catch (Exception e) {
			LogFormatter.logSevere(ApiUtils.logger, e, logContext);
		}
	}
}
