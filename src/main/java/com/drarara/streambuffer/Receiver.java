/*
 * Base class for stream outputs. write pushes bytes to outStream and adds them to a per-song byte
 * count and MD5. Song markers restart that count and digest, and the finished hash is stored on
 * the ended marker. addListener creates a ReceiverThread that feeds the listener, and stop() shuts
 * down that thread and closes the output under a timeout.
 */
package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.StreamSink;
import com.drarara.logging.LogFormatter;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SongTruncater;
import com.drarara.util.ApiUtils;
import com.drarara.util.ThreadChecker;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Receiver implements StreamChannel {
	static final Logger LOG = Logger.getLogger(Receiver.class.getName());

	/**
	 * When false, addListener only creates the thread; it must be started elsewhere.
	 */
	protected boolean autoStart = true;
	protected String name;
	protected long id;
	protected OutputStream outStream;
	protected long bytesReceived;
	protected boolean closed;

	protected MessageDigest md5;
	protected NextSongMarker songMarker;
	protected ReceiverThread thread;
	protected ThroughputTracker throughput;

	protected Receiver() {}

	public Receiver(Long connectionId, String name) {
		this.name = name;
		// With no connection id, the object's hashCode serves as the id.
		id = connectionId == null ? hashCode() : connectionId;

		autoStart = true;
	}

    @Override
	public void stop() {
		closed = true;

		if (this.throughput != null) {
			ThroughputTracker tracker = this.throughput;
		}
		this.throughput = null;

		if (thread != null) {
			thread.shutdown();
		}
		thread = null;

		OutputStream os = outStream;
		if (os != null) {
			// The close runs under a 2000 ms limit, so a hanging close cannot block stop.
			// outStream is then nulled, so any later write fails with "Receiver was closed".
			ThreadChecker.runWithTimeout(new StreamCloser(this, os), 2 * 1000,
					"OutStreamCloser(" + name + ")", "outStream.close() hanging!");
			outStream = null;
		}

		LOG.info("Stopped receiver " + name + " after receiving " + bytesReceived + " bytes");
	}

	@Override
	public String toString() {
		return id + "/" + name;
	}

	@Override
	public final long getLength() {
		return id;
	}
	
	
    @Override
	public final void addListener(StreamSink sink) {
		// A thread that is still running triggers a full stop(), which also closes outStream,
		// before a thread is created for the new sink.
		if (thread != null && thread.isAlive()) {
			stop();
		}

		thread = new ReceiverThread(sink, this);
		if (autoStart) {
			thread.start();
		}
	}

	protected final void updateDigest(byte[] data) {
		try {
			// md5 is null between removeNextSongMarker and the next song marker, or after digest
			// creation failed; the data is then simply not hashed.
			if (md5 != null) {
				md5.update(data);
			}
		} catch (Exception e) {
			LOG.warning("Error MD5 hashing: " + e.getMessage());
		}
	}

    @Override
	public void write(byte[] bytes) {
		try {
			if (bytes == null) {
				throw new NullPointerException("data must not be null!");
			}
			if (bytes.length == 0) {
				return;
			}
			
			try {
				if (outStream == null) {
					throw new IOException("Receiver was closed");
				}
				outStream.write(bytes);
			} catch (IOException e) {
				throw e;
			} catch (Throwable t) {
				// Any non-IO failure stops the whole receiver and is reported to the caller as an
				// IOException.
				LogFormatter.logSevere(LOG, t, "error in underlying sockets");
				stop();
				throw new IOException("error in underlying sockets");
			}

			updateDigest(bytes);
			bytesReceived += bytes.length;

			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("streamed " + bytesReceived + " / "
						+ (songMarker == null ? "null" : songMarker.totalBytes)
						+ " bytes...");
			}
		} catch (Throwable t) {
			// The throw form tells the compiler this branch ends; the original exception,
			// including a checked IOException, reaches the caller unchanged.
			throw sneakyThrow(t);
		}
	}

    @Override
	public void addNextSongMarker(NextSongMarker newSong) {
		byte[] bs = SongTruncater.createDivider(newSong);
		
		// The divider goes through write before the reset, so its bytes count toward the ending
		// song's total and digest.
		write(bs);
		bytesReceived = 0;

		this.songMarker = newSong;
		createDigest();
	}

	protected final void createDigest() {
		try {
			this.md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			LOG.warning("error creating MD5 hasher: " + e.getMessage());
			this.md5 = null;
		}
	}

	@Override
	public void removeNextSongMarker(NextSongMarker oldSong) {
		try {
			if (md5 != null && oldSong != null) {
				oldSong.contentMD5Hash = ApiUtils.base64Encode(md5.digest());
			}
		} catch (Exception e) {
			LOG.warning("error computing MD5 hash: " + e.getMessage());
		}
		
		// Bytes written after this point are not hashed until a new digest is created.
		md5 = null;
	}

	@Override
	public final Runnable getCompletionTask() {
		Runnable waitTask = null;
		if (thread != null) {
			ReceiverThread lastThread = thread;
			// The replacement thread serves the same listener but is not started here; the old one
			// is shut down. With no thread, null is returned.
			thread = new ReceiverThread(thread.listener, this);
			lastThread.shutdown();
			waitTask = new ThreadStarter(this);
		}
		return waitTask;
	}
	
	@Override
	public String getId() {
		return null;
	}
	
	@Override
	public boolean isActive() {
		if (closed || thread == null || outStream == null) {
			return false;
		}
		
		try {
			// Flushing probes the connection; a failure means the client side has gone.
			outStream.flush();
		} catch (Exception e) {
			LOG.info("Receiver closed underlying connection client side!" + e.getMessage());
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
