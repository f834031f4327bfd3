package com.drarara.player.state;

import com.drarara.session.PlaybackDispatcher;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerQueue;
import com.drarara.messaging.model.PlayerQueue.PlayerQueueDelta;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateDeltaMsg.ChangeType;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.SongProvider;
import com.drarara.util.ActivityTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Keeps a committed PlayerStateMsg plus a pending PlayerStateDeltaMsg that collects changes under
 * this object's lock. getState previews the committed state with the pending delta applied, while
 * flushTo commits that preview, updates the library tracker and then reports each change type to
 * the host and to a listener. Changes therefore reach callbacks only after a flush, and the
 * callbacks run outside the lock.
 */
public class PlayerStateManager {

    /**
     * The tracker keeps a reference back to this manager to read committed state and reach host;
     * state and delta are created lazily.
     */
    public PlayerStateManager(PlaybackDispatcher host)
    {
        libraryTracker = new LibraryDeviceTracker(this);
        currentState = null;
        this.host = host;
        deltaListener = null;
    }

    public static void init()
    {
    }

    /**
     * Used by flush(); set without locking.
     */
    public final void setDeltaListener(PlayerStateDeltaListener listener)
    {
        deltaListener = listener;
    }

    /**
     * The delta is applied to the copy, so the committed state is left untouched until flushTo.
     */
    public final synchronized PlayerStateMsg getState()
    {
        PlayerStateMsg state = getCurrentState().copy();
        state.applyDelta(getPendingDelta());
        return state;
    }

    public final PlayerStateMsg getCurrentState()
    {
        if(currentState == null)
            currentState = new PlayerStateMsg();
        return currentState;
    }

    /**
     * flushTo sets pendingDelta to null, so the first change after a flush starts a new delta.
     */
    private PlayerStateDeltaMsg getPendingDelta()
    {
        if(pendingDelta == null)
            pendingDelta = new PlayerStateDeltaMsg();
        return pendingDelta;
    }

    public final synchronized void onLibraryChanged()
    {
        getPendingDelta().libraryChange(null);
    }

    /**
     * Records a queue delta carrying only a new position.
     */
    public final synchronized void queueIndex(int i)
    {
        getPendingDelta().queue(new PlayerQueueDelta(Integer.valueOf(i)));
    }

    public final synchronized void updateDevice(DeviceMsg deviceMsg)
    {
        getPendingDelta().devicesUpdate(Arrays.asList(new DeviceMsg[] {
                deviceMsg
        }));
    }

    /**
     * Turns a full state into a delta with clearExistingState set, copying only non-null fields.
     * currentInternState is taken first, so the timing below uses the playback state as it was
     * before this call. With 30 elapsed seconds and a prior state of PLAYING, lastSongStart
     * becomes now minus 30000 ms; a prior PAUSED also sets lastPaused to now. Elapsed -1 skips
     * this timing, which is written directly to the committed state.
     */
    public final synchronized void applyState(PlayerStateMsg playerState)
    {
        if(playerState != null)
        {
            PlayerStateMsg currentInternState = getState();
            getPendingDelta().clearExistingState = true;
            if(playerState.shuffle != null)
                getPendingDelta().shuffle(playerState.shuffle);
            if(playerState.currentlyPlayingSong != null)
                getPendingDelta().newSong(playerState.currentlyPlayingSong, playerState.playbackSecondsElapsed);
            if(playerState.onlineDevices != null)
                getPendingDelta().devicesUpdate(playerState.onlineDevices);
            if(playerState.shadowQueue != null)
                getPendingDelta().shadowQueue(playerState.shadowQueue);
            if(playerState.hasPlayerQueue())
                getPendingDelta().queue(playerState.getPlayerQueue().toDelta());
            if(playerState.playbackState != null)
                getPendingDelta().playbackState(playerState.playbackState);
            if(playerState.playbackSecondsElapsed.intValue() != -1)
            {
                PlayerStateMsg storedState = getCurrentState();
                storedState.playbackSecondsElapsed = playerState.playbackSecondsElapsed;
                if(currentInternState.playbackState != null && currentInternState.playbackState != PlaybackState.STOPPED)
                    storedState.lastSongStart = new Date((new Date()).getTime() - storedState.playbackSecondsElapsed.intValue() * 1000);
                if(currentInternState.playbackState == PlaybackState.PAUSED)
                    storedState.lastPaused = new Date();
            }
        }
    }

    public final synchronized void mergeDelta(PlayerStateDeltaMsg delta) 
    {
        getPendingDelta().merge(delta);
    }

    public final void flush() {
    	flushTo(deltaListener);
    }

