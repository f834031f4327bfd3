/*
 * Collects changes to player state as a set of ChangeType flags plus the fields each change needs.
 * Each builder method records its type through addChange, sets or merges its field, and returns
 * this so calls can be chained. merge replays another message's flags through these same builders.
 * For queue changes, the incoming delta is combined via PlayerQueueDelta.mergeDeltas. Devices and
 * playlists replace entries their equals matches. Every other field is overwritten by the later
 * message. toJson serialises the result with the Gson instance from ApiUtils.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.messaging.control.IControlMessage;
import com.drarara.util.ApiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class PlayerStateDeltaMsg implements IControlMessage {
    public static final int MAX_SONGS_INLINE = 10;
    private static final Logger logger = Logger.getLogger(PlayerStateDeltaMsg.class.getName());

    /**
     * Set only by deltaIsFullState and never cleared here; merge does not copy it from the other
     * message.
     */
    @Expose
    public Boolean clearExistingState;

    /**
     * Holds each ChangeType at most once, kept in insertion order because it is created as an
     * ArrayList; it stays null until the first change is added.
     */
    @Expose
    public Collection<ChangeType> change;

    //CHANGE PLAYBACK_STATE
    //broadcast event
    @Expose
    public PlayerStateMsg.PlaybackState playbackState;

    /**
     * Shuffle has no change type of its own and is flagged as PLAYBACK_STATE.
     */
    @Expose
    public Boolean shuffle;

    //CHANGE NEW_SONG
    //broadcast event
    @Expose
    public SongMsg newSong;

    /**
     * Written only together with newSong, so a later newSong call overwrites it even with null.
     */
    @Expose
    public Integer secondsElapsed;

    //CHANGE QUEUE
    //applies a delta to the Queue on the receiver by id / position
    @Expose
    public PlayerQueue.PlayerQueueDelta pQueueDelta;

    //CHANGE LIBRARY
    //broadcast event
    @Expose
    public Collection<SongMsg> updatedSongs;

    //SHADOWQUEUE change
    @Expose
    public List<Long> shadowQueue;

    //PLAYLIST change
    @Expose
    public Collection<PlaylistMsg> changedPlaylists;

    //CHANGE devices
    @Expose
    public List<DeviceMsg> devicesDelta;

    //CHANGE library
    @Expose
    public DeviceMsg updatingDevice;

    /**
     * Paired with updatingDevice under the LIBRARY change.
     */
    @Expose
    public Boolean deviceUpdateEnd;

    //Change IMAGE
    @Expose
    public String imageUrl;

    /**
     * This field and the album and artist names below are filled only by coverArtUpdate, under
     * IMAGE.
     */
    @Expose
    public Collection<Long> affectedIds;

    @Expose
    public String albumName;

    @Expose
    public String artistName;

    @Expose
    public String userMessage;

    //Change PQUEUE
    @Deprecated
    @Expose
    public SongQueue queue;

    //region add Changes directly

    private PlayerStateDeltaMsg addChange(ChangeType type) {
        if (change == null) {
            change = new ArrayList<>();
        }
        // A null type still leaves an empty list behind, since the list is created first; the
        // contains check keeps the list duplicate-free.
        if (type != null && !change.contains(type)) {
            change.add(type);
        }
        return this;
    }

    public PlayerStateDeltaMsg playbackState(PlayerStateMsg.PlaybackState ps) {
        addChange(ChangeType.PLAYBACK_STATE);
        playbackState = ps;
        return this;
    }

    public PlayerStateDeltaMsg newSong(SongMsg songMsg, Integer secondsElapsed) {
        addChange(ChangeType.NEW_SONG);
        newSong = songMsg;
        this.secondsElapsed = secondsElapsed;
        return this;
    }

    public PlayerStateDeltaMsg queue(PlayerQueue.PlayerQueueDelta pQueue) {

        if (pQueue != null) {
            addChange(ChangeType.QUEUE);
            // A delta passed in first is stored without copying, so later queue calls merge into
            // that same object. For example, an insert followed by a full id list is reduced to
            // one delta by mergeDeltas.
            if (pQueueDelta != null) {
                pQueueDelta.mergeDeltas(pQueue);
            } else {
                pQueueDelta = pQueue;
            }
        }
        return this;
    }

    public PlayerStateDeltaMsg deactivate() {
        addChange(ChangeType.DEACTIVATE);
        return this;
    }

    public PlayerStateDeltaMsg libraryChange(Collection<SongMsg> updatedSongs) {
        addChange(ChangeType.LIBRARY);
        this.updatedSongs = updatedSongs;
        return this;
    }

    public PlayerStateDeltaMsg deviceLibUpdating(DeviceMsg device, Boolean updateEnd) {
        addChange(ChangeType.LIBRARY);
        this.updatingDevice = device;
        this.deviceUpdateEnd = updateEnd;
        return this;
    }

    public PlayerStateDeltaMsg shuffle(Boolean shuffle) {
        // A null argument records no change at all.
        if (shuffle != null) {
            addChange(ChangeType.PLAYBACK_STATE);
            this.shuffle = shuffle;
        }
        return this;
    }

    public PlayerStateDeltaMsg deviceOffline(Long deviceId) {
        addChange(ChangeType.DEVICES);

        if (devicesDelta == null) {
            devicesDelta = new ArrayList<>();
        }

        // The device is built with only its id and marked offline. remove drops any entry equal to
        // it, and add then puts the marker at the end of the list.
        DeviceMsg offline = new DeviceMsg(deviceId, null);
        offline.isOnline = false;
        devicesDelta.remove(offline);
        devicesDelta.add(offline);
        return this;
    }

    public PlayerStateDeltaMsg userMessage(String userMessage) {
        addChange(ChangeType.USER_MESSAGE);
        this.userMessage = userMessage;
        return this;
    }

    /**
     * The DEVICES flag is set even when the collection is null or empty and nothing gets merged.
     */
    public PlayerStateDeltaMsg devicesUpdate(Collection<DeviceMsg> devices) {
        addChange(ChangeType.DEVICES);
        mergeDevices(devices);
        return this;
    }

    private void mergeDevices(Collection<DeviceMsg> msgDeviceDelta) {
        if (msgDeviceDelta != null) {
            // Null or empty input leaves devicesDelta untouched, possibly still null. Otherwise,
            // entries equal to incoming ones are dropped before the new objects are appended.
            if (!msgDeviceDelta.isEmpty()) {
                if (devicesDelta == null) {
                    devicesDelta = new ArrayList<>();
                } else {
                    //remove all devices that are now updated with a new object version.
                    this.devicesDelta.removeAll(msgDeviceDelta);
                }

                this.devicesDelta.addAll(msgDeviceDelta);
            }
        }
    }

    //endregion

    /**
     * Merges the changes of the given message into this message.
     *
     * @param msg Delta whose changes are added to this one.
     * @return this!
     */
    public PlayerStateDeltaMsg merge(PlayerStateDeltaMsg msg) {
        if (msg != null) {
            // Only flagged changes are copied; fields set on msg without a matching ChangeType are
            // ignored.
            if (msg.change != null && !msg.change.isEmpty()) {

                for (ChangeType ct : msg.change) {
                    //----- MERGING STUFF
                    switch (ct) {

                        case PLAYBACK_STATE:
                            if (msg.playbackState != null) {
                                playbackState(msg.playbackState);
                            }
                            if (msg.shuffle != null) {
                                shuffle(msg.shuffle);
                            }
                            break;
                        case NEW_SONG:
                            // Copied unconditionally, so a null song in msg replaces this
                            // message's song.
                            newSong(msg.newSong, msg.secondsElapsed);
                            break;
                        case QUEUE:
                            // The deprecated queue field is never merged, only logged.
                            if (msg.queue != null) {
                                logger.severe("Old Queue in PlayerStateDeltaMsg? ignoring!");
                            }
                            if (msg.pQueueDelta != null) {
                                queue(msg.pQueueDelta);
                            }
                            break;
                        case DEACTIVATE:
                            deactivate();
                            break;
                        case SHADOWQUEUE:
                            shadowQueue(msg.shadowQueue);
                            break;
                        case LIBRARY:
                            // Both calls run, so updatedSongs, updatingDevice and deviceUpdateEnd
                            // all take msg's values, including nulls.
                            libraryChange(msg.updatedSongs);
                            deviceLibUpdating(msg.updatingDevice, msg.deviceUpdateEnd);
                            break;
                        case DEVICES:
                            // Has the same effect as devicesUpdate.
                            addChange(ChangeType.DEVICES);
                            mergeDevices(msg.devicesDelta);
                            break;
                        case PLAYLIST:
                            if (msg.changedPlaylists != null) {
                                for (PlaylistMsg playlist : msg.changedPlaylists) {
                                    playlistChange(playlist);
                                }
                            }
                            break;
                        case IMAGE:
                            // This throws IllegalStateException if this message already carries
                            // IMAGE, so two deltas that both have a cover art update cannot be
                            // merged.
                            coverArtUpdate(msg.imageUrl, msg.affectedIds, msg.albumName, msg.artistName);
                            break;
                        case USER_MESSAGE:
                            userMessage(msg.userMessage);
                            break;
                    }
                }
            }
        }
        return this;
    }


    public PlayerStateDeltaMsg deltaIsFullState() {
        this.clearExistingState = true;
        return this;
    }

    /**
     * Judged only by the change flags, not by whether any field is set.
     */
    public boolean isEmpty() {
        return change == null || change.isEmpty();
    }

    public String toJson() {
        return ApiUtils.createGson().toJson(this);
    }

    public PlayerStateDeltaMsg shadowQueue(List<Long> shadowQueue) {
        addChange(ChangeType.SHADOWQUEUE);
        this.shadowQueue = shadowQueue;
        return this;
    }

    public PlayerStateDeltaMsg songStopped() {
        addChange(ChangeType.PLAYBACK_STATE);
        playbackState = PlayerStateMsg.PlaybackState.STOPPED;
        return this;
    }

    /**
     * false means playback resumes, giving PLAYING rather than leaving the state unchanged.
     */
    public PlayerStateDeltaMsg songPaused(boolean pause) {
        addChange(ChangeType.PLAYBACK_STATE);
        if (pause) {
            playbackState = PlayerStateMsg.PlaybackState.PAUSED;
        } else {
            playbackState = PlayerStateMsg.PlaybackState.PLAYING;
        }
        return this;
    }

    public PlayerStateDeltaMsg playlistChange(PlaylistMsg msg) {
        addChange(ChangeType.PLAYLIST);
        if (changedPlaylists == null) {
            changedPlaylists = new ArrayList<>();
        } else {
            //remove it if already in here
            changedPlaylists.remove(msg);
        }
        changedPlaylists.add(msg);
        return this;
    }

    public void coverArtUpdate(String imageUrl, Collection<Long> affectedIds, String albumName, String artistName) {
        // The check comes before addChange, because addChange would otherwise silently ignore the
        // repeated type.
        if (change != null && change.contains(ChangeType.IMAGE)) {
            throw new IllegalStateException("Cannot add more than 1 cover art update per delta...");
        }
        addChange(ChangeType.IMAGE);
        this.imageUrl = imageUrl;
        this.affectedIds = affectedIds;
        this.albumName = albumName;
        this.artistName = artistName;
    }

    public boolean containsChange(ChangeType ct) {
        return change != null && change.contains(ct);
    }

    public enum ChangeType {
        PLAYBACK_STATE,
        NEW_SONG,
        QUEUE,
        DEACTIVATE,
        LIBRARY,
        DEVICES,
        PLAYLIST,
        SHADOWQUEUE,
        IMAGE,
        USER_MESSAGE

    }
}
