package com.drarara;

import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.UrlCallback;

/**
 * wraps the context for handling events at the player level.
 *
 */
public interface PlayerEventHandler {

	/**
	 * Player-level hooks.
	 */
	UrlCallback getSession();

	void onControllerMessage(final ControllerMessage message);

	void onPlayerStateDelta(final PlayerStateDeltaMsg delta);

	/**
	 * songId is boxed and may be null.
	 */
	SongMsg getSongById(final Long songId);

}
