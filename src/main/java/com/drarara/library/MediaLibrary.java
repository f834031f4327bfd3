package com.drarara.library;

import com.drarara.coverart.CoverArtManager;
import com.drarara.messaging.model.SettingsMsg;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.StreamingList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * represents the local library. It keeps the {@link #songIndex} of the local songs and passes the songs found by its
 * importers to the {@link LibraryUploader}.
 */
public class MediaLibrary implements SongListener {
	
	private static final Logger log = Logger.getLogger(MediaLibrary.class.getName());
	
	/** the id of the library this component takes care of */
	protected long libraryId;

	protected CoverArtManager cacheStore;
	protected MediaIndexCache songIndex;
	
	protected Collection<AbstractImporter> importers;
	protected LibraryUploader importDispatcher;
	
	/** empty default ctor for dervied types */
	protected MediaLibrary() {
	}
	
	public MediaLibrary(Long libraryId, CoverArtManager cacheStore, AbstractImporter importer) {
		this.libraryId = libraryId;
		this.cacheStore = cacheStore;
		this.songIndex = new MediaIndexCache();
		this.importDispatcher = new LibraryUploader(libraryId, cacheStore, this.songIndex);
		// Only LibraryImporter needs the index, to resolve locations of deleted files.
		if (importer instanceof LibraryImporter) {
			/* supply index so it can lookup song locations */
			((LibraryImporter)importer).setSongIndex(this.songIndex);
		}
		this.importers = new ArrayList<AbstractImporter>();
		this.importers.add(importer);
		// Every importer reports its changes back to this library.
		for (AbstractImporter imp : this.importers) {
			imp.setListener(this);
		}
	}

	/**
	 * returns the media index entry stored for the given song id in the {@link #songIndex}.
	 */
	public final LocalDataStorage.User_Data.MediaIndexEntry getEntry(Long songId) {
		return this.songIndex.getEntry(songId);
	}

	/** invoked to bulk-take the songs to the cloud */
	public final void refresh() {
		LibraryUploader dispatcher = this.importDispatcher;
		// Clears the index and diffs against no online songs, so every local file is sent anew and
		// nothing is marked deleted.
		this.songIndex.clearEntries();
		for (AbstractImporter importer : this.importers) {
			StreamingList<LibrarySong> queue = importer.diffAgainstLibrary(null);
			dispatcher.startUploading(queue, true);
		}
	}

	/**
	 * launches a background thread that diffs the songs of the importers against the songs in the {@link #songIndex}
	 * and passes the changes to the given dispatcher.
	 * 
	 * @param importerType allows to filter importer by their type - null equals no filter.
	 * @param dispatcher specifies the dispatcher to be used for changes - if null, the internal dispatcher will be used.
	 */
	public final void startRefresh(Byte importerType, LibraryUploader dispatcher) {
		// use internal reference if given param is null
		dispatcher = dispatcher == null ? this.importDispatcher : dispatcher;
		// Each call starts a new thread; calls are not serialized.
		RefreshThread refreshThread = new RefreshThread(this, importerType, dispatcher);
		refreshThread.start();
	}

	public final void applySettings(SettingsMsg.LibraryImporterSettings settings) {
		LibraryUploader dispatcher = this.importDispatcher;
		for (AbstractImporter importer : this.importers) {
			importer.applySettings(settings);
		}
		// Only type-1 importers are rediffed after new folders are applied.
		this.startRefresh(Byte.valueOf((byte) 1), dispatcher);
	}

	public final SettingsMsg.LibraryImporterSettings getSettings() {
		SettingsMsg.LibraryImporterSettings settings = new SettingsMsg.LibraryImporterSettings();
		for (AbstractImporter importer : this.importers) {
			importer.fillSettings(settings);
		}
		return settings;
	}

	/**
	 * Stops uploads before releasing the importers, then shuts down the cache. Fields are nulled,
	 * so any later call fails.
	 */
	public final void close() {
		this.importDispatcher.stopUploads();
		for(AbstractImporter importer : this.importers) {
			importer.release();
		}
		this.cacheStore.shutdown();

		this.importDispatcher = null;
		this.importers = null;
		this.cacheStore = null;
	}

	/**
	 * compares the remote state of the library with the local instance.<br>
	 * Songs missing locally are sent to the server as deleted; songs missing on the server are removed from the
	 * local index, which triggers a full refresh.
	 */
	public final void syncRemovedSongs(Collection<Long> remotelyMissingIds, Collection<Long> locallyMissingIds) {
		/* case one: we miss songs locally. Send delete command to server */
		Collection<LibrarySong> locallyUnknown = new ArrayList<LibrarySong>();
		// Ids from the first collection that the local index lacks are uploaded as deleted songs.
		for (Long songId : remotelyMissingIds) {
			if (!this.songIndex.containsEntry(songId)) {
				locallyUnknown.add(LibrarySong.createDeleted((long) songId));
			}
		}
		if (!locallyUnknown.isEmpty()) {
			log.severe("Local state compromised! "+locallyUnknown.size()+" songs not found in local cache. Removing from server and reloading all local files.");
			/* register locally missing songs as deleted */
			this.importDispatcher.uploadChunk(locallyUnknown, false, true);
		}
		
		boolean hasMissingSongs = false;
		
		/* case two: we've lost songs on the server side. Remove them locally! */
		for (Long remoteMissing : locallyMissingIds) {
			// Every id is removed; the flag turns true if any removal found an entry.
			hasMissingSongs = this.songIndex.removeEntry(remoteMissing) != null | hasMissingSongs;
		}
		if (hasMissingSongs) {
			log.severe("we removed songs from the media index manually. Reloading the whole lib now.");
			// Rediffs every importer with the internal dispatcher.
			this.startRefresh(null, null);
		}
	}

	/** upon song changes, push them to the cloud */
	@Override
	public final void onSongsImported(Collection<LibrarySong> songs) {
		this.importDispatcher.uploadChunk(songs, false, true);
	}
}
