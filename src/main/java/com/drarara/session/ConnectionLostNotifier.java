package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

/**
 * Tells all listeners of the dispatcher to reset.
 */
final class ConnectionLostNotifier implements Runnable {
	final PlaybackDispatcher owner;
	
	ConnectionLostNotifier(PlaybackDispatcher x) {
		owner = x;
	}
	
	@Override
	public final void run() {
		// Calls onReset on every listener and passes no state along.
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onReset();
		}
	}
}
