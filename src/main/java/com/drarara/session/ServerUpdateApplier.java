/*
 * Applies one server state update to the backend in a fixed order: devices, player state,
 * playlists, library. Device updates are saved to persistence and then applied to the host. The
 * code tracks whether the library changed, either through online devices or through changed songs
 * or artists, and then notifies the host once. An incomplete library update triggers a follow-up
 * library sync while the library stays marked as updating. It ends with a host flush, a timing log
 * and the library listener.
 */
package com.drarara.session;

import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;

import java.util.Arrays;

final class ServerUpdateApplier
  implements Runnable
{
  ServerUpdateApplier(LocalPlayerBackend owner, ServerStateUpdateMsg update) {
    this.owner = owner;
    this.update = update;
  }
  
  @Override
  public final void run() {
    long start = System.currentTimeMillis();
    if ((this.update.deviceUpdates != null) &&
      (!this.update.deviceUpdates.isEmpty())) {
      this.owner.persistence.saveDevices(this.update.deviceUpdates);
      for (DeviceMsg info : this.update.deviceUpdates) {
        this.owner.host.updateDevice(info);
      }
    }
    boolean libUpdate;
    if (this.update.playerStateUpdate != null) {
      this.owner.host.applyState(this.update.playerStateUpdate);
      // The store's answer on whether the online devices changed counts as a library change.
      libUpdate = this.owner.store.updateOnlineDevices(this.owner.host
                                                                         .getState()
                                                                         .getOnlineMPs());
    } else {
      libUpdate = false;
    }
    if (this.update.playlistUpdates != null) {
      this.owner.store.updatePlaylists(this.update.playlistUpdates);
      for (PlaylistMsg pl : this.update.playlistUpdates) {
        this.owner.host.updatePlaylist(pl);
      }
    }
    if (this.update.libraryUpdates != null) {
      this.owner.host.getLibraryTracker().setLibraryUpdating(true);
      this.owner.store.applyLibUpdate(this.update.libraryUpdates);
      // For example, two changed songs and no artist updates set libUpdate; empty or null lists on
      // their own do not.
      libUpdate |= ((this.update.libraryUpdates.changedSongs != null) && 
        (!this.update.libraryUpdates.changedSongs.isEmpty())) || (
        (this.update.libraryUpdates.artistUpdates != null) && 
        (!this.update.libraryUpdates.artistUpdates.isEmpty()));
      
      // An incomplete update flushes first, then asks for the rest with a library-only sync that
      // has no delta. sendStateUpdate runs that sync after 5 seconds, and the updating flag stays
      // set until a complete update arrives.
      if ((this.update.libraryUpdates.incompleteUpdate != null) && 
        (this.update.libraryUpdates.incompleteUpdate.booleanValue())) {
        this.owner.host.flushTo(null);
        this.owner.sendStateUpdate(null, Arrays.asList(
          new ServerStateUpdateMsg.UpdateType[] { ServerStateUpdateMsg.UpdateType.library }), null);
      } else {
        // The boolean that setLibraryUpdating returns when the flag is cleared can itself count as
        // a library change.
        libUpdate |= this.owner.host.getLibraryTracker().setLibraryUpdating(false);
      }
    }
    if (libUpdate) {
      this.owner.host.onLibraryChanged();
    }
    this.owner.host.flushTo(null);
    
    long totalMs = System.currentTimeMillis() - start;
    LocalPlayerBackend.log.info("Applied server updates in " + totalMs + " ms");
    // The listener receives the raw library updates whenever they are present, even if nothing
    // counted as a change.
    if ((this.owner.playerHost.getLibraryListener() != null) && 
      (this.update != null) && 
      (this.update.libraryUpdates != null)) {
      this.owner.playerHost.getLibraryListener().onLibraryUpdate(
        this.update.libraryUpdates);
    }
  }
  
  final LocalPlayerBackend owner;
  final ServerStateUpdateMsg update;
}
