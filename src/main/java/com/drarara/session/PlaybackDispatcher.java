/*
 * Receives player events and passes each one to the registered listeners. It does this by wrapping
 * the event in a Runnable notifier and handing it to dispatch, which runs it at once on the
 * calling thread unless a subclass overrides it. Listeners live in a map keyed by string, and each
 * add or remove replaces that map rather than changing it. While playing, a one-second timer runs.
 * A new song or a PLAYING state starts it, and any other non-null state stops it. Each tick
 * reports the running playback second to all listeners through onPositionChanged.
 */
package com.drarara.session;

import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerQueue;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.ShoutMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.StationDetailsMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Logger;

public class PlaybackDispatcher
        extends PlayerEventAdapter {
    /**
     * This is non-null only while the timer runs. Each start creates a fresh Timer, because a
     * cancelled Timer cannot be scheduled again.
     */
    private Timer secondsTimer;
    /**
     * Holds the current playback second. The ticker reports it and then advances it; it is set
     * anew only when a start offset is given.
     */
    int playbackSeconds;

    /**
     * Any running timer is cancelled first, so two tickers never run together. A null start keeps
     * the count, so playback resumed after a stop continues from the last second. The first tick
     * fires immediately, then one follows every 1000 ms.
     */
    private void startPlaybackTimer(Integer startSeconds) {
        if (this.secondsTimer != null) {
            stopPlaybackTimer();
        }
        if (startSeconds != null) {
            this.playbackSeconds = startSeconds;
        }
        this.secondsTimer = new Timer("PlaybackSeconds_Timer");
        this.secondsTimer.schedule(new SecondsTicker(this), 0L, 1000L);
    }

    private void stopPlaybackTimer() {
        if (this.secondsTimer != null) {
            this.secondsTimer.cancel();
            this.secondsTimer = null;
        }
    }

    @Override
    public final void onPositionChanged(int positionSeconds) {
        dispatch(new SecondsNotifier(this, positionSeconds));
    }

    @Override
    public final void onUrl(final String url) {
        dispatch(new StringNotifier(this, url));
    }

    public final void addListener(PlayerEventAdapter playerEventAdapter, String key) {
        // Adding under a key that is already present replaces that listener.
        updateListeners(playerEventAdapter, key);
    }

    public final void removeListener(String key) {
        updateListeners(null, key);
    }

    // Replaces the map instead of modifying it, so iterations already in progress keep the old one.
    private void updateListeners(PlayerEventAdapter playerEventAdapter, String key) {
        HashMap updated = new HashMap();
        updated.putAll(this.listeners);
        if (playerEventAdapter != null)
            updated.put(key, playerEventAdapter);
        else
            updated.remove(key);
        this.listeners = updated;
    }

    @Override
    public final void onStationDetails(StationDetailsMsg stationDetails) {

        dispatch(new StationDetailsNotifier(this, stationDetails));
    }

    @Override
    public final void onQueueDelta(PlayerQueue.PlayerQueueDelta delta) {
        dispatch(new QueueDeltaTask(this, delta));
    }

    @Override
    public final void onPlaylistChanged(PlaylistMsg updatedPlaylist) {
        dispatch(new PlaylistNotifier(this, updatedPlaylist));
    }

    @Override
    public final void onShout(ShoutMsg shout) {
        dispatch(new ShoutNotifier(this, shout));
    }

    @Override
    public final void onDevicesChanged(Collection<DeviceMsg> devices) {
        dispatch(new CollectionNotifier(this, devices));
    }

    @Override
    public final void onLibrarySongsUpdated(Collection<SongMsg> updatedSongs, boolean playerStateUpdated) {
        dispatch(new DevicesChangedTask(this, updatedSongs, playerStateUpdated));
    }

    @Override
    public final void onDeactivate() {
        dispatch(new ControllerRefreshTask(this));
    }

    @Override
    public final void onPlaybackStateChanged(PlayerStateMsg.PlaybackState playbackState, Boolean shuffle) {
        // A null state leaves the timer untouched but is still dispatched.
        if (playbackState != null)
            if (playbackState.equals(PlayerStateMsg.PlaybackState.PLAYING))
                startPlaybackTimer(null);
            else
                stopPlaybackTimer();
        dispatch(new PlaybackStateNotifier(this, playbackState, shuffle));
    }

    @Override
    public final void onLibraryDevicesUpdated(boolean isUpdating, Collection<DeviceMsg> updatedDevices) {
        LOG.info("updatingStatus = " + isUpdating);
        dispatch(new ListenerNotifier(this, isUpdating, updatedDevices));
    }

    @Override
    public final void onNewSong(SongMsg newSong, Integer startOffset) {
        // Example: with an offset of 30, playbackSeconds becomes 30 and the timer's first tick
        // reports 30, then 31 a second later. The call below also reports 30 on this thread, so
        // listeners may see 30 twice.
        startPlaybackTimer(startOffset);
        if (startOffset != null) {
            onPositionChanged(startOffset);
        }
        dispatch(new SongAddedTask(this, newSong, startOffset));
    }

    @Override
    public final void onReset() {
        dispatch(new ConnectionLostNotifier(this));
    }

    @Override
    public final void onShadowQueueChanged(List<Long> shadowQueue) {
        dispatch(new ListNotifier(this, shadowQueue));
    }

    @Override
    public final void onIdle() {
        dispatch(new DeniedNotifier(this));
    }

    /**
     * Each notifier runs synchronously here; a subclass can override this to deliver notifications
     * on another thread or through a queue.
     */
    protected void dispatch(Runnable task) {
        task.run();
    }

    @Override
    public final void onStatus(String status) {
        dispatch(new LoginErrorNotifier(this, status));
    }

    @Override
    public final void onLoadingChanged(final boolean loading) {
        dispatch(new BooleanNotifier(this, loading));
    }

    @Override
    public final void onActiveChanged(final boolean active) {
        dispatch(new BooleanStateNotifier(this, active));
    }

    /**
     * Notifiers read this field when they run, not when they are created. A deferred dispatch
     * therefore sees the listeners registered at delivery time.
     */
    protected Map<String, PlayerEventAdapter> listeners;
    private static final Logger LOG = Logger.getLogger(PlaybackDispatcher.class.getName());

    public PlaybackDispatcher() {
        this.listeners = new HashMap<String, PlayerEventAdapter>();
    }
}
