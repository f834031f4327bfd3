/*
 * Runnable that passes one stored list to onShadowQueueChanged of every listener in the
 * dispatcher's listeners map.
 */
package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

import java.util.List;

final class ListNotifier implements Runnable {
	final PlaybackDispatcher owner;
	final List list;
	
	ListNotifier(PlaybackDispatcher x, List l) {
		owner = x;
		list = l;
	}
	
	public final void run() {
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onShadowQueueChanged(list);
		}
	}
}
