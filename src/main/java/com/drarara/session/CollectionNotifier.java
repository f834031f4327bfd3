/*
 * Runnable that hands one stored collection to onDevicesChanged of every listener in the
 * dispatcher's listeners map, in that map's iteration order.
 */
package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

import java.util.Collection;

/**
 * Passes a collection to all listeners of the dispatcher.
 */
final class CollectionNotifier implements Runnable {
	final PlaybackDispatcher owner;
	final Collection collection;
	
	CollectionNotifier(PlaybackDispatcher x, Collection c) {
		owner = x;
		collection = c;
	}
	
	@Override
	public final void run() {
		for (PlayerEventAdapter l : owner.listeners.values()) {
			l.onDevicesChanged(collection);
		}
	}
}