    /*
     * Applies the pending delta to the current state while holding the lock, then notifies the host
     * and the given listener about the changes.
     */
    public final PlayerStateDeltaMsg flushTo(final PlayerStateDeltaListener listener) {

    	PlayerStateDeltaMsg result;
    	
    	synchronized (this) {
    		result = getPendingDelta();
    		// An empty change set returns null, calls nobody and leaves the pending delta in
    		// place.
    		if (result.change == null || result.change.isEmpty()) {
    			logger.fine("Empty delta. Ignoring...");
    			return null;
    		}
		// Any playback state other than PLAYING marks background playback as paused.
		if (result.playbackState != null && activityTracker != null) {
			activityTracker.setBackgroundPaused(!result.playbackState.equals(PlaybackState.PLAYING));
		}
    		// The tracker must run after this commit so it reads the merged device ids; it may
    		// remove LIBRARY from result.change, which suppresses the library callback below.
    		currentState = getState();
    		// set library updating state
    		libraryTracker.updateLibraryState(result);
    		// clear pendingdelta
    		pendingDelta = null;
		// Devices are kept sorted by lowercased name in the committed state.
		if (currentState.onlineDevices != null)
			Collections.sort(currentState.onlineDevices, new DeviceNameComparator(PlayerStateManager.this));
    	}

		
    	
    	// host is read once into pn, so a reset() during dispatch does not change the target
    	// mid-loop.
    	if (host != null) {
    		final PlaybackDispatcher pn = host;
    		final PlayerStateDeltaMsg delta = result; 
			if (delta != null && delta.change != null && !delta.change.isEmpty()) {
				for (ChangeType type : delta.change)
					switch (type) {
					case LIBRARY:
						pn.onLibrarySongsUpdated(delta.updatedSongs, false);
						break;
					// Both change types report the shadow queue.
					case SHADOWQUEUE:
					case IMAGE:
						pn.onShadowQueueChanged(delta.shadowQueue);
						break;
					// When NEW_SONG is also present, the playback state is reported from that case
					// after onNewSong, so the new song arrives first. A non-null shuffle
					// additionally signals a shadow queue change with null.
					case PLAYBACK_STATE:
						if (!delta.change.contains(ChangeType.NEW_SONG))
							pn.onPlaybackStateChanged(delta.playbackState, delta.shuffle);
						if (delta.shuffle != null)
							pn.onShadowQueueChanged(null);
						break;
					case PLAYLIST:
						if (delta.changedPlaylists != null) {
							for (PlaylistMsg playlist : delta.changedPlaylists) {
								pn.onPlaylistChanged(playlist);
							}
						}
						break;
					case DEACTIVATE:
						pn.onDeactivate();
						break;
					case DEVICES:
						pn.onDevicesChanged(delta.devicesDelta);
						break;
					case QUEUE:
						pn.onQueueDelta(delta.pQueueDelta);
						break;
					case NEW_SONG:
						pn.onNewSong(delta.newSong, delta.secondsElapsed);
						if (delta.change.contains(ChangeType.PLAYBACK_STATE))
							pn.onPlaybackStateChanged(delta.playbackState, delta.shuffle);
						break;
					}
			}
    	}
    	
    	// The listener sees the delta only after all host callbacks.
    	if (listener != null) {
    		listener.onDelta(result);
    	}
    	
    	return result;
    }
    

	/**
	 * Songs with a null or zero id are removed from songData in place, so the list must support
	 * Iterator.remove. Insertion goes right after the current song, capped at the end: with 5 ids,
	 * position 2 inserts at 3 and position 4 inserts at 5.
	 */
	public final synchronized void addToQueue(List<SongMsg> songData)
	{
		PlayerQueue playerQueue = getState().copy().getPlayerQueue();
		int position = playerQueue.getPosition();
		PlayerQueueDelta delta = new PlayerQueueDelta(null);
		List<Long> ids = new ArrayList<Long>();
		Iterator<SongMsg> iter = songData.iterator();
		while (iter.hasNext()) {
			SongMsg s = iter.next();
			if ((s != null) && (s.id != null) && (!s.id.equals(Long.valueOf(0L))))
				ids.add(s.id);
			else {
				logger.warning("not adding null / 0 song to Queue!!");
				iter.remove();
			}
		}
		if (songData.isEmpty()) {
			logger.warning("no songs to add to queue. Ignoring call..");
		} else {
			delta.insertPosition = Math.min(playerQueue.ids.size(), position + 1);
			delta.songData = songData;
			delta.ids = ids;
			getPendingDelta().queue(delta);
		}
	}

	/**
	 * Uses the given state or, if null, the preview; when a song exists at position + 1 the move
	 * is queued as pending, and at the end of the queue null is returned with nothing changed.
	 */
	public final synchronized SongMsg nextSong(SongProvider songProvider, PlayerStateMsg state) {
		PlayerStateMsg actualState = state == null ? getState() : state;
		PlayerQueue playerQueue = actualState.getPlayerQueue();
		SongMsg nextSong = playerQueue.getSongObject(playerQueue.getPosition() + 1, songProvider);
		if (nextSong != null) {
			queueIndex(playerQueue.getPosition() + 1);
		}
		return nextSong;
	}

	/**
	 * Removes the head from the preview copy and records the shortened list as the pending shadow
	 * queue; an empty or null queue returns null.
	 */
	public final synchronized Long pollShadowQueue() {
		PlayerStateMsg state = getState();
		Long item = null;
		if ((state.shadowQueue != null) && (!state.shadowQueue.isEmpty())) {
			item = state.shadowQueue.remove(0);
			getPendingDelta().shadowQueue(state.shadowQueue);
		}
		return item;
	}

	public final synchronized void updatePlaylist(PlaylistMsg playlist) {
		getPendingDelta().playlistChange(playlist);
	}

	/**
	 * Unlocked; clearing host makes later flushes skip host callbacks, while the delta listener
	 * stays registered.
	 */
	public final void reset() {
		currentState = new PlayerStateMsg().initDefaultValues();
		pendingDelta = null;
		host = null;
	}

	public final LibraryDeviceTracker getLibraryTracker() {
		return libraryTracker;
	}

	private static final Logger logger = Logger.getLogger(PlayerStateManager.class.getName());
	/**
	 * Null between a flush and the next change.
	 */
	protected PlayerStateDeltaMsg pendingDelta;
	protected PlaybackDispatcher host;
	private LibraryDeviceTracker libraryTracker;
	private PlayerStateMsg currentState;
	protected PlayerStateDeltaListener deltaListener;
	private ActivityTracker activityTracker;
}
