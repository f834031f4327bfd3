package com.drarara.playback;

import com.drarara.streamUtils.NextSongMarker;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;

/**
 * Interface for classes that can play media files.
 * 
 */
public interface MediaFilePlayer {
	/**
	 * tell the player to start streaming the given file. If
	 * another file was already playing the playback should be stopped.
	 * 
	 * @param mediaEntry
	 *            the entry of the file to stream
	 * @param currentMarker
	 * 			the marker of the song to play
	 */
	void startPlayback(MediaIndexEntry mediaEntry, NextSongMarker currentMarker);

	/**
	 * tell the player to enqueue the given file for playback. A marker will be
	 * added that the playback should jump to next song
	 * 
	 * @param mediaEntry
	 *            the file to be played
	 * @param currentMarker
	 * 			the marker of the song to play
	 */
	void enqueue(MediaIndexEntry mediaEntry, NextSongMarker currentMarker);

	/**
	 * @param enabled if true playback will be paused
	 */
	void setPaused(boolean enabled);
	
	/** closes the connection and stops playback */
	void stop();
}
