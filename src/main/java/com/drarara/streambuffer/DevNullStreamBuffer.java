package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.streamUtils.NextSongMarker;

import java.io.IOException;

/**
 * No-op buffer that consumes no resources.
 */
final class DevNullStreamBuffer extends StreamBuffer {

	DevNullStreamBuffer(String name) {
		// Cache size 0 skips registration and period 0 keeps the shared timer from starting.
		super(0, name, 0);   // keep housekeeping inactive
	}

	/**
	 * chunks, stats and the watchdog timer stay unset, so every method that uses them is
	 * overridden.
	 */
	@Override
	protected final void initBuffers() {
		// dont do anything here..
	}

	@Override
	public final void reset() {
		// dont do anything here..
	}

	@Override
	protected final String buildStats(String str) {
		return "devNullStats";
	}

	
	@Override
	public final void markEndOfSong(final NextSongMarker marker) {
	}



	@Override
	public final boolean housekeep() {
		return true;
	}

	@Override
	public final void send(StreamChannel receiver) throws IOException {
		// Always fails, so callers drop the receiver.
		throw new IOException();
	}

	@Override
	public final void remove(StreamChannel receiver) {
	}

	@Override
	public final void write(byte[] b) {
	}

	/**
	 * Marks the beginning of a new song
	 * @param nextSongMarker
	 */
	@Override
	public final void startSong(final NextSongMarker nextSongMarker) {
		// nothing to do
	}

	@Override
	public final void setPlaybackActive(boolean active) {
	}

	
}
