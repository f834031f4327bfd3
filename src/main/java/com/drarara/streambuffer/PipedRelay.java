/*
 * Relay uploader that reroutes its stream's output to a fresh upload connection on each connect,
 * closing the previous one first.
 */
package com.drarara.streambuffer;

import java.util.logging.Logger;

public class PipedRelay extends HttpRelayUploader {
	static final Logger log = Logger.getLogger(PipedRelay.class.getName());

	private RelayOutputSource connection;

	public PipedRelay(String url) {
		super(url);
	}

	@Override
	protected final void connect(String uploadUrl) {
		if (connection != null && connection.isOpen()) {
			connection.closeStream();
		}
		connection = new RelayUploadConnection(this);
		// The new connection's stream replaces the old output, so later data goes only to the new
		// upload URL.
		getOrCreateStream().switchOutput(connection.openStream(uploadUrl));
	}

	@Override
	public final void stop() {
		super.stop();
		
		if (connection != null && connection.isOpen()) {
			connection.closeStream();
		}		
	}
}
