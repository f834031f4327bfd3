package com.drarara.streambuffer;

import com.drarara.util.ApiUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * An OutputStream whose target stream can be switched while writing.
 */
public class SwitchableOutputStream extends OutputStream {

	private static final Logger log = Logger.getLogger(SwitchableOutputStream.class.getName());
	private OutputStream output;
	private boolean writing;
	private Closeable oldStream;
	private ErrorListener errorListener;

	/**
	 * Creates a new Stream without an output stream; writes wait until one is set.
	 *
	 * @param errorListener
	 */
	public SwitchableOutputStream(final ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Switch the output stream
	 *
	 * @param outputStream
	 */
	public final synchronized void switchOutput(final OutputStream outputStream) {
		System.out.println(hashCode() + " switching to " + outputStream);
		// The old target is closed off the calling thread. oldStream, when set, is closed instead
		// of output.
		if (this.output != null) {
			ApiUtils.closeAsync(this.oldStream != null ? this.oldStream : this.output, "Unable to close old outputStream!");
		}

		this.oldStream = null;
		this.output = outputStream;

		// Writers blocked in write are woken only for a non-null target.
		if (outputStream != null) {
			synchronized (this) {
				this.notifyAll();
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public synchronized void write(final byte[] b) throws IOException {

		// The output is checked again every second until a target is set. An interrupt ends the
		// write with no bytes written and the interrupt flag restored.
		while (this.output == null) {
			synchronized (this) {
				try {
					this.wait(1000);
				} catch (final InterruptedException ex) {
					log.warning("interrupted while waiting for connection!");
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		try {
			this.writing = true;
			this.output.write(b);
		} catch (final IOException ex) {
			// Without a listener the IOException reaches the caller.
			if (this.errorListener == null) {
				throw ex;
			}
			// with a listener set, the error is swallowed
			final ErrorListener listener = this.errorListener;
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(final int b) throws IOException {
		// A single byte goes through write(byte[]), so it waits for a target the same way.
		write(new byte[] {
			(byte) b
		});
	}

}
