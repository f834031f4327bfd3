package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

/**
 * Passes a string to all listeners of the dispatcher.
 */
final class StringNotifier implements Runnable {
	final PlaybackDispatcher owner;
	final String message;
	
	StringNotifier(PlaybackDispatcher x, String s) {
		owner = x;
		message = s;
	}
	
	/**
	 * Passes the same message to each listener, in the order the map returns its values.
	 */
	public final void run() {
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onUrl(message);
		}
	}
}
