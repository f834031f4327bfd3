package com.drarara.library;

import java.util.Collection;

/**
 * MediaLibrary implements this and forwards each collection to its uploader.
 */
public interface SongListener {

	/**
	 * to be called when new songs have been imported. If songs are deleted, the {@link LibrarySong} instance will have its {@link LibrarySong#deleted} flag set to true.
	 */
	void onSongsImported(Collection<LibrarySong> songs);
}
