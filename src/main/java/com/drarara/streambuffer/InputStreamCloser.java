/*
 * Closes one stream when run, on behalf of an InputStreamProvider; a null stream is skipped, and a
 * failed close is only logged to the provider's logger, not rethrown.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;

import java.io.Closeable;

final class InputStreamCloser implements Runnable {
	final InputStreamProvider owner;
	final Closeable stream;
	
	InputStreamCloser(InputStreamProvider owner, Closeable closer) {
		this.owner = owner;
		this.stream = closer;
	}
	
	@Override
	public final void run() {
		try {
			if (this.stream != null) this.stream.close();
		} catch (Exception e) {
			LogFormatter.logSevere(InputStreamProvider.logger, e, "unable to close stream!");
		}
	}
}
