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

/**
 * Fans player events out to listeners registered by string key. Each event is wrapped in a
 * Runnable and handed to dispatch. It also runs a one-second timer that counts playbackSeconds
 * while playing.
 */
public class PlaybackDispatcher
        extends PlayerEventAdapter {
    private Timer secondsTimer;
    int playbackSeconds;

    /**
     * Any running timer is cancelled first, so at most one ticker is active. A null start keeps
     * the current playbackSeconds, so counting resumes from there.
     */
    private void startPlaybackTimer(Integer paramInteger) {
        if (this.secondsTimer != null) {
            stopPlaybackTimer();
        }
        if (paramInteger != null) {
            this.playbackSeconds = paramInteger;
        }
        // A cancelled Timer cannot be rescheduled, which is why each start builds a new one.
        this.secondsTimer = new Timer("PlaybackSeconds_Timer");
        // Delay 0 makes the first tick report the current value at once, then once every 1000 ms
        // on the timer's thread.
        this.secondsTimer.schedule(new SecondsTicker(this), 0L, 1000L);
    }

    private void stopPlaybackTimer() {
        if (this.secondsTimer != null) {
            this.secondsTimer.cancel();
            this.secondsTimer = null;
        }
    }

    @Override
    public final void onPositionChanged(int paramInt) {
        dispatch(new SecondsNotifier(this, paramInt));
    }

    @Override
    public final void onUrl(final String paramString) {
        dispatch(new StringNotifier(this, paramString));
    }

    /**
     * Adding under a key already in use replaces that listener.
     */
    public final void addListener(PlayerEventAdapter playerEventAdapter, String str) {
        updateListeners(playerEventAdapter, str);
    }

    /**
     * Removing a key that is not registered leaves the listener set unchanged.
     */
    public final void removeListener(String str) {
        updateListeners(null, str);
    }

    // Replaces the map instead of modifying it, so iterations already in progress keep the old one.
    private void updateListeners(PlayerEventAdapter playerEventAdapter, String str) {
        HashMap localHashMap = new HashMap();
        localHashMap.putAll(this.listeners);
        if (playerEventAdapter != null)
            localHashMap.put(str, playerEventAdapter);
        else
            localHashMap.remove(str);
        this.listeners = localHashMap;
    }

    @Override
    public final void onStationDetails(StationDetailsMsg paramStationDetailsMsg) {

        dispatch(new StationDetailsNotifier(this, paramStationDetailsMsg));
    }

    @Override
    public final void onQueueDelta(PlayerQueue.PlayerQueueDelta paramPlayerQueue$PlayerQueueDelta) {
        dispatch(new QueueDeltaTask(this, paramPlayerQueue$PlayerQueueDelta));
    }

    @Override
    public final void onPlaylistChanged(PlaylistMsg paramPlaylistMsg) {
        dispatch(new PlaylistNotifier(this, paramPlaylistMsg));
    }

    @Override
    public final void onShout(ShoutMsg paramShoutMsg) {
        dispatch(new ShoutNotifier(this, paramShoutMsg));
    }

    @Override
    public final void onDevicesChanged(Collection<DeviceMsg> paramCollection) {
        dispatch(new CollectionNotifier(this, paramCollection));
    }

    @Override
    public final void onLibrarySongsUpdated(Collection<SongMsg> paramCollection, boolean paramBoolean) {
        dispatch(new DevicesChangedTask(this, paramCollection, paramBoolean));
    }

    @Override
    public final void onDeactivate() {
        dispatch(new ControllerRefreshTask(this));
    }

    @Override
    public final void onPlaybackStateChanged(PlayerStateMsg.PlaybackState paramPlaybackState, Boolean paramBoolean) {
        // Only PLAYING starts the timer, and any other state stops it. A null state leaves the
        // timer alone but is still passed on.
        if (paramPlaybackState != null)
            if (paramPlaybackState.equals(PlayerStateMsg.PlaybackState.PLAYING))
                startPlaybackTimer(null);
            else
                stopPlaybackTimer();
        dispatch(new PlaybackStateNotifier(this, paramPlaybackState, paramBoolean));
    }

    @Override
    public final void onLibraryDevicesUpdated(boolean paramBoolean, Collection<DeviceMsg> paramCollection) {
        LOG.info("updatingStatus = " + paramBoolean);
        dispatch(new ListenerNotifier(this, paramBoolean, paramCollection));
    }

    @Override
    public final void onNewSong(SongMsg paramSongMsg, Integer paramInteger) {
        // The timer restarts before listeners hear of the new song. A given position resets the
        // count, and null carries the previous count over.
        startPlaybackTimer(paramInteger);
        if (paramInteger != null) {
            // Listeners may receive this position twice: once here and once from the ticker's
            // immediate first tick.
            onPositionChanged(paramInteger);
        }
        dispatch(new SongAddedTask(this, paramSongMsg, paramInteger));
    }

    @Override
    public final void onReset() {
        dispatch(new ConnectionLostNotifier(this));
    }

    @Override
    public final void onShadowQueueChanged(List<Long> paramList) {
        dispatch(new ListNotifier(this, paramList));
    }

    @Override
    public final void onIdle() {
        dispatch(new DeniedNotifier(this));
    }

    /**
     * Runs the task on the calling thread, so ticker-driven position events reach listeners on the
     * timer thread. Subclasses can override this to run tasks elsewhere.
     */
    protected void dispatch(Runnable paramRunnable) {
        paramRunnable.run();
    }

    @Override
    public final void onStatus(String paramString) {
        dispatch(new LoginErrorNotifier(this, paramString));
    }

    @Override
    public final void onLoadingChanged(final boolean paramBoolean) {
        dispatch(new BooleanNotifier(this, paramBoolean));
    }

    @Override
    public final void onActiveChanged(final boolean paramBoolean) {
        dispatch(new BooleanStateNotifier(this, paramBoolean));
    }

    protected Map<String, PlayerEventAdapter> listeners;
    private static final Logger LOG = Logger.getLogger(PlaybackDispatcher.class.getName());

    /**
     * Starts with an empty map so notifiers can iterate before any listener is added.
     */
    public PlaybackDispatcher() {
        this.listeners = new HashMap<String, PlayerEventAdapter>();
    }
}
