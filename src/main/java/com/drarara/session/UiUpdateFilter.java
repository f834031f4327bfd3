/*
 * Removes from an incoming message's UI delta the changes that the owning callback's player-state
 * update has already applied locally, so they are not applied twice. If any needed piece is
 * missing, the message is left as it is. A full queue replacement from the server, one with ids
 * but no insert position, is kept by first dropping QUEUE from the local change set.
 */
package com.drarara.session;

import com.drarara.ResultCallback;
import com.drarara.messaging.control.OnAirMessage;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.util.ApiUtils;

final class UiUpdateFilter
  extends ResultCallback<OnAirMessage>
{
  UiUpdateFilter(PlayerStateUpdateCallback o) {
    this.owner = o;
  }
  
  @Override
  public final void handleResult(OnAirMessage arg) {
    if ((this.owner.playerStateUpdate == null) ||
      (this.owner.playerStateUpdate.change == null) ||
      (arg.ui == null) ||
      (arg.ui.change == null)) {
      return;
    }
    if ((arg.ui.change.contains(PlayerStateDeltaMsg.ChangeType.QUEUE)) &&
        (arg.ui.pQueueDelta != null) &&
        (arg.ui.pQueueDelta.insertPosition == null) &&
        (arg.ui.pQueueDelta.ids != null)) {
      LocalPlayerBackend.log.info("not ignoring full Queue update from server");
      // This edits the owner's own change set, so later messages handled through the same owner no
      // longer have QUEUE filtered.
      this.owner.playerStateUpdate.change.remove(PlayerStateDeltaMsg.ChangeType.QUEUE);
      if (this.owner.playerStateUpdate.change.isEmpty()) {
        return;
      }
    }
    
    LocalPlayerBackend.log.info("Not applying changes because already locally applied: " + 
      ApiUtils.joinStrings(this.owner.playerStateUpdate.change, ","));
    
    // For example, local {QUEUE, PLAYLIST} against incoming {QUEUE, PLAYLIST, LIBRARY} leaves only
    // {LIBRARY}.
    arg.ui.change.removeAll(this.owner.playerStateUpdate.change);
  }
  
  final PlayerStateUpdateCallback owner;
}
