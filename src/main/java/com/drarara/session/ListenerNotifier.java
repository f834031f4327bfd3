package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

import java.util.Collection;

/**
 * Runnable, so one library change can be handed to every registered listener from whatever runs
 * it.
 */
final class ListenerNotifier implements Runnable {
    final PlaybackDispatcher registry;
    final boolean fullUpdate;
    final Collection songs;

    ListenerNotifier(PlaybackDispatcher registry, boolean fullUpdate, Collection songs) {
        this.registry = registry;
        this.fullUpdate = fullUpdate;
        this.songs = songs;
    }

    @Override
    public final void run() {
        // Every listener receives the same flag and the same songs collection.
        for (PlayerEventAdapter listener : registry.listeners.values()) {
            listener.onLibraryDevicesUpdated(fullUpdate, songs);
        }
    }
}
