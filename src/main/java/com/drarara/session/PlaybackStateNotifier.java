package com.drarara.session;

import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.Iterator;

/**
 * Delivers a playback state change, and its flag, to every listener.
 */
final class PlaybackStateNotifier
  implements Runnable {
  PlaybackStateNotifier(PlaybackDispatcher paramRemoteHelper, PlayerStateMsg.PlaybackState paramPlaybackState, Boolean paramBoolean) {
    this.owner = paramRemoteHelper;
    this.state = paramPlaybackState;
    this.flag = paramBoolean;

  }

  @Override
  public final void run() {
    // The map is read once when run starts. updateListeners swaps in a new map, so adds and
    // removes during the loop do not affect this pass.
    Iterator localIterator = this.owner.listeners.values().iterator();
    while (localIterator.hasNext()) {
      PlayerEventAdapter localPlayerEventAdapter = (PlayerEventAdapter) localIterator.next();
      localPlayerEventAdapter.onPlaybackStateChanged(this.state, this.flag);
    }
  }

  final PlaybackDispatcher owner;
  final PlayerStateMsg.PlaybackState state;
  final Boolean flag;
}
