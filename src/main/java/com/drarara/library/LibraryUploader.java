/*
 * Sends library songs to the server in batches. startUploading schedules a ChunkUploadTask on a
 * new timer, and that task calls uploadChunk every chunkIntervalMs. Each call, under one lock,
 * removes deleted songs from the media index, records new songs in the temporary index under their
 * temporary IDs, PUTs the batch as JSON, and then moves the entries whose IDs the server mapped
 * into the media index. stopUploads sets the stop flag, cancels the registered timers and waits
 * for a running upload by taking the lock.
 */
package com.drarara.library;

import com.google.gson.Gson;
import com.drarara.ReentrantGate;
import com.drarara.SongIdentifier;
import com.drarara.coverart.CoverArtManager;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.LibUpdateResponseMsg;
import com.drarara.util.ApiUtils;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.StreamingIterator;
import com.drarara.util.StreamingList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Uploads music lib in chunks after local reading. */
public class LibraryUploader {
    static final Logger log = Logger.getLogger(LibraryUploader.class.getName());
    /**
     * Used as both the initial delay and the period of the chunk timer, in milliseconds.
     */
    protected static int chunkIntervalMs = 2000;
    protected CoverArtManager coverArtFetcher;
    protected MediaIndexCache mediaIndex;
    /**
     * Serialises uploads and lets stopUploads block until the current upload ends.
     */
    private ReentrantLock lock = new ReentrantLock();
    private int uploaderId;
    protected long libraryId;
    protected boolean stopped;
    /**
     * Holds the timers registered by running tasks; access is guarded by synchronizing on the
     * collection itself.
     */
    protected Collection<Timer> timers = new LinkedBlockingQueue<Timer>();
    /**
     * Unsynchronized counter that gives each instance a sequential ID starting at 1; the ID is
     * only used in logs.
     */
    private static int instanceCount= 0;

    public LibraryUploader(long libraryId, CoverArtManager coverArts, MediaIndexCache mediaIndex) {
        this.libraryId = libraryId;
        this.coverArtFetcher = coverArts;
        this.mediaIndex = mediaIndex;
        uploaderId = ++instanceCount;
    }

    public final void stopUploads() {
        stopped = true;
        synchronized(timers) {
            for (Timer timer: timers) {timer.cancel();}
        }
        // waits for a running upload to finish
        lock.lock();
        lock.unlock();
    }

    public final void startUploading(StreamingList<LibrarySong> allSongs, boolean tooStrict) {
        StreamingIterator<LibrarySong> chunks = allSongs.newIterator();
        Timer timer = new Timer("ChunkedLibraryUploader_Timer");
        // If the uploader is already stopped, the new timer is cancelled at once so its thread
        // does not linger.
        if (!stopped) {timer.scheduleAtFixedRate(new ChunkUploadTask(this, timer, chunks, tooStrict), chunkIntervalMs, chunkIntervalMs);}
        else {timer.cancel();}
    }

