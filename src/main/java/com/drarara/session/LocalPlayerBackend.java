/*
 * Local playback backend that keeps a player-state host, a library store and the server in step.
 * Local state changes leave the host as deltas, go through StateDeltaForwarder to sendStateUpdate,
 * and are PUT to the devices/sync endpoint. The server's reply comes back as a
 * ServerStateUpdateMsg and is applied by ServerUpdateApplier, on the calling thread or on a new
 * one. Commands such as pause, skip, volume and play song are posted to backend endpoints through
 * the shared HttpRequestQueue, and some are applied first to the streaming client or the frontend.
 * shutdown releases the store and clears the store, context id and player host.
 */
package com.drarara.session;

import com.drarara.ClientHandlers;
import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.messaging.OnAirMessagingClient;
import com.drarara.messaging.control.StreamingClientMessage;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlaySongPayload;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.StreamSession;
import com.drarara.player.state.PlayerEventAdapter;
import com.drarara.player.state.PlayerStateManager;
import com.drarara.spi.PersistenceProvider;
import com.drarara.util.ActivityTracker;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpCallback;
import com.drarara.util.HttpRequestQueue;
import com.drarara.util.OnAirUrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class LocalPlayerBackend extends PlaybackController {

    protected OnAirMessagingClient          messagingClient;
    protected ClientHandlers                playerHost;
    protected ActivityTracker               serverConnection;

    /**
     * The same object that is passed to the state manager in the constructor, kept here for UI
     * callbacks.
     */
    protected PlayerEventAdapter            frontend;
    protected PersistenceProvider           persistence;
    /**
     * Library and playlist store; the constructor also installs it as the base class's
     * shadowProvider and queueProvider.
     */
    protected LibraryHelper                 store;

    /**
     * When true, playNext goes straight to the server's skip request, and togglePause leaves a
     * null pause flag unresolved.
     */
    protected boolean                       streaming;

    public LocalPlayerBackend(PersistenceProvider prov,
                              PlaybackDispatcher front,
                              ClientHandlers playerHost,
                              Long contextId,
                              ActivityTracker serverConnection,
                              OnAirMessagingClient messagingClient) {
        super(new PlayerStateManager(front), contextId);
        this.messagingClient = messagingClient;
        this.playerHost = playerHost;
        this.serverConnection = serverConnection;

        // The host is initialised and given a delta listener, so every delta it emits from here on
        // is sent to the server through sendStateUpdate.
        this.host.init();
        this.host.setDeltaListener(new StateDeltaForwarder(LocalPlayerBackend.this));

        this.frontend = front;
        this.persistence = prov;
        // Hook for subclasses; it runs before the store is built, so an override cannot use store.
        initPersistence(prov);
        // a context id is required
        contextId.longValue();
        this.store = new LibraryHelper(prov);
        this.shadowProvider = this.store;
        this.queueProvider = this.store;
    }

    protected void initPersistence(PersistenceProvider prov) {
    }

    public final void resetState() {
        this.store.load();
    }

    /**
     * Builds a devices/sync URL with one true flag per requested update type; for example, asking
     * for library adds library=true. A non-empty delta is sent at once as the JSON body. With no
     * delta, the same PUT goes out with an empty body after 5 seconds on a new Timer. Asking for
     * library also marks the library as updating; ServerUpdateApplier clears that flag once a
     * complete library update arrives.
     */
    protected final void sendStateUpdate(
            PlayerStateDeltaMsg update, Collection<ServerStateUpdateMsg.UpdateType> updateTypes,
            ResultCallback<Boolean> callback) {
        if (updateTypes != null && updateTypes.contains(ServerStateUpdateMsg.UpdateType.library)) {
            this.host.getLibraryTracker().setLibraryUpdating(true);
        }
        OnAirUrlBuilder uriBuilder = new OnAirUrlBuilder("devices")
                .appendSegment("sync");
        if (updateTypes != null) {
            for (ServerStateUpdateMsg.UpdateType type : updateTypes) {
                uriBuilder.addParam(type.name(), true);
            }
        }
        String uri = uriBuilder
                .addParam("v", 20140921)
                .toString();
        String jsonBody;
        if (update != null) {
            jsonBody = update.toJson();
        } else {
            jsonBody = "";
        }

        // The task's callback applies the server's reply through applyServerUpdate on the thread
        // that receives the reply.
        TimerTask updateTask = new StateUpdateTask(this, uri, jsonBody, callback);
        if (jsonBody.length() > 0) {
            updateTask.run();
        } else {
            // No delta to send: fetch the full state after a delay
            new Timer("DelayedStateUpdateRetriever").schedule(updateTask, 5000);
        }
    }

    /**
     * A null update is ignored. With background set to true, the work runs on a new thread and
     * this returns at once; otherwise it runs on the caller's thread, as StateUpdateCallback uses
     * it.
     */
    public final void applyServerUpdate(ServerStateUpdateMsg serverUpdate,
                                        boolean background) {
        if (serverUpdate != null) {
            Runnable updater = new ServerUpdateApplier(LocalPlayerBackend.this, serverUpdate);
            if (background) {
                new Thread(updater, "ServerUpdateApplier").start();
            } else {
                updater.run();
            }
        }
    }

    /**
     * Merges the delta into the host, flushes the host with a null target, then updates the store.
     * A device change refreshes which devices are online in the store; if that changes anything,
     * the frontend is told the library songs changed, unless the delta also carries library
     * changes. Each changed playlist is removed if it is flagged deleted, or otherwise stored as
     * an update.
     */
    public void applyStateDelta(PlayerStateDeltaMsg update) {
        if (update != null && update.change != null) {
            this.host.mergeDelta(update);
            this.host.flushTo(null);

            if (update.change.contains(PlayerStateDeltaMsg.ChangeType.DEVICES)) {
                if (this.store.updateOnlineDevices(this.host.getCurrentState()
                                        .getOnlineMPs())) {
                    if (!update.containsChange(PlayerStateDeltaMsg.ChangeType.LIBRARY)) {
                        this.frontend.onLibrarySongsUpdated(null, true);
                    }
                } else {
                    log.info
                            ("Device online state change does not affect songs.");
                }
            }

            if (update.change.contains(PlayerStateDeltaMsg.ChangeType.PLAYLIST)) {
                for (PlaylistMsg playlist : update.changedPlaylists) {
                    // deleted is a Boolean; null counts as not deleted.
                    if (playlist.deleted != null && playlist.deleted) {
                        this.store.removePlaylist(playlist.id);
                    } else {
                        this.store.updatePlaylists(Arrays.asList(
                                playlist));
                    }
                }
            }
        }
    }

    /**
     * Only deactivates the frontend; no server request is made.
     */
    public final void refresh() {
        this.frontend.onDeactivate();
    }

    /**
     * Always returns true after resetting the frontend. ConnectionErrorHandler calls it on an I/O
     * failure.
     */
    protected final boolean onConnectionError() {
        log.severe(
                "CONNECTION ERROR!! Switching to offline mode...");
        this.frontend.onReset();
        return true;
    }

    /**
     * Skipping back is left to the server; its reply goes to defaultCallback.
     */
    @Override
    public final void playPrevious() {
        HttpRequestQueue.getInstance(true).enqueuePostWithBody(
                new OnAirUrlBuilder("backend")
                        .appendSegment("skip_to_previous")
                        .addParam("v", 20140921)
                        .toString(),
                "",

                this.defaultCallback);
    }

    /**
     * While streaming, the skip is a server request built by RequestBuilder; otherwise the base
     * class handles it.
     */
    @Override
    public final void playNext() {
        String uri;
        if (this.streaming) {
            uri = RequestBuilder.skipNextRequest(false, null);
            HttpRequestQueue.getInstance(true).enqueuePostWithBody(uri, "",
                                                                   this.defaultCallback);
            return;
        }
        super.playNext();
    }

    /**
     * Only reports skipped songs to the frontend. A count of 0 or 1 gives the short message; a
     * count of 3 appends "(skipped 3 songs)".
     */
    @Override
    protected final void skipSongs(int count) {
        if ((count < 2)) {
            this.frontend.onUrl(
                    "Device that contains the song is offline. Playing next song!");
        } else {
            this.frontend.onUrl(
                    "Device that contains the song is offline. Playing next song! (skipped " + count + " songs)");
        }
    }

    /**
     * The same library check that playSong uses before it sends a song.
     */
    @Override
    protected final boolean isPlayable(SongMsg song) {
        return this.store.isInLibrary(song);
    }

    /**
     * A null paused means toggle: when not streaming, it becomes the current isPlaying, so a
     * playing player pauses. With a streaming client, a pause is sent to that client at once, and
     * a resume only when this device is among the online streaming clients. The frontend shows the
     * new state before the server answers. The server request is sent in every case, and while
     * streaming paused may still be null in it.
     */
    public final void togglePause(Boolean paused) {
        if ((paused == null) && (!this.streaming)) {
            paused = this.host.getCurrentState().isPlaying();
        }

        if (this.playerHost.getStreamingClient() != null) {
            boolean pausing = paused != null ? paused : this.host.getCurrentState().isPlaying();
            StreamingClientMessage msg = new StreamingClientMessage(
                    StreamingClientMessage.Command.pause);
            msg.paused = pausing;
            if (((pausing) || (this.host.getCurrentState().getOnlineStreamingClientsIds(true).contains(this.contextId)))) {
                log.info(
                        "Applying playback state locally right away...");
                this.playerHost.getStreamingClient().send(
                        msg);
            }
            this.frontend.onPlaybackStateChanged(
                    pausing ? PlayerStateMsg.PlaybackState.PAUSED : PlayerStateMsg.PlaybackState.PLAYING, null);
        }
        String uri = new OnAirUrlBuilder("backend")
                .appendSegment("toggle_pause")
                .addParam("paused", paused)
                .addParam("v", 20140921)
                .toString();
        HttpRequestQueue.getInstance(true).enqueuePostWithBody(uri, "",
                                                               this.defaultCallback);
    }

    /**
     * Sends one deviceId parameter per id, and none for a null collection. If a non-null list
     * leaves this device out, its stream session is reset; a null list resets nothing.
     */
    public final void setStreamingClients(Collection<String> ids) {
        HttpRequestQueue requestQueue = HttpRequestQueue
                .getInstance(true);
        OnAirUrlBuilder uriBuilder = new OnAirUrlBuilder(
                "backend")
                .appendSegment("set_streaming_clients");
        if (ids != null) {
            for (String id : ids) {
                uriBuilder.addParam("deviceId", id);
            }
        }
        String uri = uriBuilder
                .addParam("v", 20140921)
                .toString();
        requestQueue.enqueuePostWithBody(uri, "",
                                         this.defaultCallback);

        if ((ids != null) && (!ids.contains(this.contextId.toString()))) {
            StreamSession session = this.playerHost.getStreamingClient().getSession();
            if (session != null) {
                session.reset();
            }
        }
    }

    /**
     * Clamps the byte as a volume percentage. A null targetId means this device; otherwise
     * targetId is parsed as a long, and a non-numeric id throws NumberFormatException. Only when
     * the target is this device does the local stream session get the byte. The server is told
     * with a PUT, and the matching online device's volume is updated in the local state right
     * away.
     */
    @Override
    public final void onStateMessage(byte volume, String targetId) {
        byte clampedVolume = ApiUtils.clampPercent(Byte.valueOf(volume));
        Long newVolumeSource = targetId == null ? this.contextId :
                Long.parseLong(targetId);
        if (newVolumeSource.equals(this.contextId)
                && this.playerHost.getStreamingClient() != null
                && this.playerHost.getStreamingClient().getSession() != null) {
            this.playerHost.getStreamingClient().getSession().writeByte(
                    clampedVolume);
        }

        HttpRequestQueue requestQueue = HttpRequestQueue
                .getInstance(true);
        String sourceStr = newVolumeSource.toString();
        String uri = new OnAirUrlBuilder("backend")
                .appendSegment("set_volume")
                .addParam("volume", Byte.valueOf(clampedVolume))
                .addParam("deviceId", sourceStr)
                .addParam("v", 20140921)
                .toString();
        requestQueue.enqueuePutWithBody(uri, "", this.defaultCallback);
        // getPlayerState also resolves queue song data from the store before the device list is
        // read.
        for (DeviceMsg device : getPlayerState().onlineDevices) {
            if ((device != null) && (device.id.equals(newVolumeSource))) {
                device.volume = clampedVolume;
            }
        }
    }

    /**
     * Shuffle picks come from the store's random song rather than from the base class.
     */
    @Override
    protected final SongMsg pickShuffleSong() {
        return this.store.getRandomSong();
    }

    /**
     * When the queue runs out during playback, togglePause(true) pauses it and also tells the
     * server; otherwise only an error is logged.
     */
    @Override
    protected final void onQueueEmpty() {
        if (this.getPlayerState().isPlaying()) {
            this.togglePause(true);
        } else {
            log.severe("Should not be called locally");
        }
    }

    /**
     * Rejects a null song and any song with a null or empty id. With a player listener, the id is
     * parsed as a long and looked up in the store. A song not in the library is reported and
     * skipped through playNext. A resolved song is sent as a copy together with the host's
     * captured state delta. Otherwise a retry message is shown. Without a player listener, only
     * the song and library ids are posted, with an empty body.
     */
    @Override
    protected final void playSong(SongMsg song) {
        if ((song != null) && (song.getId() != null) &&
            (song.getId().length() != 0)) {
            if ((this.playerHost != null) &&
                (this.playerHost.getPlayerListener() != null)) {
                SongMsg resolvedSong =
                        this.store.getSong(Long.parseLong(song.getId()));
                if (!(this.store.isInLibrary(resolvedSong))) {
                    this.frontend.onUrl(
                            "Device that contains the song is offline. Playing next song!");
                    this.playNext();
                } else if (resolvedSong != null) {
                    PlaySongPayload payload = new PlaySongPayload(
                            resolvedSong.copy(true), null, null);
                    // The capture listener stores the delta it receives in
                    // payload.playerStateUpdate. The JSON is built after this flush so that it can
                    // include that delta.
                    this.host.flushTo(new PlayerStateCapture(LocalPlayerBackend.this, payload));
                    String payloadJson = ApiUtils.createGson().toJson(payload);
                    String songId = song.getId();
                    String uri = new OnAirUrlBuilder("backend")
                            .appendSegment("play_song")
                            .addParam("songId", songId)
                            .addParam("dib", true)
                            .addParam("v", 20140921)
                            .toString();
                    // withPlayerState hands the same captured delta to the reply handler.
                    HttpRequestQueue.getInstance(true).
                            enqueuePostWithBody(uri, payloadJson, new PlayerStateUpdateCallback(this, (byte) 0).withPlayerState(
                                    payload.playerStateUpdate));
                } else {
                    this.frontend.onUrl(
                            "Seems like something went wrong. Please try again in a few moments...");
                    log.severe(
                            "Could not locally resolve song! Ignoring and showing error msg.");
                }
            } else {
                String songId = song.getId();
                String libId = song.getLibIds();
                String uri = new OnAirUrlBuilder("backend")
                        .appendSegment("play_song")
                        .addParam("songId", songId)
                        .addParam("libId", libId)
                        .addParam("queueIndex", null)
                        .addParam("v", 20140921)
                        .toString();
                HttpRequestQueue.getInstance(true)
                        .enqueuePostWithBody(uri, "", this.defaultCallback);
            }
        } else {
            log.severe("Cannot play null song! Ignoring!");
        }
    }

    @Override
    public final void fetchNextSongs(int count,
                                     ResultCallback<List<SongMsg>> callback) {
        super.fetchNextSongs(count, callback);
    }

    /**
     * Every read of the player state first fills in queue song data from the store, so callers see
     * resolved songs.
     */
    @Override
    public final PlayerStateMsg getPlayerState() {
        PlayerStateMsg state = super.getPlayerState();
        state.getPlayerQueue().ensureSongDataResolved(this.store);
        return state;
    }

    /**
     * Null playlists are logged and skipped. A missing name becomes "<no name>" and a missing song
     * list becomes an empty list; these defaults are set on the objects the store returned. The
     * result is sorted with PlaylistDateComparator against one shared now, so every comparison
     * uses the same time.
     */
    @Override
    public final List<PlaylistMsg> getPlaylists() {
        List<PlaylistMsg> playlists = new ArrayList<PlaylistMsg>();
        for (PlaylistMsg playlist : this.store.getPlaylists()) {
            if (playlist == null) {
                log.severe("null playlist? ignoring!");
            } else {
                playlist.name = (playlist.name == null ? "<no name>" : playlist.name);
                playlist.songs = (playlist.songs == null ? new ArrayList<>() : playlist.songs);
                playlists.add(playlist);
            }
        }
        Date now = new Date();
        Collections.sort(playlists, new PlaylistDateComparator(this, now));
        return playlists;
    }

    /**
     * Calls the store's low-memory hook; it does nothing after shutdown, when store is null.
     */
    public void clearStore() {
        if (this.store != null) {
            this.store.onLowMemory();
        }
    }

    /**
     * Applies the delta to the store only; neither the host nor the server is touched.
     */
    public final void updateState(PlayerStateDeltaMsg newState) {
        this.store.applyPlayerStateDelta(newState);
    }

    protected final void showMessage(String msg) {
        this.frontend.onStatus(msg);
    }

    /**
     * Releases the store, then resets the host. After this, store, contextId and playerHost are
     * null, so methods that use them cannot run.
     */
    public final void shutdown() {
        log.info("Shutting down LocalPlayerBackend...");
        if (this.store != null) {
            this.store.release();
        }
        this.store = null;
        this.contextId = null;
        this.persistence = null;
        this.host.reset();
        this.playerHost = null;
    }

    /**
     * Reply handler shared by most backend requests in this class, built with a byte argument of
     * 0.
     */
    private HttpCallback defaultCallback = new PlayerStateUpdateCallback(this, (byte) 0);
    private HttpCallback errorCallback = new ConnectionErrorHandler(this);

    static Logger log = Logger.getLogger(LocalPlayerBackend.class.getName());
}
