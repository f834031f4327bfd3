/*
 * PlaybackDispatcher creates one for each playback state event and runs it through its dispatch
 * method.
 */
package com.drarara.session;

import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.Iterator;

/**
 * Delivers a playback state change, and its shuffle flag, to every listener.
 */
final class PlaybackStateNotifier
  implements Runnable {
  PlaybackStateNotifier(PlaybackDispatcher owner, PlayerStateMsg.PlaybackState state, Boolean shuffle) {
    this.owner = owner;
    this.state = state;
    this.shuffle = shuffle;

  }

  @Override
  public final void run() {
    // The listener map is read at run time, and both values, null included, are passed through
    // unchanged. Listeners are called in HashMap iteration order, which is not fixed.
    Iterator iterator = this.owner.listeners.values().iterator();
    while (iterator.hasNext()) {
      PlayerEventAdapter listener = (PlayerEventAdapter) iterator.next();
      listener.onPlaybackStateChanged(this.state, this.shuffle);
    }
  }

  final PlaybackDispatcher owner;
  final PlayerStateMsg.PlaybackState state;
  final Boolean shuffle;
}
