/*
 * Timer task that takes batches from a streaming song iterator and hands each one to the owning
 * uploader, with one attempt per timer tick. While files are still loading, it holds back small
 * batches: the first upload waits for 10 songs and later ones wait for 50, but it stops waiting
 * after 20 ticks. The timer is registered in the uploader's timer collection so that stopUploads
 * can cancel it. The task removes it again when it ends itself because it is stopped or the
 * iterator is exhausted.
 */
package com.drarara.library;

import com.drarara.util.StreamingIterator;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

final class ChunkUploadTask extends TimerTask {
    final Timer timer;
    final StreamingIterator<LibrarySong> chunks;
    final boolean allowPartial;
    /**
     * Stays set until the first batch is sent. It selects the lower start threshold and keeps the
     * whole-library flag false for that batch.
     */
    private boolean firstChunk = true;
    final LibraryUploader uploader;
    /**
     * Counts ticks spent waiting, not seconds. It is reset whenever a batch is taken.
     */
    private int waitedSeconds;

    ChunkUploadTask(LibraryUploader parent, Timer timer, StreamingIterator<LibrarySong> chunks, boolean allowPartialLibraries) {
        this.uploader = parent;
        this.timer = timer;
        this.chunks = chunks;
        this.allowPartial = allowPartialLibraries;
    }

    public final void run() {
        boolean lastChunk;
        Collection<LibrarySong> chunk = null;
        synchronized (uploader.timers) {
            uploader.timers.add(timer);
        }
        try {
            if (uploader.stopped) {
                cancel();
                synchronized (uploader.timers) {
                    uploader.timers.remove(timer);
                }
                return;
            }
            if (chunks.isExhausted()) {
                cancel();
                synchronized (uploader.timers) {
                    uploader.timers.remove(timer);
                }
                return;
            }

            int available = chunks.available();
            int smallChunkSize = 50;
            int initialSmallChunkSize = 10;
            boolean tooSmall = available < smallChunkSize;
            boolean tooSmallToStart = available < initialSmallChunkSize;
            boolean moreFilesAreComing = chunks.isLoading();
            // Waits only while loading continues. Example: on the first tick 7 songs are available
            // and loading goes on, so it waits; once 12 are available it sends. Later, with 30
            // available and still loading, it waits up to 20 ticks.
            boolean stillWaiting = ((firstChunk ? tooSmallToStart : tooSmall) && moreFilesAreComing);

            if (stillWaiting) {
                // With nothing available the wait ends at once. nextBatch may then be empty, and
                // uploadChunk ignores an empty batch.
                if ((available > 0) && (waitedSeconds < 20)) {
                    waitedSeconds++;
                    return;
                } else {
                    LibraryUploader.log.warning("Uploading small chunk after waiting for 20 seconds!");
                }
            }

            waitedSeconds = 0;
            chunk = chunks.nextBatch();
            lastChunk = !chunks.hasNext();
            uploader.uploadChunk(chunk, allowPartial && (!firstChunk), lastChunk);
            firstChunk = false;
        } catch (Throwable throwable) {
            LibraryUploader.log.severe("Error while attempting to upload a chunk of " + (chunk != null ? chunk.size() : null) + " music files. (Those files will likely be missing in the library) " + throwable.getMessage());
            throwable.printStackTrace();
        }
    }
}
