package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

/**
 * Tells all listeners of the dispatcher that the player is idle.
 */
final class DeniedNotifier implements Runnable {
	final PlaybackDispatcher owner;
	
	DeniedNotifier(PlaybackDispatcher x) {
		owner = x;
	}
	
	/**
	 * Listeners receive onIdle, with no message or reason.
	 */
	public final void run() {
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onIdle();
		}
	}
}
