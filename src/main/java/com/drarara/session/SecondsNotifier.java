package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

import java.util.Iterator;

/**
 * Passes one position value to every listener.
 */
final class SecondsNotifier
  implements Runnable {
  SecondsNotifier(PlaybackDispatcher paramRemoteHelper, int paramInt) {
    this.owner = paramRemoteHelper;
    this.seconds = paramInt;
  }

  @Override
  public final void run() {
    // owner.listeners is read at run time, not at construction, so a listener added in between is
    // included.
    Iterator localIterator = this.owner.listeners.values().iterator();
    while (localIterator.hasNext()) {
      PlayerEventAdapter localPlayerEventAdapter = (PlayerEventAdapter) localIterator.next();
      localPlayerEventAdapter.onPositionChanged(this.seconds);
    }
  }

  final PlaybackDispatcher owner;
  final int seconds;
}
