/*
 * Adapts a PipeBuffer to OutputStream: writes block until the pipe has room, and close marks the
 * end, so readers get -1 once the buffer is drained.
 */
package com.drarara.util;

import java.io.IOException;
import java.io.OutputStream;

final class PipeOutputStream extends OutputStream {

	final PipeBuffer pipe;
	
	PipeOutputStream(PipeBuffer pipe) {
		this.pipe = pipe;
	}

	@Override
	public final void write(int oneByte) {
		byte[] buf = new byte[1];
		// Only the low 8 bits of oneByte are kept, as OutputStream requires.
		buf[0] = (byte) oneByte;
		
		write(buf, 0, 1);
	}
	
	@Override
	public final void write(byte[] b, int off, int len) {
		try {
			pipe.write(b, off, len);
		} catch (InterruptedException e) {
			// On interrupt the flag is restored, and the unwritten bytes are reported by an
			// unchecked exception.
			Thread.currentThread().interrupt();
			throw new RuntimeException("interrupted while writing to pipe", e);
		}
	}
	
	@Override
	public final void write(byte[] b) throws IOException {
		if (b != null) {
			write(b, 0, b.length);
		} else {
			throw new IOException("tried to write null");
		}
	}
	
	@Override
	public final void close() {
		// Later non-empty writes then fail with IllegalStateException from PipeBuffer.
		pipe.markEnd();
	}
}
