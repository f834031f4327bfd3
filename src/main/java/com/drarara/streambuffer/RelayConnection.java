/*
 * Source that reads from a child provider obtained through the subclass's connect(). readBytes
 * connects lazily and retries once per second while connect returns null. After a failed or null
 * read it marks itself stopped and returns only null from then on. stop() can be called from
 * another thread and stops the current child.
 */
package com.drarara.streambuffer;

import com.drarara.StreamInfo;
import com.drarara.StreamSource;
import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.util.logging.Logger;

public abstract class RelayConnection implements StreamSource {
	public static final Logger LOG = Logger.getLogger(RelayConnection.class.getName());
	
	/**
	 * volatile so a stop() from another thread is seen inside the read loop.
	 */
	protected volatile boolean	stopped;
	protected InputStreamProvider child;
	
	protected String name;
	protected StreamInfo streamInfo;
	
	public abstract InputStreamProvider connect() throws IOException;
	
	@Override
	public String toString() {
		return "RelayConnection (" + name + ") child = "  + child;
	}
	
	public RelayConnection(String name) {
		this.name = name;
		streamInfo = new StreamInfo(name);
	}
	
	@Override
	public final byte[] readBytes() {
		try {
			byte [] result = null;
			if (stopped) {
				return result;
			}
			
			while (child == null) {
				// An IOException thrown by connect is not retried; it reaches the outer catch and
				// is rethrown to the caller.
				child = connect();
				
				// A stop during connect closes the new child at once, so it is not left open.
				if (stopped) {
					if (child != null) {
						child.stop();
					}
					return result;
				}
				
				if (child == null) {
					Thread.sleep(1000);
				}
			}

			try {
				result = child.readBytes();
				if (result == null) {
					throw new IOException("read returned null");
				}
			} catch (IOException e) {
				stopped = true;
				child.stop();
				return result;
			} catch (Exception e) {
				LogFormatter.logSevere(LOG, e, "error in " + toString());
				stopped = true;
				child.stop();
				return result;
			}
			
			// Thread.interrupted also clears the interrupt flag, so an interrupt discards one
			// chunk and the next call reads normally.
			return (stopped || Thread.interrupted()) ? null : result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final void stop() {
		LOG.info("stopping " + toString());
		stopped = true;
		if (child != null) {
			child.stop();
		}
	}

	@Override
	public final StreamInfo getLink() {
		return streamInfo;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
