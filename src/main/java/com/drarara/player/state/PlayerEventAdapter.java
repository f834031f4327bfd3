/*
 * Gives every player callback an empty body, so a subclass overrides only the events it cares
 * about. It also implements UrlCallback, with onUrl left empty like the rest. Positions and start
 * offsets are in seconds, and queue, device, playlist and library changes arrive as the message
 * objects sent with each change.
 */
package com.drarara.player.state;

import com.drarara.playback.UrlCallback;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerQueue.PlayerQueueDelta;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.ShoutMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.StationDetailsMsg;

import java.util.Collection;
import java.util.List;

/** 
 * Abstract adapter class for receiving player events, with empty implementations of all methods. 
*/
public abstract class PlayerEventAdapter implements UrlCallback {

	public void onPositionChanged(int positionSeconds) {}
	
	/** the playback state has changed */
	public void onPlaybackStateChanged(PlaybackState playbackState, Boolean shuffle) {}
	
	/**
	 * PlayerStateManager passes the delta's elapsed seconds here, so startOffset is in seconds,
	 * as positionSeconds is.
	 */
	public void onNewSong(SongMsg newSong, Integer startOffset) {}
	
	/**
	 * The delta describes a change to the queue, not the whole queue.
	 */
	public void onQueueDelta(PlayerQueueDelta delta) {}

	public void onShadowQueueChanged(List<Long> shadowQueue) {}
	
	public void onPlaylistChanged(PlaylistMsg updatedPlaylist) {}

	public void onDeactivate() {}

	public void onReset() {}
	
	/**
	 * Empty as well, so a subclass that never receives URLs needs no UrlCallback code.
	 */
	@Override
	public void onUrl(String url) {}

	public void onDevicesChanged(Collection<DeviceMsg> result) {}
	
	/**
	 * The flag says whether player state was updated along with the songs; here both are ignored.
	 */
	public void onLibrarySongsUpdated(Collection<SongMsg> updatedSongs, boolean playerStateUpdated) {}
	
	public void onLibraryDevicesUpdated(boolean isUpdating, Collection<DeviceMsg> updatedDevices) {}

	public void onStationDetails(StationDetailsMsg stationDetails) {}	
	
	public void onShout(ShoutMsg shout) {}
	
	public void onIdle() {}
	
	public void onLoadingChanged(boolean loading) {};
	
	public void onActiveChanged(boolean active) {};
	
	public void onStatus(String status) {};
}
