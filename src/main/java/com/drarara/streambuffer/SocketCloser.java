/*
 * Closeable handed to an InputStreamProvider so that ending the stream closes the media provider
 * connection. It closes the socket and then its buffered input, logging either failure instead of
 * throwing so the second close still runs.
 */
package com.drarara.streambuffer;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

final class SocketCloser implements Closeable {
	final HubListener hubThread;
	final Socket socket;
	final BufferedInputStream input;
	
	SocketCloser(HubListener thread, Socket socket, BufferedInputStream input) {
		this.hubThread = thread;
		this.socket = socket;
		this.input = input;
	}

	@Override
	public final void close() {
		try {
			this.socket.close();
		} catch (IOException e) {
			StreamHub.logger.warning("unable to close socket of MP connection:" + e.getMessage());
		}
		try {
			this.input.close();
		} catch (IOException e) {
			StreamHub.logger.warning("unable to close inputStream of MP connection: " + e.getMessage());
		}
	}
}
