package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

/**
 * Passes a status message to all listeners of the dispatcher.
 * 
 * For internal use.
 *
 */
final class LoginErrorNotifier implements Runnable {
	final PlaybackDispatcher owner;
	final String message;
	
	LoginErrorNotifier(PlaybackDispatcher x, String s) {
		owner = x;
		message = s;
	}
	
	@Override
	public final void run() {
		// Every listener receives the same text through onStatus.
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onStatus(this.message);
		}
	}
}
