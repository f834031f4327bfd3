/*
 * Serves data from an input stream in packets, each gathered over about a second, and closes the
 * stream once it ends, fails or is stopped. After that, readBytes returns null. Closing goes
 * through the supplied Closeable when one is given, otherwise through the stream itself. A timeout
 * action runs first when a read fails with ETIMEDOUT.
 */
package com.drarara.streambuffer;

import com.drarara.StreamInfo;
import com.drarara.StreamSource;
import com.drarara.util.ApiUtils;
import com.drarara.util.ThreadChecker;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads data from an input stream in chunks of up to 16 KB.
 */
public class InputStreamProvider implements StreamSource {
	static Logger logger = Logger.getLogger(InputStreamProvider.class.getName());
	
	/**
	 * Set once by terminate and never cleared; after that readBytes only logs a warning and
	 * returns null.
	 */
	protected boolean terminated;
	protected boolean open = true;
	protected InputStream inputStream;
	protected Closeable closeable;
	protected Runnable timeoutAction;
	protected ThroughputTracker listener;
	private ByteArrayOutputStream received = new ByteArrayOutputStream();

	public InputStreamProvider(InputStream in, Closeable closer, Runnable timeoutAction) {
		this.inputStream = in;
		this.closeable = closer;
		this.timeoutAction = timeoutAction;
		logger.info("created InputStreamProvider " + this.hashCode() +
				" on inputStream " + in.hashCode());
	}

	@Override
	public final byte[] readBytes() {
		long start = System.currentTimeMillis();
		if (!terminated) {
			final int len = 16 * 1024;
			byte[] packet = new byte[len];
			try {
				int bytesRead = 0;
				int totalBytesRead = 0;
				long now = start;
				int bytesRemaining = packet.length;
				// reads for about one second, counted from the end of the first read
				while (System.currentTimeMillis() - now < 1000) {
					InputStream in = this.inputStream;
					// terminate nulls the stream, so a provider stopped between reads returns null
					// instead of reading a closed stream.
					if (in == null) return null;
					// now still equals start only before the first read, so the one-second window
					// begins when the first read returns, however long that read blocked.
					boolean isFirstRead = now == start;
					bytesRead = in.read(packet, totalBytesRead, bytesRemaining);
					if (isFirstRead) now = System.currentTimeMillis();
					// With data already gathered, a zero or negative read ends the packet; with
					// none, a zero read tries again and end of stream terminates the provider.
					if (bytesRead <= 0) {
						if (totalBytesRead > 0) break;
						if (bytesRead < 0) {
							// end of the underlying stream
							logger.info("StreamProvider reached end of underlying stream(" + in.hashCode() + "). Terminating..." + bytesRead);
							this.terminate();
							return null;
						}
					}
					totalBytesRead += bytesRead;
					bytesRemaining -= bytesRead;
					if (bytesRemaining <= 0) break;
				}
				// checks and clears the interrupt flag
				if (Thread.interrupted()) return null;
				
				// A short packet is trimmed to the bytes actually read, e.g. 3000 of 16384.
				if (bytesRemaining > 0) {
					packet = ApiUtils.copyPrefix(packet, totalBytesRead);
				}

				return packet;
			} catch (IOException e) {
				String error = e.getMessage();
				logger.warning(InputStreamProvider.class.getSimpleName() + "(" + this.hashCode() +
						") could not read from underlying stream! (inputStream = " + this.inputStream + ")" +
						" Terminating...  Error=" + error);
				if (this.timeoutAction != null && error != null && error.contains("ETIMEDOUT")) {
					this.timeoutAction.run();					
				}
				this.terminate();
				// Rethrows the IOException unchecked, after the stream has been closed.
				throw sneakyThrow(e);
			} catch (Exception e) {
				logger.severe("bad exception!! Received data = ");
				System.out.println(new String(this.received.toByteArray()));
				// Other exceptions propagate as runtime exceptions, with checked ones wrapped.
				if (e instanceof RuntimeException) throw (RuntimeException)e;
				throw new RuntimeException(e);
			}
		} else logger.warning("tried to access StreamProvider after it was terminated!");
		return null;
	}

	private void terminate() {
		if (!terminated) {
			terminated = true;
			// Prefers the supplied Closeable, which for hub connections also closes the socket.
			Closeable closer = (closeable != null? closeable : this.inputStream);
			closeable = null;
			inputStream = null;
			// Closing is handed to ThreadChecker.runWithTimeout with a 5000 ms limit and a message
			// for the hang case.
			ThreadChecker.runWithTimeout(new InputStreamCloser(this, closer), 5000, "InputStreamCloser", "Http inputStream cannot be closed, hanging!");
			if (this.listener != null) {
				ThroughputTracker l = listener;
				listener = null;
			}
		}
	}

	@Override
	public final void stop() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("stopping " + InputStreamProvider.class.getSimpleName() + "(" + this.hashCode() + ") and closing underlying stream upon request.");
		}
		terminate();
	}
	
	@Override
	public String toString() {
		String name = (this.inputStream == null? "null" : this.inputStream.getClass().getName());
		return InputStreamProvider.class.getSimpleName() + "(" + name + "|" + (this.inputStream == null? "" : this.inputStream.hashCode());
	}

	@Override
	public final StreamInfo getLink() {
		return null; //not implemented
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
