/*
 * Holds per-receiver bookkeeping for an owning StreamBuffer: a sequence number, byte and timing
 * counters, the current song marker and two maps of markers keyed by integer.
 */
package com.drarara.streambuffer;

import com.drarara.streamUtils.NextSongMarker;

import java.util.HashMap;
import java.util.Map;

public final class ReceiverState {
	int sequence;
	
	long sentBytes;
	long lastAckTime;
	
	long idleTime;
	long lastSentTime;
	long firstSentTime;

	final StreamBuffer owner;
	
	NextSongMarker currentMarker;
	Map<Integer, NextSongMarker> markersByKey;
	Map<Integer, NextSongMarker> pendingMarkers;
	
	protected ReceiverState(StreamBuffer owner) {
		this.owner = owner;
		// currentMarker starts as an empty marker rather than null, and both maps start empty.
		this.currentMarker = new NextSongMarker();
		this.markersByKey = new HashMap<Integer, NextSongMarker>();
		this.pendingMarkers = new HashMap<Integer, NextSongMarker>();
	}
}
