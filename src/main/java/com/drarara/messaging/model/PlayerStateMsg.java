/*
 * Holds a user's player state (current song, queues, shuffle flag, online devices and devices
 * updating their library) plus two timestamps from which elapsed playback seconds are derived.
 * State changes through applyDelta, which applies each listed change type in order, optionally
 * after wiping most fields first. copy builds a new instance: lists go through ApiUtils.copyList
 * and both queues through their own copy methods. toJson is not read-only: it reorders
 * onlineDevices in place and recomputes playbackSecondsElapsed before serializing. The query
 * methods filter onlineDevices by role, online flag and streaming flag.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.DeviceType;
import com.drarara.util.ApiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class PlayerStateMsg implements Serializable {

	public static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PlayerStateMsg.class.getName());

	/**
	 * Non-static inner class, so constructing one needs an enclosing PlayerStateMsg instance.
	 */
	public class UnlockedAccessException extends IllegalStateException {

		private static final long serialVersionUID = 1L;

		public UnlockedAccessException(String message) {
			super(message);
		}
	}

	public static enum PlaybackState {
		PLAYING, PAUSED, STOPPED;
	}

	/**
	 * Wall-clock start of the current song; on resume it is moved forward by the pause length, so
	 * now minus this value stays equal to the time actually played.
	 */
	public Date lastSongStart;

	/**
	 * Set on pause and cleared on play, new song or stop; while set, calculateSecondsElapsed
	 * freezes elapsed time at this moment.
	 */
	public Date lastPaused;

	@Expose
	public SongMsg currentlyPlayingSong;

	@Expose
	public Long deviceId;

	@Expose
	public List<Long> shadowQueue;

	@Expose
	@Deprecated
	protected SongQueue queue;

	@Expose
	public Integer playbackSecondsElapsed;

	@Expose
	public PlaybackState playbackState;

	@Expose
	public Boolean shuffle;

	@Expose
	public List<DeviceMsg> onlineDevices; // <- copy support!!

	@Expose
	public String userId;

	/**
	 * Kept free of duplicates by LIBRARY deltas and resolved against onlineDevices in
	 * getUpdatingLibraryDevices.
	 */
	@Expose
	public List<Long> updatingLibDevices; // device id's of updating lib request

	@Expose
	protected PlayerQueue playerQueue;

	/**
	 * initializes default values for autmapped properties.
	 */
	public PlayerStateMsg initDefaultValues() {
		// Only playbackState is set here; every other field keeps its current value.
		this.playbackState = PlaybackState.STOPPED;
		return this;
	}

	public PlaybackState getPlaybackState() {
		// A null state, such as a field missing from parsed JSON, is stored as STOPPED, so later
		// reads see a value.
		if (playbackState == null) {
			playbackState = PlaybackState.STOPPED;
		}
		return playbackState;
	}

	public PlayerQueue getPlayerQueue() {
		// Created on first access, so calling this getter makes hasPlayerQueue return true from
		// then on.
		if (playerQueue == null) {
			playerQueue = new PlayerQueue();
		}
		return playerQueue;
	}

	public boolean isShuffle() {
		return shuffle != null && shuffle.booleanValue();
	}

	public void calculateSecondsElapsed() {
		// Example: start 10:00:00 and pause 10:01:30.9 gives 90, because integer division drops
		// the fraction; with no pause, the current time is used instead; with no start, the result
		// is 0.
		if (lastSongStart != null) {
			if (lastPaused != null) {
				playbackSecondsElapsed = (int) ((lastPaused.getTime() - lastSongStart.getTime()) / 1000);
			} else {
				playbackSecondsElapsed = (int) ((new Date().getTime() - lastSongStart.getTime()) / 1000);
			}
		} else {
			playbackSecondsElapsed = 0;
		}
	}

	public String toJson() {

		// order devices
		if (onlineDevices != null) {
			// The sort key is "0" or "1" (streaming) followed by the name, compared as strings, so
			// non-streaming devices sort first and each group is alphabetical by name.
			Collections.sort(onlineDevices, new Comparator<DeviceMsg>() {

				public int compare(DeviceMsg o1, DeviceMsg o2) {
					return ((o1.isStreamingTo() ? "1" : "0") + o1.getName()).compareTo(((o2.isStreamingTo() ? "1" : "0") + o2.getName()));
				}

			});
		}

		// Recomputed so the serialized seconds reflect the moment of serialization.
		calculateSecondsElapsed();
		return ApiUtils.createGson().toJson(this);
	}

	public static PlayerStateMsg fromJson(String json) {
		return ApiUtils.createGson().fromJson(json, PlayerStateMsg.class);
	}

	@Deprecated
	public boolean hasLegacyQueue() {
		return queue != null;
	}

	public SongQueue getLegacyQueue() {
		// Created if absent, which makes hasLegacyQueue true after this call.
		if (queue == null) {
			queue = new SongQueue();
		}
		return queue;
	}

	/**
	 * @return true if this state holds an already upgraded next generation queue
	 *         (PlayerQueue)
	 */
	public boolean hasPlayerQueue() {
		return playerQueue != null;
	}

	/**
	 * deviceId, userId and updatingLibDevices survive the reset.
	 */
	private void clearState() {
		currentlyPlayingSong = null;
		lastPaused = null;
		lastSongStart = null;
		onlineDevices = null;
		playbackSecondsElapsed = null;
		playbackState = null;
		queue = null;
		shadowQueue = null;
		shuffle = null;
		playerQueue = null;
	}

	/**
	 * copies internal mutable properties. always creates copy even if there is no
	 * mutable property to copy.
	 */
	public PlayerStateMsg copy() {
		PlayerStateMsg copy = new PlayerStateMsg();
		// The song, the Date objects and the boxed values are shared references; only the lists
		// and queues go through copy routines.
		copy.currentlyPlayingSong = this.currentlyPlayingSong;
		copy.deviceId = this.deviceId;
		copy.lastPaused = this.lastPaused;
		copy.lastSongStart = this.lastSongStart;
		copy.onlineDevices = ApiUtils.copyList(onlineDevices);
		copy.playbackSecondsElapsed = this.playbackSecondsElapsed;
		copy.playbackState = this.playbackState;
		copy.queue = this.queue != null ? this.queue.copy() : null;
		copy.shadowQueue = ApiUtils.copyList(shadowQueue);
		copy.updatingLibDevices = ApiUtils.copyList(updatingLibDevices);
		copy.shuffle = this.shuffle;
		copy.userId = this.userId;
		copy.playerQueue = this.playerQueue != null ? this.playerQueue.copy() : null;
		return copy;
	}

	/**
	 * applies a change to this state.
	 * 
	 * @param change
	 */
	public void applyDelta(PlayerStateDeltaMsg change) {
		// A null delta or one without change types does nothing, and clearExistingState is
		// honoured only when at least one change type is present.
		if (change != null && change.change != null && !change.change.isEmpty()) {
			if (change.clearExistingState != null && change.clearExistingState) {
				clearState();
			}
			// Change types are handled in list order, so a later entry sees the effects of earlier
			// ones.
			for (PlayerStateDeltaMsg.ChangeType c : change.change) {
				switch (c) {

				case DEVICES:
					if (change.devicesDelta != null) {
						if (onlineDevices == null) {
							onlineDevices = new ArrayList<DeviceMsg>();
						}
						boolean deviceExisted = false;
						for (DeviceMsg deviceD : change.devicesDelta) {
							if (!deviceD.isOnline()) {
								// Offline entries are removed through List.remove, which matches
								// by equals rather than by id.
								onlineDevices.remove(deviceD);
							} else {
								// Reset for each incoming device so that one match does not carry
								// over to the next.
								deviceExisted = false;
								for (DeviceMsg device : onlineDevices) {
									// Matching is by id; an existing entry with a null id never
									// matches, so the incoming device is appended instead.
									if (device.getIdLong() != null && device.getIdLong().equals(deviceD.getIdLong())) {
										device.updateFrom(deviceD);
										deviceExisted = true;
										break;
									}
								}
								if (!deviceExisted) {
									onlineDevices.add(deviceD);
								}
							}
						}
					}
					break;
				case LIBRARY:
					if (change.updatingDevice != null) {
						if (updatingLibDevices == null) {
							updatingLibDevices = new ArrayList<Long>();
						}
						if (change.updatingDevice != null) {
							if (change.deviceUpdateEnd != null && change.deviceUpdateEnd) {
								// The element is removed by value, not by index, because the list
								// holds Long objects.
								updatingLibDevices.remove(change.updatingDevice.id);
							} else if (!updatingLibDevices.contains(change.updatingDevice.id)) {
								updatingLibDevices.add(change.updatingDevice.id);
							}
						}
					}
					break;
				case NEW_SONG:
					currentlyPlayingSong = change.newSong;
					playbackSecondsElapsed = change.secondsElapsed;
					// A new song with no explicit state is taken to be playing.
					playbackState = change.playbackState == null ? PlaybackState.PLAYING : change.playbackState;
					// Timing restarts now, so the next calculateSecondsElapsed measures from this
					// moment rather than from the delta's secondsElapsed.
					lastSongStart = new Date();
					lastPaused = null;
					break;
				case PLAYBACK_STATE:
					if (change.playbackState == PlaybackState.STOPPED) {
						// Stopping stores SongMsg.noSongInstance instead of null and resets every
						// timing field.
						currentlyPlayingSong = SongMsg.noSongInstance;
						playbackState = PlaybackState.STOPPED;
						playbackSecondsElapsed = 0;
						lastSongStart = null;
						lastPaused = null;
					} else if (change.playbackState == PlaybackState.PAUSED) {
						playbackState = PlaybackState.PAUSED;
						lastPaused = new Date();
					} else if (change.playbackState == PlaybackState.PLAYING) {
						playbackState = PlaybackState.PLAYING;
						if (lastPaused != null) {
							// Example: start 10:00:00, pause 10:01:00, resume 10:03:00 gives a
							// pause of 120000 ms; start moves to 10:02:00, so elapsed time at
							// resume is 60 s.
							Long pause = new Date().getTime() - lastPaused.getTime();
							if (lastSongStart != null) {
								lastSongStart = new Date(pause + lastSongStart.getTime());
							}
						}
						lastPaused = null;
					}
					// Shuffle changes are applied only inside PLAYBACK_STATE changes, whatever the
					// playback value.
					if (change.shuffle != null)
						shuffle = change.shuffle;
					break;
				case QUEUE:
					// Queue deltas always go to the PlayerQueue, which is created if absent, and
					// never to the legacy queue.
					getPlayerQueue().applyDelta(change.pQueueDelta);
					break;
				case SHADOWQUEUE:
					// The whole list is replaced by the delta's list reference.
					shadowQueue = change.shadowQueue;
					break;
				default:
					break;
				}
			}
		}
	}

	public boolean isPlaying() {
		return getPlaybackState().equals(PlaybackState.PLAYING) && currentlyPlayingSong != null;
	}

	public Collection<Long> getOnlineMPs() {
		Collection<Long> ids = new ArrayList<Long>();
		if (onlineDevices != null) {
			for (DeviceMsg d : onlineDevices) {
				// Null entries are skipped here; getOnlineStreamingClientsIds has no such check.
				if (d != null && d.isOnline() && d.hasRole(DeviceType.MP)) {
					ids.add(d.id);
				}
			}
		}
		return ids;
	}

	/**
	 * 
	 * @param activeOnly
	 * @return list of SC online devices. if activeOnly is specified, only SCs which
	 *         are actively streaming are returned.
	 */
	public Collection<Long> getOnlineStreamingClientsIds(boolean activeOnly) {
		Collection<Long> ids = new ArrayList<Long>();
		if (onlineDevices != null) {
			for (DeviceMsg d : onlineDevices) {
				// With activeOnly false, every online SC is returned, streaming or not.
				if (d.isOnline() && d.hasRole(DeviceType.SC) && (!activeOnly || d.isStreamingTo())) {
					ids.add(d.id);
				}
			}
		}
		return ids;
	}

	public DeviceMsg getOnlineDevice(long id) {
		if (onlineDevices != null && !onlineDevices.isEmpty()) {
			for (DeviceMsg d : onlineDevices) {
				if (d != null && d.id != null && d.id.longValue() == id) {
					return d;
				}
			}
		}
		return null;
	}

	public Map<Long, Byte> getActiveSCMap() {
		Map<Long, Byte> m = new HashMap<>();
		if (onlineDevices != null) {
			for (DeviceMsg msg : onlineDevices) {
				// Any streaming device is included, whatever its role or online flag; a duplicate
				// id keeps the last device's volume.
				if (msg.isStreamingTo()) {
					m.put(msg.id, msg.volume);
				}
			}
		}
		return m;
	}

	/**
	 * @param roles
	 * @return sub selecion of online devices for queried roles
	 */
	public Collection<DeviceMsg> getOnlineDevices(DeviceType... roles) {
		Collection<DeviceMsg> c = new ArrayList<DeviceMsg>();
		if (onlineDevices != null) {
			for (DeviceMsg device : onlineDevices) {
				// Null or empty roles yields an empty result, not all devices.
				if (roles != null && roles.length > 0) {
					for (DeviceType role : roles) {
						if (device.hasRole(role)) {
							c.add(device);
							break;
						}
					}
				}
			}
		}
		return c;
	}

	public void prePersist() {
		if (playerQueue != null) {
			playerQueue.prePersist();
		}
		// Drops the legacy queue, so hasLegacyQueue is false after this.
		queue = null;
	}

	/**
	 * @return the devices which indicated start of a library update, will be empty
	 *         if none.
	 */
	public Collection<DeviceMsg> getUpdatingLibraryDevices() {
		Collection<DeviceMsg> ret = new ArrayList<DeviceMsg>();
		if (this.updatingLibDevices != null) {
			for (Long id : updatingLibDevices) {
				// Each id is looked up linearly; ids not present in onlineDevices, or every id
				// when that list is null, add nothing.
				for (DeviceMsg d : onlineDevices != null ? onlineDevices : Collections.<DeviceMsg>emptyList()) {
					if (id != null && id.equals(d.id)) {
						ret.add(d);
						break;
					}
				}
			}
			// If any id is unresolved, the result becomes one placeholder device with id -1 per
			// stored id; for example, ids [5, 7] with only 5 online give two placeholders, so the
			// count is kept.
			if (ret.size() != updatingLibDevices.size()) {
				logger.severe("Could not resolve all updating lib devices!!");
				ret = new ArrayList<DeviceMsg>();
				for (int i = 0; i < updatingLibDevices.size(); i++) {
					ret.add(new DeviceMsg(Long.valueOf(-1), null));
				}
			}

		}
		return ret;

	}
}
