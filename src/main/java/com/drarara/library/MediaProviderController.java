/*
 * Handles media provider messages for one local library. On init it builds a MediaLibrary and
 * starts a refresh. It answers refresh and rebuild commands, and turns play, pause and resume
 * commands into calls on a lazily created file player and on a NextSongTrigger that starts the
 * following song near the end of the current one. Library updates from the hub are filtered to
 * songs flagged for this library and passed to the library as added and removed IDs. release tears
 * all this down, leaving the fields that message handling uses null.
 */
package com.drarara.library;

import com.drarara.ClientHandlers;
import com.drarara.GateListener;
import com.drarara.LibraryImportListener;
import com.drarara.coverart.CoverArtManager;
import com.drarara.fileplayer.BaseMediaPlayer;
import com.drarara.fileplayer.FileMediaPlayer;
import com.drarara.messaging.control.MediaProviderMessage;
import com.drarara.messaging.control.SHConfig;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.SettingsMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.MediaFilePlayer;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.util.ApiUtils;
import com.drarara.util.FlagIds;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

public class MediaProviderController implements LibraryImportListener {
    static final Logger log = Logger.getLogger(MediaProviderController.class.getName());
    protected long libraryId;
    protected BaseMediaPlayer songPlayer;
    protected MediaLibrary streamer;
    protected GateListener librarySettings;
    /**
     * Created together with the controller; its tasks reach back to this controller through owner.
     */
    NextSongTrigger nextSongTrigger = new NextSongTrigger(this);
    protected ClientHandlers hub;

    protected final void init(Long libId, ClientHandlers hub, GateListener libSettings, AbstractImporter reader, CoverArtManager coverArtFetcher) {
        libraryId = libId;
        librarySettings = libSettings;
        // Without a supplied importer, a LibraryImporter is built from the cover art manager's
        // local resolver, so coverArtFetcher must be non-null in that case.
        if (reader == null) {
            reader = new LibraryImporter(coverArtFetcher.getLocalResolver());
        }
        streamer = new MediaLibrary(libraryId, coverArtFetcher, reader);
        streamer.startRefresh(null, null);
        this.hub = hub;
        // Registering here makes this controller receive library messages from the hub.
        if (this.hub != null) {this.hub.setLibraryListener(this);}
    }

    public final MediaFilePlayer getPlayer() {
        // Created on first use and reused until a playSong command or release replaces it.
        if (songPlayer == null) {songPlayer = createSongPlayer();}
        return songPlayer;
    }

    private BaseMediaPlayer createSongPlayer() {
        songPlayer = new FileMediaPlayer();
        return songPlayer;
    }

    @Override
    public final void onMediaProviderMessage(MediaProviderMessage msg) {
        if ((msg == null) || (msg.commands == null)) {
            log.severe("Invalid message received! " + ApiUtils.createGson().toJson(msg));
            return;
        }
        // Only the first matching command among refresh, rebuild and shutdown is handled, and any
        // of them causes playback commands in the same message to be ignored.
        if (msg.containsCommand(MediaProviderMessage.Command.refreshLibrary)) { streamer.startRefresh(null, null); }
        else if (msg.containsCommand(MediaProviderMessage.Command.rebuildLibrary)) {streamer.refresh();}
        else if (msg.containsCommand(MediaProviderMessage.Command.shutDown)) {getPlayer().stop();nextSongTrigger.reset();}
        else {
            if (msg.containsCommand(MediaProviderMessage.Command.playSong)) {
                // A play command always starts from a fresh player that is handed to the hub
                // first; getPlayer inside playSong then returns that same instance.
                if (hub.getHubListener() != null) {hub.getHubListener().onSource(createSongPlayer());}
                else log.severe("Local instance is not a StreamingHub? Cannot stream!!");
                playSong(msg);
            } else {
                if (hub.getHubListener() != null) {hub.getHubListener().onSource((BaseMediaPlayer) getPlayer());} // in case we receive command without play song
                else log.severe("Local instance is not a StreamingHub? Cannot stream!!");
            }
            // no seek is performed here
            if (msg.containsCommand(MediaProviderMessage.Command.jump_to_second)) {getPlayer();msg.second.intValue();}
            if (msg.containsCommand(MediaProviderMessage.Command.changePlaybackState)) {
                final MediaFilePlayer localPlayer = getPlayer();
                if (msg.newPlaybackState != null) {
                    // Any non-null state other than PAUSED resumes both the player and the
                    // trigger.
                    if (msg.newPlaybackState.equals(PlayerStateMsg.PlaybackState.PAUSED)) {localPlayer.setPaused(true);nextSongTrigger.pause();}
                    else {localPlayer.setPaused(false);nextSongTrigger.resume();}
                }
            }
        }
    }

