package com.drarara.playback;

/**
 * Something that can be prepared for playback.
 */
public interface Startable {
	/**
	 * Prepares the playback.
	 */
	void prepare();
}
