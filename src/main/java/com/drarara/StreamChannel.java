/*
 * Contract for a writable byte stream that fans out to attached sinks, tracks next-song markers,
 * reports its length, id and active or closed status, and can be stopped.
 */
package com.drarara;

import com.drarara.streamUtils.NextSongMarker;

import java.io.IOException;

public interface StreamChannel {

	long getLength();

	void addListener(final StreamSink handler);

	void addNextSongMarker(final NextSongMarker marker);

	void write(final byte[] data) throws IOException;

	Runnable getCompletionTask();

	void removeNextSongMarker(final NextSongMarker marker);

	void stop();

	String getId();

	boolean isActive();

	boolean isClosed();

}
