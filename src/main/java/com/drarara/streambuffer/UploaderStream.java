/*
 * OutputStream that discards every byte, and whose close only logs.
 */
package com.drarara.streambuffer;

import java.io.OutputStream;

final class UploaderStream extends OutputStream {
	final HttpRelayUploader owner;
	UploaderStream(HttpRelayUploader outer) {
		owner = outer;
	}

	/**
	 * write(byte[], int, int) is inherited and loops over write(int), so it also discards its
	 * data.
	 */
	@Override
	public final void write(byte[] bytes) {
	}

	@Override
	public final void write(int i) {
	}

	@Override
	public final void close() {
		HttpRelayUploader.LOG.info("now activating relay uploader...");
	}
}
