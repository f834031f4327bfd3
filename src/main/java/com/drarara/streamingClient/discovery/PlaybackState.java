/*
 * Pause and volume state MediaRouter carries across renderer switches.
 */
package com.drarara.streamingClient.discovery;

final class PlaybackState {

	boolean paused;
	byte volume;

	PlaybackState() {
		// defaults
		volume = 100;
		paused = true;
	}

}
