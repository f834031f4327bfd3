/*
 * Reports one playback position, in seconds, to every listener of a PlaybackDispatcher. The
 * dispatcher creates one per position change, including every timer tick.
 */
package com.drarara.session;

import com.drarara.player.state.PlayerEventAdapter;

import java.util.Iterator;

final class SecondsNotifier
  implements Runnable {
  SecondsNotifier(PlaybackDispatcher owner, int seconds) {
    this.owner = owner;
    this.seconds = seconds;
  }

  @Override
  public final void run() {
    // The listener map is read at run time.
    Iterator iterator = this.owner.listeners.values().iterator();
    while (iterator.hasNext()) {
      PlayerEventAdapter listener = (PlayerEventAdapter) iterator.next();
      listener.onPositionChanged(this.seconds);
    }
  }

  final PlaybackDispatcher owner;
  final int seconds;
}
