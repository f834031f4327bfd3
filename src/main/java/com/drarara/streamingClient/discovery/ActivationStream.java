package com.drarara.streamingClient.discovery;

import java.io.OutputStream;

/**
 * output stream that discards everything written to it and only logs when it is closed.
 * used while a loop in the streaming chain is detected.
 */
final class ActivationStream extends OutputStream {
	final RemoteStreamHubConnector connection;
	
	ActivationStream(RemoteStreamHubConnector connection) {
		this.connection = connection;
	}

	/**
	 * Both write methods drop their data, so nothing is forwarded while this stream is the sink.
	 */
	@Override
	public final void write(byte[] b) {
		// suppress
	}
	
	@Override
	public final void write(int b) {
		// suppress
	}
	
	@Override
	public final void close() {
		// Closing sends nothing; it only logs.
		RemoteStreamHubConnector.logger.info("now activating remote streaming connection...");
	}
}
