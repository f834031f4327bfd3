/*
 * A timer task that, on each tick, reports the dispatcher's current second and then advances it by
 * one.
 */
package com.drarara.session;

import java.util.TimerTask;

final class SecondsTicker
  extends TimerTask {
  SecondsTicker(PlaybackDispatcher player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.onPositionChanged(this.player.playbackSeconds++);
  }

  final PlaybackDispatcher player;
}
