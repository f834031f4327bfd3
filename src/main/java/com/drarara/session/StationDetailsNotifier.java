/*
 * Passes one station details message to each listener registered with a PlaybackDispatcher, which
 * creates one notifier per station details event. The listener map is read at run time, and the
 * message is passed on as received, null included.
 */
package com.drarara.session;

import com.drarara.messaging.model.StationDetailsMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.Iterator;

final class StationDetailsNotifier
  implements Runnable {
  StationDetailsNotifier(PlaybackDispatcher owner, StationDetailsMsg details) {
    this.owner = owner;
    this.details = details;

  }

  @Override
  public final void run() {
    Iterator iterator = this.owner.listeners.values().iterator();
    while (iterator.hasNext()) {
      PlayerEventAdapter listener = (PlayerEventAdapter) iterator.next();
      listener.onStationDetails(this.details);
    }
  }

  final PlaybackDispatcher owner;
  final StationDetailsMsg details;
}
