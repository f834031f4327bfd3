/*
 * Runnable that calls onDeactivate on every listener registered in the given dispatcher, in the
 * map's iteration order.
 */
package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

final class ControllerRefreshTask implements java.lang.Runnable {
	final PlaybackDispatcher dispatcher;
	
	ControllerRefreshTask(PlaybackDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	public final void run() {
		for (PlayerEventAdapter handler : dispatcher.listeners.values()) {
			handler.onDeactivate();
		}
	}
}
