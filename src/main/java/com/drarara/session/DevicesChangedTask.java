/*
 * Runnable that passes a collection of songs and a from-cache flag to onLibrarySongsUpdated on
 * every listener of the dispatcher.
 */
package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

import java.util.Collection;

final class DevicesChangedTask implements Runnable {
	final PlaybackDispatcher dispatcher;
	/**
	 * A raw Collection, forwarded unchanged; its element type is left to the listeners.
	 */
	final Collection songs;
	final boolean fromCache;
	
	DevicesChangedTask(PlaybackDispatcher dispatcher, Collection songs, final boolean fromCache) {
		this.dispatcher = dispatcher; 
		this.songs = songs;
		this.fromCache = fromCache;
	}

	public final void run() {
		for (PlayerEventAdapter handler : dispatcher.listeners.values()) {
			handler.onLibrarySongsUpdated(songs, fromCache);
		}
	}
}
