package com.drarara.library;

import com.drarara.SongIdentifier;
import com.drarara.util.StreamingList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This task compares the songs found by the importer with the songs
 * already in the library. New and changed songs as well as deleted
 * library songs are passed to the sink.
 */
final class ReconcileTask implements CancellableRunnable {

    final AbstractImporter index;
    final HashSet indexedPaths;
    final Map existingSongs;
    final StreamingList sink;
    final HashSet keptSongs;
    volatile boolean cancelled;
    ReconcileTask(AbstractImporter index, HashSet indexedPaths, Map existingSongs, StreamingList sink, HashSet keptSongs) {
        this.index = index;
        this.indexedPaths = indexedPaths;
        this.existingSongs = existingSongs;
        this.sink = sink;
        this.keptSongs = keptSongs;
        cancelled = false;
    }

    @Override
    public final void run() {
        // existingSongs is consumed. Each match is removed, so afterwards it holds only library
        // songs that were not found.
        final Iterator librarySongsIter = index.scanNewFiles(indexedPaths).iterator();
        while (librarySongsIter.hasNext()) {
            LibrarySong librarySong = (LibrarySong)librarySongsIter.next();
            //check to see if this song matches an existing song in our library
            SongIdentifier existingIdentifier = (SongIdentifier)existingSongs.remove(librarySong.identifier.getLocalSongId());
            if (existingIdentifier == null) {
                // this is a new song - add it
                sink.add(librarySong);
            } else if (!existingIdentifier.equals(librarySong.identifier)) {
                // this is a new version of an existing song - add it
                sink.add(librarySong);
            } else {
                // unchanged song - nothing to do
            }

            // Cancellation is checked after each song. A cancelled run returns without
            // calling finishLoading.
            if (cancelled || Thread.currentThread().isInterrupted()) {
                return;
            }
        }

        // since we've removed all found songs, what's left here are deleted songs
        for (Object id : existingSongs.values()) {
            final SongIdentifier identifier = (SongIdentifier)id;
            //skip songs that are kept or whose location is still indexed
            if (!keptSongs.contains(identifier) && !indexedPaths.contains(identifier.getLocation())) {
                LibrarySong deletedSong = new LibrarySong(index);
                deletedSong.identifier = identifier;
                deletedSong.deleted = true;
                sink.add(deletedSong);
            }
        }

        //notify sink that we're done loading songs
        sink.finishLoading();
        index.finishLoading();
    }

    @Override
    public final void cancel() {
        cancelled = true;
        sink.close();
    }

}
