package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

/**
 * Passes the loading state to all listeners of the dispatcher.
 * 
 * For internal use.
 */
final class BooleanNotifier implements Runnable {
	final PlaybackDispatcher owner;
	final boolean value;
	
	BooleanNotifier(PlaybackDispatcher x, boolean state) {
		owner = x;
		value = state;
	}
	
	@Override
	public final void run() {
		// The value is fixed at construction, so every listener sees the same loading state.
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onLoadingChanged(value);
		}
	}
}
