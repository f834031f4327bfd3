/*
 * Runnable that forwards one queue delta to onQueueDelta on every listener of the dispatcher. The
 * listener map is read when the task runs, not when it is built.
 */
package com.drarara.session;

import com.drarara.messaging.model.PlayerQueue.PlayerQueueDelta;
import com.drarara.player.state.PlayerEventAdapter;

final class QueueDeltaTask implements java.lang.Runnable {

	final PlaybackDispatcher dispatcher;
	final PlayerQueueDelta delta;
	
	QueueDeltaTask(PlaybackDispatcher dispatcher, final PlayerQueueDelta delta) {
		this.dispatcher = dispatcher; 
		this.delta = delta;
	}
	
	public final void run() {
		for (PlayerEventAdapter handler : dispatcher.listeners.values()) {
			handler.onQueueDelta(delta);
		}
	}

}
