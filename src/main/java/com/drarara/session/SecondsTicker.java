package com.drarara.session;

import java.util.TimerTask;

final class SecondsTicker
  extends TimerTask {
  SecondsTicker(PlaybackDispatcher player) {
    this.player = player;
  }

  @Override
  public final void run() {
    PlaybackDispatcher localPlaybackDispatcher = this.player;
    // Post-increment reports the current value and then advances it. Starting from 5, the tick
    // reports 5 and leaves 6.
    localPlaybackDispatcher.onPositionChanged(localPlaybackDispatcher.playbackSeconds++);
  }

  final PlaybackDispatcher player;
}
