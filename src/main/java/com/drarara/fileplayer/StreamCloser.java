/*
 * Closes one player input stream as a Runnable, which lets callers close it under a time limit,
 * and logs close failures through the owner's logger.
 */
package com.drarara.fileplayer;

import java.io.IOException;
import java.io.InputStream;

final class StreamCloser implements Runnable {
	final BaseMediaPlayer owner;
	final InputStream stream;
	StreamCloser(BaseMediaPlayer filePlayer, InputStream stream) {
		owner = filePlayer;
		this.stream = stream;
	}
	/**
	 * Closes an {@link InputStream} (hard drive file).
	 */
	@Override
	public final void run() {
		try {
			// stop() can pass a null stream when nothing was playing.
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			owner.logger.warning("unable to close input stream. "
					+ e.getMessage());
		}
	}
}
