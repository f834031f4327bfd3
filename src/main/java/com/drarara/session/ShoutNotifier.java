/*
 * Runnable that delivers one ShoutMsg to onShout of each listener in the dispatcher's listeners
 * map, using the map's values at run time.
 */
package com.drarara.session;

import com.drarara.messaging.model.ShoutMsg;
import com.drarara.player.state.PlayerEventAdapter;

/**
 * Passes a shout to all listeners of the dispatcher.
 */
final class ShoutNotifier implements Runnable {
	final PlaybackDispatcher owner;
	final ShoutMsg shout;
	
	ShoutNotifier(PlaybackDispatcher x, ShoutMsg s) {
		owner = x;
		shout = s;
	}
	
	@Override
	public final void run() {
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onShout(shout);
		}
	}
}
