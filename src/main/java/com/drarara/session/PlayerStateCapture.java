package com.drarara.session;

import com.drarara.messaging.model.PlaySongPayload;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.player.state.PlayerStateDeltaListener;

/**
 * A flush target that stores the flushed delta in the play-song payload instead of sending it, so
 * the delta goes with the play_song request.
 */
final class PlayerStateCapture
  implements PlayerStateDeltaListener
{
  PlayerStateCapture(LocalPlayerBackend o, PlaySongPayload arg1) {
    this.owner = o;
    this.payload = arg1;
  }
  
  @Override
  public final void onDelta(PlayerStateDeltaMsg arg) {
    this.payload.playerStateUpdate = arg;
  }
  
  final LocalPlayerBackend owner;
  final PlaySongPayload payload;
}
