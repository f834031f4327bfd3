/*
 * Delta listener that records the delta it receives in a play-song payload's playerStateUpdate
 * field instead of forwarding it. playSong flushes the host into it, so the state changes travel
 * with the play request.
 */
package com.drarara.session;

import com.drarara.messaging.model.PlaySongPayload;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.player.state.PlayerStateDeltaListener;

final class PlayerStateCapture
  implements PlayerStateDeltaListener
{
  PlayerStateCapture(LocalPlayerBackend owner, PlaySongPayload payload) {
    this.owner = owner;
    this.payload = payload;
  }
  
  @Override
  public final void onDelta(PlayerStateDeltaMsg delta) {
    this.payload.playerStateUpdate = delta;
  }
  
  final LocalPlayerBackend owner;
  final PlaySongPayload payload;
}
