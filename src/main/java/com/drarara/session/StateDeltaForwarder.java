/*
 * Sends every delta that the state host emits to the server through sendStateUpdate, with no
 * update types and no result callback; a null delta leads to the delayed sync.
 */
package com.drarara.session;

import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.player.state.PlayerStateDeltaListener;

final class StateDeltaForwarder
  implements PlayerStateDeltaListener
{
  StateDeltaForwarder(LocalPlayerBackend o) {
    this.owner = o;
  }
  
  @Override
  public final void onDelta(PlayerStateDeltaMsg arg) {
    this.owner.sendStateUpdate(arg, null, null);
  }
  
  final LocalPlayerBackend owner;
}
