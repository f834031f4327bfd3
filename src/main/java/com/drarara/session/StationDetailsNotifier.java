package com.drarara.session;

import com.drarara.messaging.model.StationDetailsMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.Iterator;

/**
 * Passes station details to every listener unchanged, including null.
 */
final class StationDetailsNotifier
  implements Runnable {
  StationDetailsNotifier(PlaybackDispatcher paramRemoteHelper, StationDetailsMsg paramStationDetailsMsg) {
    this.owner = paramRemoteHelper;
    this.details = paramStationDetailsMsg;

  }

  @Override
  public final void run() {
    // owner.listeners is read once when run starts. A listener added or removed during the loop
    // only affects later notifications.
    Iterator localIterator = this.owner.listeners.values().iterator();
    while (localIterator.hasNext()) {
      PlayerEventAdapter localPlayerEventAdapter = (PlayerEventAdapter) localIterator.next();
      localPlayerEventAdapter.onStationDetails(this.details);
    }
  }

  final PlaybackDispatcher owner;
  final StationDetailsMsg details;
}
