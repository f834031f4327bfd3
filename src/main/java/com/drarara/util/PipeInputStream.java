/*
 * Adapts a PipeBuffer to InputStream: reads block until data arrives or the pipe ends, an
 * interrupt restores the thread's flag and reads as end of stream, and close marks the pipe ended.
 */
package com.drarara.util;

import java.io.IOException;
import java.io.InputStream;

final class PipeInputStream extends InputStream {
	
	final PipeBuffer pipe;
	
	PipeInputStream(PipeBuffer pipe)
	{
		this.pipe = pipe;
	}

	@Override
	public final int read() {
		byte[] buf = new byte[1];
		if (read(buf, 0, 1) == 1) {
			// Masking gives 0 to 255, so byte 0xFF is not mistaken for -1.
			return buf[0] & 0xFF;
		} else {
			return -1;
		}
	}
	
	@Override
	public final int read(byte[] b, int off, int len) {
		try {
			return pipe.read(b, off, len);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
	
	@Override
	public final int read(byte[] b) throws IOException {
		if (b != null) {
			return read(b, 0, b.length);
		} else {
			throw new IOException("tried to read into null");
		}
	}
	
	@Override
	public final void close() throws IOException {
		pipe.markEnd();
		super.close();
	}
	

}
