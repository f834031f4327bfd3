/*
 * A Runnable that passes one library-devices update, a flag plus a collection fixed at
 * construction, to every listener in a PlaybackDispatcher. The listeners map is read only when run
 * executes. Listeners added or removed before that are included or skipped accordingly.
 */
package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

import java.util.Collection;

final class ListenerNotifier implements Runnable {
    final PlaybackDispatcher registry;
    final boolean isUpdating;
    final Collection updatedDevices;

    ListenerNotifier(PlaybackDispatcher registry, boolean isUpdating, Collection updatedDevices) {
        this.registry = registry;
        this.isUpdating = isUpdating;
        this.updatedDevices = updatedDevices;
    }

    @Override
    public final void run() {
        // Every listener receives the same flag and the same updatedDevices collection.
        for (PlayerEventAdapter listener : registry.listeners.values()) {
            listener.onLibraryDevicesUpdated(isUpdating, updatedDevices);
        }
    }
}
