/*
 * Runnable that announces one song and its index to onNewSong on every dispatcher listener. The
 * boxed index is passed through unchanged, so a null index reaches listeners as null.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongMsg;
import com.drarara.player.state.PlayerEventAdapter;

final class SongAddedTask implements java.lang.Runnable {
	final PlaybackDispatcher dispatcher;
	final SongMsg song;
	final Integer index;

	SongAddedTask(PlaybackDispatcher dispatcher, final SongMsg song,
			final Integer index) {
		this.dispatcher = dispatcher; 
		this.song = song;
		this.index = index;
	}

	public final void run() {
		for (PlayerEventAdapter handler : dispatcher.listeners.values()) {
			handler.onNewSong(song, index);
		}
	}
}