    protected final boolean uploadChunk(Collection<LibrarySong> batch, boolean wholeLib, boolean lastChunk) {
        // An empty or null batch counts as success, so the task can tick with nothing to send.
        if ((batch == null) || batch.isEmpty()) {return true;}
        lock.lock();
        if (stopped) {
            log.warning("Skipping upload because stopUploads was called (Uploader ID = "+uploaderId+")");
            lock.unlock();
            return false;
        }
        try {
            // A false result means shutdown: the batch is dropped and false is returned, and the
            // finally block still unlocks.
            if ( !ReentrantGate.INSTANCE.enter()) {
                log.severe("Shutdown. Ignoring upload of lib. Continue next start...(Uploader ID = "+uploaderId+")");
                return false;
            }

            LibUpdateMsg lum = new LibUpdateMsg();
            int removedSongs = 0;
            Map<SongIdentifier, Long> byIdentifier = null;

            for (LibrarySong ls: batch) {
                if (ls.isDeleted()) {
                    // A deleted song without an ID is resolved through the identifier map, which
                    // is fetched once per batch on first need. If either the lookup or the removal
                    // finds nothing, the song is not counted as removed but is still sent.
                    if (ls.id == null) {
                        if (byIdentifier == null) {byIdentifier = mediaIndex.getByIdentifier();}
                        ls.id = byIdentifier.get(ls.identifier);
                        MediaIndexEntry entry = ls.id==null?null:mediaIndex.removeEntry(ls.id);
                        if (entry == null) {
                            log.warning("Could not remove "+ls.toString()+" from mediaIndex!");
                            continue;
                        }
                    }
                    removedSongs++;
                }
            }
            Map<Long, MediaIndexEntry> tmpMediaIndex = LocalDataStorage.get().getUserData().tempMediaIndex;
            lum.changedSongs = new ArrayList<>();

            if (batch != null) {
                for (LibrarySong ls: batch) {
                    if (ls.isDeleted()) {
                        log.info("Song was removed: "+(ls.identifier!=null?ls.identifier.getLocation():"<no location>"));
                    } else {
                        // Keyed by the temporary ID until the server maps it. bitrate/8 stores
                        // bytes per second, so 128,000 becomes 16,000.
                        tmpMediaIndex.put(ls.temporaryInternalId, new MediaIndexEntry(ls.identifier, ls.bitrate/8, ls.fileSize, ls.sourceType, ls.skippableBytes, ls.time));
                        log.info("Successfully read metadata of file "+ls.toString());
                    }
                    lum.changedSongs.add(ls);
                }
            }
            lum.wholeLibrary = wholeLib;
            // Tells the server that more batches follow, unless the iterator has no more songs.
            lum.incompleteUpdate = !lastChunk;
            Long pc = libraryId;
            String addr = new OnAirUrlBuilder("lib").appendSegment("update").addParam("lib_id", pc).addParam("v", 20140921).toString();
            try {
                if (log.isLoggable(Level.INFO)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Uploading ").append(wholeLib?"whole":"partial").append("library: ").append(lum.changedSongs.size()).append(" changed songs (").append(removedSongs).append(" removed) (Uploader ID = ").append(uploaderId).append(")");
                    log.info(sb.toString());
                }
                Gson gson = ApiUtils.createGson();
                String js = gson.toJson(lum);
                log.fine("sending lib: "+js);
                // Failures of the PUT or of parsing that are not IOExceptions reach the caller
                // after the finally block runs.
                LibUpdateResponseMsg resp = gson.fromJson(ApiUtils.httpPut(addr, js), LibUpdateResponseMsg.class);
                applyMappedIds(resp);
                if ((resp != null) && (resp.songsWithoutCoverArt != null) && !resp.songsWithoutCoverArt.isEmpty()) {coverArtFetcher.resolveAlbumCoverArts(resp.songsWithoutCoverArt);}
                if ((resp != null) && (resp.artistsWithoutImage != null) && !resp.artistsWithoutImage.isEmpty()) {for (String ln: resp.artistsWithoutImage) {coverArtFetcher.resolveArtistImage(ln);}}
                LocalDataStorage.get().persistUserData(true);
            } catch (IOException uhe) {
                log.severe("Unable to upload Library to '"+addr+"'!");
                return false;
            }
        } finally {
            lock.unlock();
            ReentrantGate.INSTANCE.exit();
        }
        return true;
    }

    /**
     * Row 0 holds server IDs and row 1 holds the temporary IDs at the same index. Each temporary
     * entry that is found takes its server ID and either joins the media index or merges its
     * location into an entry already stored there. A temporary ID missing from the temporary index
     * is logged and skipped.
     */
    private void applyMappedIds(LibUpdateResponseMsg resp) {
        if (resp != null) {
            final long[][] ids = resp.getMappedIDs();
            if (ids != null) {
                final Map<Long, MediaIndexEntry> tmpMediaIndex = LocalDataStorage.get().getUserData().tempMediaIndex;
                for (int i=0; i<ids[0].length; i++) {
                    final MediaIndexEntry msie = tmpMediaIndex.get(ids[1][i]);
                    if (msie == null) {log.severe("Tried to replace temp ID "+ids[1][i]+" with new one ("+ids[0][i]+" but could not find temp ID? Ignoring.");}
                    else {
                        msie.id = ids[0][i];
                        if (mediaIndex.containsEntry(msie.id)) {
                            // special case where user has the same song with different paths added: both would be indexed under same ID
                            MediaIndexEntry existentEntry = mediaIndex.getEntry(msie.id);
                            log.warning("Found duplicate song in library: "+existentEntry.locationIdentifier.getLocation().toString()+" and "+msie.locationIdentifier.getLocation().toString()+". Merging and considering to be the same song!");
                            existentEntry.locationIdentifier.addLocation(msie.locationIdentifier.getLocation());
                        } else {
                            mediaIndex.putEntry(msie.id, msie);
                        }
                    }
                }
            }
        }
    }
}
