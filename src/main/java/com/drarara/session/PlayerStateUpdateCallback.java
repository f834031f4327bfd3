/*
 * HTTP callback for a player state update request. A non-empty response goes to the owner's
 * messaging client wrapped in a UiUpdateFilter, and an IO error is reported to the owner as a
 * connection error.
 */
package com.drarara.session;

import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.util.HttpCallback;

import java.io.IOException;

final class PlayerStateUpdateCallback extends HttpCallback {
	final LocalPlayerBackend owner;
	PlayerStateDeltaMsg playerStateUpdate;
	
	private PlayerStateUpdateCallback(LocalPlayerBackend x) {
		owner = x;
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible constructor.
	 */
	PlayerStateUpdateCallback(LocalPlayerBackend x, byte marker) {
		this(x);
	}

	@Override
	public final void success(String response) {
		if (response == null || response.equals("")) {
			LocalPlayerBackend.log.info("Empty response instead of server state update.");
		} else {
			if (owner.messagingClient != null) {
				owner.messagingClient.executeMessage(response, null, new UiUpdateFilter(this));
			} else {
				LocalPlayerBackend.log.severe("ignoring server message because no executor available: "+ response);
			}
		}
	}

	@Override
	public final void error(IOException e) {
		owner.onConnectionError();
	}

	/**
	 * Returns this, so the state can be attached in the same expression that creates the callback.
	 */
	public final PlayerStateUpdateCallback withPlayerState(PlayerStateDeltaMsg state) {
		this.playerStateUpdate = state;
		return this;
	}
}
