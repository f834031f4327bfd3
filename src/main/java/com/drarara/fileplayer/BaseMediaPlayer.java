package com.drarara.fileplayer;

import com.drarara.RequestBuilder;
import com.drarara.StreamInfo;
import com.drarara.StreamSource;
import com.drarara.playback.MediaFilePlayer;
import com.drarara.playback.PlayerMarker;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SongTruncater;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpRequestQueue;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;
import com.drarara.util.ThreadChecker;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Base for media players that serve the bytes of the current song from an {@link InputStream}.
 */
public abstract class BaseMediaPlayer implements MediaFilePlayer, StreamSource {

	/**
	 * Shared with StreamCloser, which logs close failures through it.
	 */
	static final Logger logger = Logger
			.getLogger(BaseMediaPlayer.class.getName());
	
	protected MediaIndexEntry mediaEntry;
	protected MediaIndexEntry pendingEntry;

	protected long fileLength;
	protected long bytesRead;
	protected NextSongMarker pendingMarker = null;
	protected NextSongMarker currentMarker = null;
	
	protected boolean paused = false;

	protected InputStream stream;
	protected PlayerMarker listener;
	private InputStream openStream;

	/** {@inheritDoc} */
	@Override
	public final byte[] readBytes() {
		// Stays null when the read fails, so callers get null in that case.
		byte[] result = null;
		
		// wait until a stream is available and playback is not paused
		InputStream current;
		while ((current = stream) == null || paused) {
			// With no stream and a queued entry, the entry is started on the reading thread. The
			// pending fields are cleared even if the start fails, so a bad entry is not retried.
			if (stream == null && pendingEntry != null) {
				this.startPlayback(pendingEntry, pendingMarker);
				pendingEntry = null;
				pendingMarker = null;
			} else {
				synchronized (this) {
					try {
						// Timed wait: setPaused does not notify, so resuming is noticed within
						// about 2 seconds.
						this.wait(2000);
					} catch (InterruptedException e) {
						// Keeps the interrupt flag set and returns an empty array, not null.
						Thread.currentThread().interrupt();
						return new byte[0];// empty byte array
					}
				}
			}
		}
		
		// A new stream, checked by identity, first yields only the divider for currentMarker. Song
		// bytes start on the next call.
		if (openStream != current) {
			openStream = current;
			bytesRead = 0;
			result = SongTruncater.createDivider(currentMarker);
		} else {

			// Each call allocates its own 16 KiB buffer, so a full buffer is returned without
			// copying. A shorter read is trimmed to its exact length.
			byte[] buffer = new byte[16 * 1024];
			int readBytes;

			try {
				readBytes = current.read(buffer);
			} catch (IOException e) {
				logger.severe("Error reading media file: "
						+ mediaEntry.locationIdentifier.getLocation() + " at position "
						+ bytesRead);
				stream = null;
				ThreadChecker.runWithTimeout(new StreamCloser(this, current), 5000,
						"FileInputStreamCloser", "Could not close in time, it's hanging!");
				if (listener != null) {
					PlayerMarker currentListener = listener;
				}
				return result;
			}

			// At end of stream the field is cleared and nothing is returned, so the next call waits
			// or starts the pending entry.
			if (-1 == readBytes) {
				stream = null;
				ThreadChecker.runWithTimeout(new StreamCloser(this, current), 5000,
						"FileInputStreamCloser", "Could not close in time, it's hanging!");
				result = new byte[0];
			} else {
				bytesRead += readBytes;
				result = (readBytes == buffer.length ? buffer : ApiUtils
						.copyPrefix(buffer, readBytes));
			}
		}
		return result;
	}

	@Override
	public final void enqueue(MediaIndexEntry entry, NextSongMarker marker) {		
		// There is only one pending slot: a second enqueue before the switch replaces the first.
		if (stream == null) {
			startPlayback(entry, marker);
		} else {
			pendingMarker = marker;
			pendingEntry = entry;
		}
		
		// marker must not be null. The request is posted whether the song started now or was
		// queued.
		HttpRequestQueue.getInstance(true).enqueuePost(RequestBuilder.skipNextRequest(true, marker.songId));
	}
	
	@Override
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** {@inheritDoc} */
	@Override
	public final void stop() {
		// The field is cleared before closing, so readBytes stops using the old stream. The close
		// is bounded to 5 seconds so a hanging close cannot block stop.
		InputStream oldStream = stream;
		stream = null;
		ThreadChecker.runWithTimeout(new StreamCloser(this, oldStream), 5000,
				"FileInputStreamCloser", "Could not close in time, it's hanging!");
		bytesRead = 0;
		paused = false;
		mediaEntry = null;
		currentMarker = null;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " (" + (currentMarker == null ? "idle" : currentMarker.toString()) + ")";
	}
	
	/** @return the song and play id the player is currently playing, or null when idle */
	@Override
	public final StreamInfo getLink() {
		return currentMarker == null ? null : new StreamInfo(currentMarker.songId, currentMarker.songPlayId);
	}
}
