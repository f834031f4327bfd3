/*
 * Read side of a player: exposes its current state, devices and playlists, and accepts state
 * messages tagged with a one-byte type.
 */
package com.drarara.player.session;

import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlaylistMsg;

import java.util.List;

public interface PlayerStateSource {

	/**
	 * @return current player state
	 */
	public abstract PlayerStateMsg getPlayerState();

	public abstract List<DeviceMsg> getDevices();

	public abstract List<PlaylistMsg> getPlaylists();

	public void onStateMessage(byte type, String message);
}
