/*
 * Runnable that passes one stored playlist to onPlaylistChanged of every listener in the
 * dispatcher's listeners map, in that map's iteration order.
 */
package com.drarara.session;

import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.player.state.PlayerEventAdapter;

final class PlaylistNotifier implements Runnable {
	final PlaybackDispatcher owner;
	final PlaylistMsg playlist;
	
	PlaylistNotifier(PlaybackDispatcher x, PlaylistMsg s) {
		owner = x;
		playlist = s;
	}
	
	public final void run() {
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onPlaylistChanged(playlist);
		}
	}
}
