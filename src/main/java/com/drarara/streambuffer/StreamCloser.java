/*
 * Runnable that closes a single output stream and logs, rather than throws, any failure.
 * Receiver.stop runs it under a time limit.
 */
package com.drarara.streambuffer;

import java.io.OutputStream;

final class StreamCloser implements Runnable {
	final Receiver owner;
	final OutputStream outStream;
	
	StreamCloser(Receiver outer, OutputStream stream) {
		this.owner = outer;
		this.outStream = stream;
	}

	@Override
	public final void run() {
		try {
			outStream.close();
		} catch (Exception e) {
			Receiver.LOG.severe("Error closing outputStream: " + e.getMessage());
		}
	}
}
