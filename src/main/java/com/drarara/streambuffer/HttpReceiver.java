/*
 * Receiver that streams songs to an HTTP client through a servlet response. At each song start it
 * sets status 200 and either a Content-Length or chunked Transfer-Encoding, and at a matching song
 * end it can stop the whole receiver. For user agents containing "stagefright" the first chunk is
 * trimmed past a "Xing" tag. Once enough bytes have been counted it marks the receiver ready for
 * its sync request, and stop() completes finishedSignal before the base shutdown runs.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.ApiUtils;
import com.drarara.util.BlockingResult;

import java.io.OutputStream;
import java.util.logging.Logger;

public class HttpReceiver extends Receiver {
	private static final Logger LOG = Logger.getLogger(HttpReceiver.class.getName());
	
	BlockingResult<Boolean> finishedSignal = new BlockingResult<Boolean>();

	protected String userAgent;
	private Long syncRequestId;
	private boolean closeAtEnd;
	protected javax.servlet.http.HttpServletResponse response;
	private boolean chunked;
	boolean readyNotified;
	boolean stagefright;
	boolean headerLogged;

	public HttpReceiver(Long connectionId, String name, OutputStream outStream, Long syncReqId,
			boolean closeAtEnd, boolean chunked, String userAgent, javax.servlet.http.HttpServletResponse response) {
		// A null connectionId becomes -2 here, so the base class's hashCode fallback never applies
		// to this type.
		super(connectionId != null ? connectionId : -2, name);

		this.outStream = outStream;
		this.userAgent = userAgent;
		this.syncRequestId = syncReqId;
		this.closeAtEnd = closeAtEnd;
		this.chunked = chunked;
		this.response = response;
		if (response != null) {
			response.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);
		}
		// userAgent must not be null. The flag is cleared on the first write, so only the first
		// chunk is ever scanned.
		if (userAgent.contains("stagefright")) {
			this.stagefright = true;
		} else {
			this.stagefright = false;
		}
	}

    @Override
	public void addNextSongMarker(NextSongMarker newSong) {
		// Unlike the base version, no divider bytes are written; only the byte count and digest
		// restart.
		this.songMarker = newSong;
		this.bytesReceived = 0;

		if (response != null) {
			response.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);
			try {
				// A totalBytes of 0 or less also selects chunked mode, even when chunked is false;
				// otherwise the length is cast to int for the header.
				if (chunked || newSong.totalBytes <= 0) {
					LOG.info("starting song for HTTP Receiver " + name + ": (chunked http streaming)");
					response.setHeader("Transfer-Encoding", "chunked");
				} else {
					LOG.info("starting song for HTTP Receiver " + name + ": "
							+ newSong.totalBytes + " bytes");
					response.setContentLength((int) newSong.totalBytes);
				}
			} catch (Throwable e) {
				LogFormatter.logSevere(LOG, e, "error setting content length / header at song start!");
			}
		}
		createDigest();
	}

	@Override
	public final void removeNextSongMarker(NextSongMarker oldSong) {
		super.removeNextSongMarker(oldSong);
		// The receiver is stopped only when closeAtEnd is set and the ended song has the current
		// marker's songPlayId, or no current marker exists. The MD5 from super is stored on
		// oldSong in every case.
		if (!closeAtEnd) {
			LOG.info("not closing HTTP Receiver as requested.");
		} else if (oldSong == null) {
			LOG.severe("songMarker null. Not closing connection at end of song!");
		} else if (songMarker != null && songMarker.songPlayId != oldSong.songPlayId) {
			LOG.severe("Unexpected endOfSong() call for song " + oldSong + ". CurrentSong = " + songMarker);
		} else {
			ApiUtils.logSongEnd(oldSong, bytesReceived, "http rec ");
			stop();
		}
	}

    @Override
	public void write(byte[] bytes) {
		if (stagefright) {
			stagefright = false;
			byte[] original = bytes;
			String string = new String(bytes);
			int pos = string.indexOf("Xing");
			// pos > 0 skips a tag at index 0. With the tag at 36, removed is 156, so the chunk
			// needs at least 157 bytes and keeps length minus 156.
			if (pos > 0 && bytes.length - pos > 120) {
				int removed = pos + 120;
				LOG.severe("REMOVED XING HEADER! " + removed + " bytes..");
				// update MD5 digest for complete file
				updateDigest(ApiUtils.copyPrefix(bytes, removed));
				// Counting the dropped prefix keeps bytesReceived in step with the digest,
				// although the client never receives these bytes.
				bytesReceived += removed;
				
				bytes = new byte[original.length - removed];
				System.arraycopy(original, removed, bytes, 0, bytes.length);
			}
		}
		
		if (!headerLogged && bytes != null && bytes.length > 1) {
			try {
				headerLogged = true;
				String string = new String(bytes);
				LOG.info("HTTP RECEIVED = " + string.substring(0, Math.min(string.length() - 1, 100)));
			} catch (Exception e) {
				LogFormatter.logSevere(LOG, e,"error printing HTTP stream beginning");
			}
		}

		// The check runs before super.write adds this chunk, so readiness is flagged on the first
		// write after more than 262144 bytes. readyNotified is never reset, so this fires once per
		// receiver.
		if (!readyNotified && bytesReceived > 256 * 1024) {
			readyNotified = true;
			
			if (syncRequestId != null) {
				SyncRequest.markReceiverReady(id, syncRequestId);
			}
		}

		super.write(bytes);
	}

	public final BlockingResult<Boolean> getFinishedSignal() {
		return finishedSignal;
	}

	@Override
	public final void stop() {
		finishedSignal.callFinished(true);
		super.stop();
	}

	@Override
	public final boolean isClosed() {
		return false;
	}
}
