/*
 * Runs one library refresh on its own thread: for each importer matching the requested type, it
 * diffs the importer's local files against the songs the song index holds for that type and passes
 * the resulting queue to the dispatcher.
 */
package com.drarara.library;

import com.drarara.SongIdentifier;
import com.drarara.util.StreamingList;

import java.util.Collection;
import java.util.Map;

final class RefreshThread extends Thread {

	final MediaLibrary library;
	final Byte kind;
	final LibraryUploader dispatcher;

	RefreshThread(MediaLibrary library, Byte kind,
			LibraryUploader dispatcher) {
		super();
		this.library = library;
		this.kind = kind;
		this.dispatcher = dispatcher;
	}

	@Override
	public final void run() {

		// Server songs grouped by importer type, read once for all importers.
		Map<Byte, Collection<SongIdentifier>> songsInCloud = this.library.songIndex.getByImporter();
		for (AbstractImporter importer : this.library.importers) {
			// diff each importer against the songs known in the cloud
			// and upload the changes
			if (this.kind != null && importer.getType() != this.kind) {
				continue;
			}

			// A type with no server songs yields null, which diffAgainstLibrary treats as an empty
			// collection.
			StreamingList<LibrarySong>queue = importer.diffAgainstLibrary(songsInCloud.get(importer.getType()));
			this.dispatcher.startUploading(queue, false);
		}
	}
}