    private void playSong(MediaProviderMessage msg) {
        MediaFilePlayer localPlayer = getPlayer();
        MediaIndexEntry entry = streamer.getEntry(msg.songId);
        if (entry == null) {log.severe("Could not find song with ID "+msg.songId+" !!");}
        else {
            NextSongMarker nextSongMarker = new NextSongMarker();
            if (msg.isUserTriggered()) {nextSongMarker.userTriggered();}
            nextSongMarker.songPlayId(msg.songPlayId);
            nextSongMarker.shConfigs = msg.newSHConfig;
            // Each config is stamped with this message's song ID and play ID before playback
            // starts.
            if (nextSongMarker.shConfigs != null) {
                for (Map.Entry<Long, SHConfig> s: nextSongMarker.shConfigs.entrySet()) {
                    s.getValue().forSongId = msg.songId;
                    s.getValue().forSongPlayId = msg.songPlayId;
                }
            }
            nextSongMarker.songId(entry.id);
            nextSongMarker.bytesPerSecond(entry.bytesPerSecond);
            nextSongMarker.totalBytes(entry.fileSize);
            nextSongMarker.syncRequest(msg.sync);
            localPlayer.startPlayback(entry, nextSongMarker);
            // Scheduled after playback starts, so the countdown begins from this point.
            nextSongTrigger.schedule(entry, msg.nextSongs);
        }
    }

    @Override
    public final void onLibrarySettings(SettingsMsg.LibraryImporterSettings settings) {streamer.applySettings(settings);}

    @Override
    public final SettingsMsg.LibraryImporterSettings getLibrarySettings() {return streamer.getSettings();}

    /**
     * Clears the library and the trigger, so later messages need a new init. The trigger's timer
     * is cancelled, so no next song is asked for after the release.
     */
    public final void release() {
        streamer.close();
        hub = null;
        libraryId = 0;
        nextSongTrigger.timer.cancel();
        nextSongTrigger = null;
        if (songPlayer != null) {songPlayer.stop();songPlayer = null;}
        streamer = null;
    }

    @Override
    public final void onLibraryUpdate(LibUpdateMsg msg) {
        Collection<Long> removedSongs = new ArrayList<Long>();
        Collection<Long> newSongs = new ArrayList<Long>();
        // Each library has one bit; a song belongs to this library when its flagset contains that
        // bit.
        long libBit = FlagIds.bitmaskForName(Long.toString(libraryId));
        if ((msg.changedSongs != null) && !msg.changedSongs.isEmpty()){
            for (final SongMsg songMsg: msg.changedSongs) {
                // A zero flagset is treated as not yet computed and is rebuilt from libIds.
                if (songMsg.libIdFlagset == 0) {songMsg.libIdFlagset = FlagIds.bitmaskForName(songMsg.libIds);}
                if (0 != (songMsg.libIdFlagset & libBit)) {
                    if (songMsg.isDeleted()) {removedSongs.add(songMsg.id);}
                    else {newSongs.add(songMsg.id);}
                }
            }
        }
        // The library is called only when at least one song of this library changed.
        if (!removedSongs.isEmpty() || !newSongs.isEmpty()) {streamer.syncRemovedSongs(newSongs, removedSongs);}
    }
}
