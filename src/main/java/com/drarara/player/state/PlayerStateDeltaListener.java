/*
 * Receives each non-empty delta PlayerStateManager flushes, after host callbacks.
 */
package com.drarara.player.state;

import com.drarara.messaging.model.PlayerStateDeltaMsg;

public interface PlayerStateDeltaListener {
	
	public void onDelta(PlayerStateDeltaMsg versionInfo);
}
