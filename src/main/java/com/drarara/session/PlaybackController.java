/*
 * Chooses what plays next or previous for one player context, reading and updating the queue
 * through the host PlayerStateManager. Subclasses supply playback, playability checks, shuffle
 * picks, skip reporting and the empty-queue reaction; this class decides only which song plays and
 * where it sits in the queue. With shuffle off, playNext draws from the main queue, then the
 * shadow queue, then a shuffle pick, and both navigation methods end with host.flush.
 * queueProvider and shadowProvider start null and must be assigned before songs are resolved
 * through them.
 */
package com.drarara.session;

import com.drarara.ResultCallback;
import com.drarara.SongProvider;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerQueue;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.SongMsg;
import com.drarara.player.session.PlayerStateSource;
import com.drarara.player.state.PlayerStateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PlaybackController implements PlayerStateSource {
	private static final Logger log = Logger.getLogger(PlaybackController.class.getName());
	SongProvider queueProvider;
	SongProvider shadowProvider;

	protected PlayerStateManager host;
	protected Long contextId;

	public PlaybackController(PlayerStateManager host, final Long contextId) {
		this.host = host;
		this.contextId = contextId;
		queueProvider = null;
		shadowProvider = null;
	}

	/**
	 * Adds a song picked outside the main queue to the host queue, then moves the queue index one
	 * past the current position. A null song, or one whose id equals the current song id, leaves
	 * the queue unchanged.
	 */
	private void queueSong(SongMsg nextSong) {
		if (nextSong == null) {
			log.severe("tried to add null song to queue! ignoring!");
			return;
		}
		// can't queue the currently playing song:
		Long plId = host.getState().getPlayerQueue().getCurrentSongId();
		if (plId == null || !plId.equals(nextSong.id)) {
			host.addToQueue(Arrays.asList(nextSong));
			host.queueIndex(host.getCurrentState().getPlayerQueue().getPosition() + 1);
		}
	}

	public void playPrevious() {
		PlayerStateMsg state = host.getCurrentState();
		// The song restarts only if it is playing, a current song exists and more than 5 s have
		// elapsed. At 12 s the song restarts; at exactly 5 s, or when paused, the previous queue
		// entry plays instead.
		boolean restart = state.getPlaybackState().equals(PlaybackState.PLAYING) && (state.currentlyPlayingSong != null) && state.playbackSecondsElapsed > 5;
		if (restart) {
			log.info("restarting currently playing song.");
			playSong(state.currentlyPlayingSong);
		} else {
			PlayerQueue queue = state.getPlayerQueue();
			SongMsg last = queue.getSongObject(queue.getPosition() - 1, queueProvider);
			if (last != null) {
				log.info("playing last song played from history: " + last.id);
				host.queueIndex(queue.getPosition() - 1);
				playSong(last);
			} else {
				log.info("no last song to play. Ignoring request");
			}
		}
		host.flush();
	}

	public void playNext() {
		PlayerStateMsg state = host.getState();
		SongMsg next = null;
		if (!state.isShuffle()) {
			boolean nextSongPicked = false;
			int numSkips = 0;
			// Each unplayable candidate counts one skip. The loop ends on a playable song, when no
			// candidate is found at all, or after 50 skips.
			while (numSkips < 50) {
				// if there's nothing in the queue, pick off the shadow queue. null takes a fresh
				// snapshot, so each pass starts where the pass before moved the queue.
				next = host.nextSong(queueProvider, null);
				// Records only whether the latest pass found a song in the main queue; below, this
				// decides whether the chosen song still needs queueSong.
				nextSongPicked = next != null;
				SongMsg songToTry = next;
				if (songToTry == null && host.getCurrentState().shadowQueue != null && !host.getCurrentState().shadowQueue.isEmpty()) {
					log.info("No song in queue. Falling back to shadow queue...");
					// poll the next id off the shadow queue.
					final Long shadowId = host.pollShadowQueue();
					songToTry = shadowProvider.getSong(shadowId);
				}
				if (songToTry == null) {
					log.info("Reached end of shadow queue. Falling back to shuffle");
					songToTry = pickShuffleSong();
				}
				next = songToTry;
				if (songToTry == null) {
					log.warning("Could not find next shuffled song! Stopping playback!");
					break;
				} else {
					if (isPlayable(songToTry)) {
						break;
					} else {
						// couldn't find the device, so goto next.
						numSkips++;
					}
				}
			}
			// Reaching 50 skips discards the last candidate, so playback falls through to
			// onQueueEmpty.
			if (numSkips >= 50) {
				next = null;
			}
			if (numSkips > 0) {
				// More than 20 skips log at SEVERE, otherwise WARNING, and the subclass is told
				// the count either way. For example, 3 unplayable songs before a playable one give
				// WARNING and skipSongs(3).
				Level lvl = numSkips > 20 ? Level.SEVERE : Level.WARNING;
				log.log(lvl, "skipped " + numSkips + " songs from queue because no containing device was online!");
				skipSongs(numSkips);
			}
			if (nextSongPicked && next != null) {
				log.info("Playing next song from queue: " + next);
			} else if (next != null) {
				log.info("Playing next song: " + next);
				queueSong(next);
			}
		} else {
			log.info("Shuffle on, choosing random song.");
			next = pickShuffleSong();
			queueSong(next);
		}
		if (next != null) {
			playSong(next);
		} else {
			onQueueEmpty();
		}
		host.flush();
	}

	protected abstract void onQueueEmpty();

	/**
	 * Calls the callback synchronously. With shuffle on, it returns one placeholder song.
	 * Otherwise the main queue is topped up from the head of the shadow queue without polling it:
	 * count 5, two queued songs and ten shadow ids yield the two songs plus the first three shadow
	 * songs.
	 */
	public void fetchNextSongs(int count, ResultCallback<List<SongMsg>> callback) {
		List<SongMsg> list = new ArrayList<SongMsg>();
		PlayerStateMsg state = host.getCurrentState();
		// shuffle on? get shuffle songs...
		if (state.isShuffle()) {
			SongMsg randomSong = new SongMsg("Random Song (shuffle is on)");
			list.add(randomSong);
			if (callback != null) {
				callback.callFinished(list);
			}
		} else {
			// shuffle off? get play queue songs!
			list.addAll(state.getPlayerQueue().getNextSongs(count, queueProvider));
			if (list.size() < count && state.shadowQueue != null) {
				int missing = count - list.size();
				for (int i = 0; i < missing && i < state.shadowQueue.size(); i++) {
					list.add(shadowProvider.getSong(state.shadowQueue.get(i)));
				}
			}
			if (callback != null) {
				callback.callFinished(list);
			}
		}
	}

	protected abstract void skipSongs(int numSkips);

	protected abstract void playSong(final SongMsg nextSong);

	protected abstract boolean isPlayable(final SongMsg next);

	protected abstract SongMsg pickShuffleSong();

	@Override
	public PlayerStateMsg getPlayerState() {
		return host.getCurrentState();
	}

	@Override
	public final List<DeviceMsg> getDevices() {
		// Returns the state's list as is, without the null check that getStreamingDevices applies.
		return getPlayerState().onlineDevices;
	}

	public final List<DeviceMsg> getStreamingDevices() {
		// Always a new list; a null online-device list yields an empty one.
		List<DeviceMsg> streamingDevices = new ArrayList<DeviceMsg>();
		List<DeviceMsg> onlineDevices = getPlayerState().onlineDevices;
		if (onlineDevices != null) {
			for (DeviceMsg device : onlineDevices) {
				if (device.isStreamingTo()) {
					streamingDevices.add(device);
				}
			}
		}

		return streamingDevices;
	}

	public final long getContextId() {
		// A null context id reads as 0.
		return contextId != null ? contextId.longValue() : 0L;
	}

}
