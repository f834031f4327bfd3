/*
 * Reads metadata for every listed file of the importer that passes the audio filter and is not
 * already in knownPaths, adding each readable song to the result queue. The queue is marked
 * finished at the end or on cancellation. cancel may be called from another thread; the volatile
 * flag is checked before each file, so a cancel takes effect after the file in progress.
 */
package com.drarara.library;

import com.drarara.util.StreamingList;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

final class ScanTask implements Runnable {
	final LibraryImporter importer;
	private StreamingList<LibrarySong> resultQueue;
	private volatile boolean cancelled;
	private HashSet<String> knownPaths;

	public ScanTask(LibraryImporter importer, StreamingList resultQ,
			HashSet knownPaths) {
		this.importer = importer;
		this.resultQueue = resultQ;
		this.knownPaths = knownPaths;
	}

	public final void cancel() {
		this.cancelled = true;
		// Closing the queue here ends its use for consumers even before run notices the flag.
		this.resultQueue.close();
	}

	@Override
	public final void run() {
		Collection<File> files = this.importer.listFiles();
		for (File audioFile : files) {
			if (this.cancelled) {
				this.resultQueue.finishLoading();
				return;
			}

			if (AbstractImporter.audioFileFilter != null) {
				if (!AbstractImporter.audioFileFilter.accept(null, audioFile.getName())) {
					continue;
				}
			}

			// knownPaths must be non-null; entries are compared against absolute paths.
			if (this.knownPaths.contains(audioFile.getAbsolutePath())) {
				continue;
			}
			LibrarySong song = this.importer.readFileSong(audioFile);
			// Unreadable files give null and are left out of the queue.
			if (song != null) {
				this.resultQueue.add(song);
			}
		}
		this.resultQueue.finishLoading();
	}
}
